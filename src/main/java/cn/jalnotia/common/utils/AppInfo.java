/*
 * Static helpers for app details: installed-package checks, fixed version values, and channel and
 * UUID lookups delegated to ChannelUtil and the application instance. The four named checks each
 * pass one fixed package name to isAppInstall.
 */
package cn.jalnotia.common.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.ChannelUtil;

public final class AppInfo  {

    public static boolean isWeixinInstall() {
        return isAppInstall("com.tencent.mm");
    }

    public static boolean isQzoneInstall() {
        return isAppInstall("com.qzone");
    }

    public static boolean isQQInstall() {
        return isAppInstall("com.tencent.mobileqq");
    }

    public static boolean isWeiboInstall() {
        return isAppInstall("com.sina.weibo");
    }

    /**
     * Looks the package up through the application's PackageManager; a missing package raises
     * NameNotFoundException, which is printed and yields false.
     */
    public static boolean isAppInstall(String appPackage) {
        try {
            PackageManager packageManager = MotoonApplication.getInstance().getPackageManager();
            PackageInfo pInfo = packageManager.getPackageInfo(appPackage,
                    PackageManager.GET_SIGNATURES);
            return pInfo.packageName.equals(appPackage);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both version values are constants, not read from the installed package.
     */
    public static String versionCode() {
        return String.valueOf(1);
    }

    public static String versionName() {
        return "V1.0";
    }

    public static String channel() {
        return ChannelUtil.getChannel();
    }

    public static String uuid(){
        return MotoonApplication.getInstance().getUUID();
    }

}
