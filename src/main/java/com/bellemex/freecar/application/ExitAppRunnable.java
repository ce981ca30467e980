/*
 * Exits the whole app when run; StoragePermissionCallback posts it after the user chooses exit
 * following a denial.
 */
package com.bellemex.freecar.application;

import com.blankj.utilcode.util.AppUtils;

class ExitAppRunnable implements Runnable {
    final StoragePermissionCallback callback;

    ExitAppRunnable(StoragePermissionCallback cb) {
        callback = cb;
    }

    @Override
    public void run() {
        AppUtils.exitApp();
    }
}
