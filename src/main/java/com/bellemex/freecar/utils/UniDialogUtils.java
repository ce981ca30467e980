/*
 * Two static helpers. One copies a single asset from the assets apk folder into a directory on
 * disk, creating the directory if needed and reporting success as a boolean. The other shows a
 * DialogX message dialog for an initialization error; its button finishes the given activity, or
 * the top activity from ActivityUtils when none is passed.
 */
package com.bellemex.freecar.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.kongzue.dialogx.dialogs.MessageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UniDialogUtils {

    /**
     * 从assets目录中复制某文件内容
     *
     * @param context  上下文
     * @param filePath 输出目录
     * @param fileName 文件名（位于assets/apk下）
     * @return 复制是否成功
     */
    public static boolean copyAssetsSingleFile(Context context, String filePath, String fileName) {
        // Assets are read from the apk subfolder; for example, fileName "x.dat" opens
        // assets/apk/x.dat.
        String assetsFile = "apk/" + fileName;

        File outFile = new File(filePath);
        // mkdirs is tried only when the directory is missing, and a failure stops the copy before
        // any stream is opened.
        if (!outFile.exists() && outFile.mkdirs() == false) {
            Log.e("--Method--", "copyAssetsSingleFile: cannot create directory.");
            return false;
        }

        // The target keeps the asset's file name, and FileOutputStream overwrites an existing file
        // of that name.
        outFile = new File(outFile, fileName);
        // 然后输出到外部指定文件夹
        try (InputStream is = context.getAssets().open(assetsFile);
             FileOutputStream fos = new FileOutputStream(outFile)) {
            int len;
            // Copies in 1 KB chunks; read returns -1 at the end of the asset, and only len bytes
            // are written, so a short last chunk is not padded.
            byte[] buffer = new byte[1024];

            while (-1 != (len = is.read(buffer))) {
                fos.write(buffer, 0, len);
            }

            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 显示初始化异常弹窗
     *
     * @param msg      异常消息
     * @param activity 点击按钮时关闭的Activity，为空时取栈顶Activity
     */
    public static void showInitDialog(String msg, Activity activity) {
        if (activity == null) {
            // The fallback activity is chosen when the dialog is shown, not when the button is
            // clicked.
            activity = ActivityUtils.getTopActivity();
        }
        final Activity finalActivity = activity;
        MessageDialog.show("异常提示", msg)
                .setOkButton("退出重新进入")
                .setOkButtonClickListener((baseDialog, v) -> {
                    if (finalActivity != null) {
                        finalActivity.finish();
                    }
                    // In DialogX, returning false does not block the dialog's default dismiss.
                    return false;
                });
    }
}
