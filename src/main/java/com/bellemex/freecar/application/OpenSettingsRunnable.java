/*
 * Sets login_permission to true and opens the mini-program for the callback's appId with
 * MySplashView. It then opens the system app details screen, where storage access can be granted.
 */
package com.bellemex.freecar.application;

import com.blankj.utilcode.util.PermissionUtils;
import com.bellemex.freecar.uniplugin.util.MmkvHelper;

class OpenSettingsRunnable implements Runnable {
    final OpenSettingsClickListener listener;

    OpenSettingsRunnable(OpenSettingsClickListener l) {
        listener = l;
    }

    @Override
    public void run() {
        MmkvHelper.getInstance().getMmkv().encode("login_permission", true);
        listener.callback.application.openOldApp(false, listener.callback.appId);
        PermissionUtils.launchAppDetailsSettings();
    }
}
