/*
 * Reads the installed versionCode and asks NetworkControl for the latest published version. The
 * callback's gotNewVersion runs only when the server's vernum is strictly greater. A non-200
 * status, null data, an equal or lower number, or an exception while reading package info leads to
 * noNewVersion.
 */
package com.evnono.creditstore.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evnono.creditstore.common.NetworkControl;
import com.evnono.creditstore.entity.T_Version;

/**
 * 检查新版本
 */

public class VersionChecker {
    /**
     * Receives the outcome of checkNewVersion.
     */
    public interface VersionCheckerCallback {
        void gotNewVersion(T_Version versionInfo);

        void noNewVersion();
    }

    public static void checkNewVersion(Context context, VersionCheckerCallback callback) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // Read once and captured by the network callback for the comparison.
            int currentVersionCode = info.versionCode;//获取当前版本号
            NetworkControl.getInstance().checkNewVersion(new NetworkControl.OnNoPendingLoginNetworkRequestCallback() {
                @Override
                public void doNext(int statusCode, String errMsg, Object data) {
                    if (statusCode == 200) {    //成功获取版本信息
                        T_Version versionInfo = (T_Version) data;
                        // With installed 12, a server vernum of 13 reports a new version, while 12
                        // or lower reports none.
                        if (data != null && versionInfo.getVernum() > currentVersionCode) {
                            callback.gotNewVersion(versionInfo);
                        } else {
                            callback.noNewVersion();
                        }
                    } else {
                        callback.noNewVersion();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while reading the package info counts as no new version, so the caller
            // still gets an answer.
            callback.noNewVersion();
        }
    }
}
