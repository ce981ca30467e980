/*
 * Handles the settings button of the permission-denied dialog by posting an OpenSettingsRunnable
 * to the UI thread. Returning false lets DialogX close the dialog after the click.
 */
package com.bellemex.freecar.application;

import android.view.View;

import com.blankj.utilcode.util.ViewUtils;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;

class OpenSettingsClickListener implements OnDialogButtonClickListener<MessageDialog> {
    final StoragePermissionCallback callback;

    OpenSettingsClickListener(StoragePermissionCallback cb) {
        callback = cb;
    }

    @Override
    public boolean onClick(MessageDialog dialog, View v) {
        ViewUtils.runOnUiThread(new OpenSettingsRunnable(this));
        return false;
    }
}
