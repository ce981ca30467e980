/*
 * Closes the permission explanation dialog and sends message 218 with the version bean, which
 * BaseApplication turns into the download dialog.
 */
package com.bellemex.freecar.application;

import com.blankj.utilcode.util.UiMessageUtils;

class DismissDialogAndDownloadRunnable implements Runnable {
    final StoragePermissionCallback callback;

    DismissDialogAndDownloadRunnable(StoragePermissionCallback cb) {
        callback = cb;
    }

    @Override
    public void run() {
        callback.dialog.dismiss();
        UiMessageUtils.getInstance().send(218, callback.bean);
    }
}
