/*
 * Stand-in for Tencent Bugly's CrashReport (com.tencent.bugly:crashreport). The real library reports
 * crashes to Tencent's servers, which can't be reached here; crashes are still logged on the device by
 * the app's own CrashManager. This keeps the one call the app makes.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    /** Notes the app id; nothing is sent anywhere. */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "crash reporting stand-in, app id " + appId);
    }
}
