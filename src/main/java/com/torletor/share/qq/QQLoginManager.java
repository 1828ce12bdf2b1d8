/*
 * Checks whether the QQ app is installed: the package manager lookup either succeeds or throws
 * NameNotFoundException, which means it is absent.
 */
package com.torletor.share.qq;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * QQ sign-in helpers.
 */
public class QQLoginManager {
    /** Package of the QQ app. */
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static boolean isInstallQQ(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
