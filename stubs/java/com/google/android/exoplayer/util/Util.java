// Part of the ExoPlayer r1.5 stand-in (see ExoPlayer), which no Maven registry serves.
package com.google.android.exoplayer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** Helpers of the player library. */
public final class Util {

    /** The platform's API level, like Build.VERSION.SDK_INT. */
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    /** Version of this player library, as it appears in the user agent. */
    private static final String LIBRARY_VERSION = "1.5.16";

    private Util() {
    }

    /**
     * A user agent for media requests: "&lt;applicationName&gt;/&lt;app version&gt; (Linux;Android
     * &lt;release&gt;) ExoPlayerLib/&lt;version&gt;". The app version is "?" if it cannot be read.
     */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            String packageName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
                + ") " + "ExoPlayerLib/" + LIBRARY_VERSION;
    }
}
