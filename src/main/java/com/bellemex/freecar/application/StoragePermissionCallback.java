/*
 * Receives the outcome of the storage permission request started in checkPermissionBeforeDownload.
 * It holds the explanation dialog, the version bean and the appId so later steps can continue the
 * same download. A grant that includes write permission leads to message 218. A denial shows a
 * dialog whose buttons either open settings after launching the mini-program, or exit the app.
 */
package com.bellemex.freecar.application;

import android.Manifest;
import android.view.View;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ViewUtils;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.bellemex.freecar.uniplugin.model.setting.UniAppVersionBean;

import java.util.List;

class StoragePermissionCallback implements PermissionUtils.FullCallback {


    final BaseApplication application;
    final CustomDialog dialog;
    final UniAppVersionBean bean;
    final String appId;

    StoragePermissionCallback(BaseApplication base, CustomDialog dlg, UniAppVersionBean ver, String id) {
        application = base;
        dialog = dlg;
        bean = ver;
        appId = id;
    }

    @Override
    public void onDenied(@NonNull List<String> permissionsDeniedForever, @NonNull List<String> permissionsDenied) {
        // Any denied permission, permanent or not, shows the dialog. The explanation dialog stays
        // up behind it.
        if (permissionsDeniedForever.size() > 0 || permissionsDenied.size() > 0) {
            MessageDialog.show("提示", "您拒绝了无忧车管家的存储权限，很抱歉您的部分功能因缺少资源可能无法使用, 应用即将退出", "去设置", "退出应用")
                    .setOkButton(new OpenSettingsClickListener(this))
                    .setCancelButton((dialog, v) -> exitOnCancel(dialog, v));
        }
    }

    @Override
    public void onGranted(@NonNull List<String> permissionsGranted) {
        // Only the write permission counts. A grant of read alone does nothing, and the
        // explanation dialog stays open.
        if (permissionsGranted.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Waits 150 ms before dismissing the dialog and starting the download.
            ViewUtils.runOnUiThreadDelayed(new DismissDialogAndDownloadRunnable(this), 150);
        }
    }

    /**
     * Posts the exit to the UI thread. Returning false lets the dialog close.
     */
    private boolean exitOnCancel(MessageDialog dialog, View v) {
        ViewUtils.runOnUiThread(new ExitAppRunnable(this));
        return false;
    }
}
