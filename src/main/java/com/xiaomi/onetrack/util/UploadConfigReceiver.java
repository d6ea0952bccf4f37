/*
 * Applies upload settings from a broadcast addressed to this app's package, then starts a quick
 * upload when it is enabled and the host passes the controller's check.
 */
package com.xiaomi.onetrack.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.onetrack.app.AppInfo;

class UploadConfigReceiver extends BroadcastReceiver {

    final UploadController uploadManager;

    UploadConfigReceiver(UploadController uploadManager) {
        this.uploadManager = uploadManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String targetHost = intent.getStringExtra("host");
            String targetPackageName = intent.getStringExtra("packagename");
            String projectId = intent.getStringExtra("projectId");
            String targetUser = intent.getStringExtra("user");
            // Missing extras read as false, so a broadcast without them turns both flags off.
            boolean isLogOn = intent.getBooleanExtra("logon", false);
            boolean isQuickUploadOn = intent.getBooleanExtra("quickuploadon", false);

            String localPackageName = AppInfo.getPackageName();

            // A missing or empty target package ends handling before any setting changes.
            if (TextUtils.isEmpty(targetPackageName)) {
                return;
            }

            // Only react to broadcasts addressed to this app
            if (!localPackageName.equals(targetPackageName)) {
                return;
            }

            // Both flags are stored before the quick-upload checks, so they change even when no
            // upload starts.
            UploadSettings.logon = isLogOn;
            UploadSettings.quickUploadOn = isQuickUploadOn;

            if (!isQuickUploadOn) {
                return;
            }
            if (!uploadManager.isHostAllowed(targetHost)) {
                return;
            }
            uploadManager.startQuickUpload(targetHost, projectId, targetUser);
        } catch (Exception e) {
            UploadSettings.log(UploadController.TAG, e.getMessage());
        }
    }
}
