/*
 * Reports the installed package's version code through AppInfoUtil. It reads the version name from
 * the package manager, giving an empty string when the package lookup fails.
 */
package com.dravonex.kymh.update;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dravonex.kymh.utils.AppInfoUtil;

/**
 * 当前apk的版本信息
 */
public class UpdateConfig {

    public static int getVersionCode(Context context) {
        return AppInfoUtil.getVersionCode(context);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
