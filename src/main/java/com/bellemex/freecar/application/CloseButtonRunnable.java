/*
 * Implements double-press exit. The first press sets BaseApplication.exiting, shows a toast and
 * schedules ResetExitFlagTask. A second press before the reset finishes the splash activity,
 * closes and removes the running mini-program for the stored appId, and exits the app.
 */
package com.bellemex.freecar.application;

import android.app.Activity;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bellemex.freecar.R;
import com.bellemex.freecar.splash.SplashActivity;

import io.dcloud.feature.sdk.Interface.IUniMP;

class CloseButtonRunnable implements Runnable {
    final CapsuleCloseCallback callback;

    CloseButtonRunnable(CapsuleCloseCallback cb) {
        callback = cb;
    }

    @Override
    public void run() {
        if (!BaseApplication.exiting) {
            BaseApplication.exiting = true;
            ToastUtils.showShort(StringUtils.getString(R.string.exit_app_tips));
            ResetExitFlagTask task = new ResetExitFlagTask(this);
            // Two-second window. A second press 1.5 s after the first still sees exiting true and
            // exits; at 2.5 s the flag has been reset, so the toast shows again.
            callback.application.exitTimer.schedule(task, 2000);
        } else {
            Activity mainActivity = SplashActivity.Instance;
            if (mainActivity != null) {
                mainActivity.finish();
                SplashActivity.Instance = null;
            }
            if (callback.application.openedApps.containsKey(callback.appId)) {
                IUniMP currentUni = callback.application.openedApps.get(callback.appId);
                if (currentUni != null && currentUni.isRuning()) {
                    currentUni.closeUniMP();
                    callback.application.openedApps.remove(callback.appId);
                }
            }
            AppUtils.exitApp();
        }
    }
}
