/*
 * Drives the app's version check and update flow by reacting to UiMessageUtils message codes.
 * handleUpdateMessage is the entry point. Code 210 loads the global version data, either from the
 * event or through MineService.appInit. It passes that data through privacy consent in
 * showPrivacyDialog. Then HandleEnterAppLogic either raises 205 for a client update or sends 212
 * or 216 with the chosen sub-app entry. Code 205 shows the update dialog, and its update button
 * and code 219 both go through the storage-permission check into DownloadNewApp, which shows a
 * progress dialog that the AIDL DownloadListener keeps current once onServiceConnected has been
 * forwarded here.
 */
package com.bellemex.freecar.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UiMessageUtils;
import com.blankj.utilcode.util.ViewUtils;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.bellemex.freecar.R;
import com.bellemex.freecar.application.BaseApplication;
import com.bellemex.freecar.splash.PrivacyUtil;
import com.bellemex.freecar.uniplugin.aidl.DownloadListener;
import com.bellemex.freecar.uniplugin.aidl.IDownloadAIDLService;
import com.bellemex.freecar.uniplugin.basemodel.event.VersionBean;
import com.bellemex.freecar.uniplugin.model.setting.AppGlobalVersionBean;
import com.bellemex.freecar.uniplugin.model.setting.UniAppVersionBean;
import com.bellemex.freecar.uniplugin.network.bean.BaseWyResponse;
import com.bellemex.freecar.uniplugin.network.https.RetrofitHelper;
import com.bellemex.freecar.uniplugin.network.observer.WyNetCallback;
import com.bellemex.freecar.uniplugin.network.observer.WyNetHelperObserver;
import com.bellemex.freecar.uniplugin.network.scheduler.IoMainScheduler;
import com.bellemex.freecar.uniplugin.setting.MineService;
import com.bellemex.freecar.uniplugin.util.MmkvHelper;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.util.ArrayList;
import java.util.List;

public class UpdateUtils {
    /**
     * Filled lazily from ActivityUtils.getTopActivity() in the 205, 210, 219 and privacy paths.
     * checkPermissionBeforeDownload reads it for the grant check, so one of those paths must run
     * before a download is started.
     */
    Activity mActivity;
    Context mContext;
    /**
     * Requested as one batch when storage write access is missing; a denial of any entry leads to
     * the settings-or-exit prompt instead of a download.
     */
    private String[] PERMISSON = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET};
    /**
     * Callbacks from the download service arrive over Binder, so every UI change is posted to the
     * main thread. The listener shares dialog, progressBar and isMustUpdate with DownloadNewApp.
     * It is registered only in onServiceConnected and unregisters itself after success or failure.
     */
    private DownloadListener downloadListener = new DownloadListener.Stub() {

        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void onSuccess() {
            Log.d("UpdateUtils", "onSuccess: ");
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(100, true);
                    dialog.setMessage("下载完成 (100%) ，安装中... ");
                    // For a forced update the dialog stays up with the install message and both
                    // fields keep their values. Otherwise both are dropped so the next
                    // DownloadNewApp builds new ones.
                    if (!isMustUpdate) {
                        dialog.dismiss();
                        progressBar = null;
                        dialog = null;
                    }
                }
            });
            // Message 209 is sent on success and on failure alike, so receivers learn that the
            // download ended either way.
            UiMessageUtils.getInstance().send(209);
            try {
                downloadAIDLService.removeDownloadListener(downloadListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int errCode, String errMsg) {

            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        downloadAIDLService.removeDownloadListener(downloadListener);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // The failed download's dialog closes, so a retry builds a fresh one.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    progressBar = null;
                    dialog = null;
                    // errMsg comes straight from the service and is shown unchanged.
                    ToastUtils.showShort(errMsg);
                    UiMessageUtils.getInstance().send(209);
                }
            });

        }

        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void onProgress(int progress) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The bar's max is 100, set in DownloadNewApp, so progress is a percentage: a
                    // report of 37 fills the bar to 37% and the message reads 37%.
                    progressBar.setProgress(progress, true);
                    dialog.setMessage("正在下载中 (" + progress + "%) ，请稍等... ");
                }
            });
        }
    };
    /**
     * Set by DownloadNewApp on each call. It decides both the dialog style and whether the success
     * callback closes the dialog.
     */
    private boolean isMustUpdate = false;
    /**
     * Shared with downloadListener and reused while non-null; the success and failure paths null
     * it to force a rebuild.
     */
    private MessageDialog dialog;
    private ProgressBar progressBar;

    public UpdateUtils(Context context) {
        mContext = context;
    }

    private void checkPermissionBeforeDownload(boolean mustUpdate, String url, UniAppVersionBean versionBean) {
        // The grant is checked on mActivity, but the request runs on the current top activity,
        // which must be a FragmentActivity for the cast to succeed.
        if (PermissionX.isGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            DownloadNewApp(mustUpdate, url, versionBean);
        } else {
            // An explanation panel is shown at the top while the system prompt is up, and the
            // result callback dismisses it.
            CustomDialog permissionDialog = CustomDialog.build()
                    .setMaskColor(Color.parseColor("#4D000000"))
                    .setAlign(CustomDialog.ALIGN.TOP_CENTER)
                    .setCustomView(new OnBindView<CustomDialog>(R.layout.ui_dialog_permission_desc) {
                        @Override
                        public void onBind(CustomDialog dialog, View v) {
                            TextView tv_permission_desc = v.findViewById(R.id.tv_permission_desc);
                            tv_permission_desc.setText("sd卡写入权限：无忧车管家需要您手机sd卡的写入权限，用来存储功能所需的资源");
                        }
                    });
            permissionDialog.show();
            PermissionX.init((FragmentActivity) ActivityUtils.getTopActivity())
                    .permissions(PERMISSON).request(new RequestCallback() {
                @Override
                public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                    permissionDialog.dismiss();
                    // Any denial leads to the settings-or-exit prompt instead of a download.
                    if (deniedList.size() > 0) {
                        MessageDialog.show("提示", "您拒绝了无忧车管家的存储权限，很抱歉您的部分功能因缺少资源可能无法使用, 应用即将退出", "去设置", "退出应用")
                                .setOkButton((dialog, v) -> {
                                    // Records the login_permission flag and hands the version bean
                                    // on with 212 or 216, choosing the same way as the other
                                    // paths. It then opens this app's system settings page.
                                    MmkvHelper.getInstance().getMmkv().encode("login_permission", true);
                                    if (!isInHostAppCheck) {
                                        UiMessageUtils.getInstance().send(212, versionBean);
                                    } else {
                                        UiMessageUtils.getInstance().send(216, versionBean);
                                    }
                                    PermissionUtils.launchAppDetailsSettings();
                                    return false;
                                }).setCancelButton((dialog, v) -> {
                            AppUtils.exitApp();
                            return false;
                        });
                    } else {
                        DownloadNewApp(mustUpdate, url, versionBean);
                    }
                }
            });
        }
    }

    /**
     * 下载新版本并显示下载进度
     */
    public void DownloadNewApp(boolean mustUpdate, String url, UniAppVersionBean versionBean) {
        // Stored before the dialog is built because the branch below and the listener's success
        // handler both read it.
        isMustUpdate = mustUpdate;
        // Broadcasts the URL with message 208; progress and completion for that download come back
        // only through downloadListener.
        UiMessageUtils.getInstance().send(208, url);
        // Built with the application context and reused across calls; it is reset to 0 of 100 each
        // time.
        if (progressBar == null) {
            progressBar = new ProgressBar(BaseApplication.getInstance(), null,
                    android.R.attr.progressBarStyleHorizontal);
        }
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // An existing dialog is reused as is, so a forced-update dialog still open after a
        // download is not rebuilt.
        if (dialog == null) {
            // Forced updates get a dialog that cannot be cancelled and whose only button shows a
            // PopTip.
            if (isMustUpdate) {
                dialog = MessageDialog.show("新版本更新", "正在下载中 (0%) ，请稍等... ").setCustomView(new OnBindView<MessageDialog>(progressBar) {
                    @Override
                    public void onBind(MessageDialog dialog, View v) {
                        // Pads the embedded progress bar by 20dp on the sides and 10dp top and
                        // bottom.
                        dialog.getDialogImpl().boxCustom.setPadding(SizeUtils.dp2px(20f), SizeUtils.dp2px(10f), SizeUtils.dp2px(20f), SizeUtils.dp2px(10f));
                    }
                }).setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                    @Override
                    public boolean onClick(MessageDialog dialog, View v) {
                        PopTip.show("点击确定按钮");
                        return false;
                    }
                }).setCancelable(false);
            } else {
                // Optional updates get a single cancel-update button that opens a confirmation
                // instead of closing the download dialog directly.
                dialog = MessageDialog.show("新版本更新", "正在下载中，请稍等... ", "取消更新")
                        .setCustomView(new OnBindView<MessageDialog>(progressBar) {
                            @Override
                            public void onBind(MessageDialog dialog, View v) {
                                dialog.getDialogImpl().boxCustom.setPadding(SizeUtils.dp2px(20f), SizeUtils.dp2px(10f), SizeUtils.dp2px(20f), SizeUtils.dp2px(10f));
                            }
                        }).setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog progressDialog, View v) {
                                MessageDialog.show("提示", mustUpdate ? "当前版本较旧，不更新将会退出应用，确认是否退出更新并退出应用？" : "确认是否退出更新", "退出", "继续下载").setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                                    @Override
                                    public boolean onClick(MessageDialog dialog, View v) {
                                        // Confirming exit here dismisses the progress dialog and
                                        // hands the bean on with 212 or 216, the same result as
                                        // skipping the update.
                                        if (mustUpdate) {
                                            AppUtils.exitApp();
                                        } else {
                                            progressDialog.dismiss();
                                            if (!isInHostAppCheck) {
                                                UiMessageUtils.getInstance().send(212, versionBean);
                                            } else {
                                                UiMessageUtils.getInstance().send(216, versionBean);
                                            }
                                        }
                                        return false;
                                    }
                                }).setCancelButton((dialog1, v1) -> false);
                                // Returning true stops DialogX from closing the progress dialog on
                                // this click, so it stays up while the confirmation decides.
                                return true;
                            }
                        });
            }
        }
    }

    /**
     * Static, so shared by every instance. ShowUpdateDialog sets it to true and nothing here
     * clears it. It picks 216 over 212 when the chosen app is handed on, and in case 210 it is the
     * default for the stored privacy flag.
     */
    public static boolean isInHostAppCheck;
    public void ShowUpdateDialog(String appId, String version) {
        mAppId = appId;
        Integer ver_code;
        // version is parsed as a decimal integer: "42" gives 42, while "1.2", "" or null throw
        // NumberFormatException and fall back to 119.
        try {
            ver_code = Integer.valueOf(version);
        } catch (NumberFormatException e) {
            ver_code = null;
        }
        if (ver_code != null) {
            mAppVersionValue = ver_code;
        } else {
            mAppVersionValue = 119;
        }
        isInHostAppCheck = true;
        // 210 is sent with no object, so handleUpdateMessage fetches the version data from the
        // network.
        UiMessageUtils.getInstance().send(210);
    }

    public void HandleEnterAppLogic(AppGlobalVersionBean versionBean) {

        // A client update takes priority: 205 carries the whole bean, and no sub-app is handed on
        // until that dialog is closed.
        if (versionBean.app_version.isUpdateForAppClient(BaseApplication.AppVersionCode)) {
            UiMessageUtils.getInstance().send(205, versionBean);
        } else {

            // The first entry is the default, and the list is searched only when its appid differs
            // from mAppId, ignoring case. For mAppId "abc" and appids [x, ABC], ABC is chosen.
            // With no match or a null mAppId the first entry stays. An empty appList throws here.
            UniAppVersionBean targetBean = versionBean.appList.get(0);
            if (!targetBean.appid.equalsIgnoreCase(mAppId)) {
                for (UniAppVersionBean appInfo : versionBean.appList) {
                    if (appInfo.appid.equalsIgnoreCase(mAppId)) {
                        targetBean = appInfo;
                        break;
                    }
                }
            }

            // The App_Permission flag is written before the chosen app is handed on.
            MmkvHelper.getInstance().getMmkv().encode("App_Permission", true);
            if (isInHostAppCheck) {
                UiMessageUtils.getInstance().send(216, targetBean);
            } else {
                // If the uni-app SDK is not initialized yet, 212 is posted 1000 ms later on the
                // main thread. tmpBean gives the anonymous Runnable a final copy of targetBean.
                if (DCUniMPSDK.getInstance().isInitialize()) {
                    UiMessageUtils.getInstance().send(212, targetBean);
                } else {

                    UniAppVersionBean tmpBean = targetBean;
                    ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UiMessageUtils.getInstance().send(212, tmpBean);
                        }
                    }, 1000);
                }
            }
        }
    }

    private String mAppId;

    public String getAppId() {
        return mAppId;
    }

    private int mAppVersionValue;

    /**
     * Stays 0 until ShowUpdateDialog has run.
     */
    public int getVersion() {
        return mAppVersionValue;
    }

    /**
     * Reacts only to 205, 210 and 219; any other code passes through the switch with no effect.
     */
    public void handleUpdateMessage(int what, @NonNull UiMessageUtils.UiMessage event) {
        switch (what) {
            case 205: {

                if (mActivity == null) {
                    mActivity = ActivityUtils.getTopActivity();
                }
                AppGlobalVersionBean globalVersionBean = (AppGlobalVersionBean) event.getObject();
                VersionBean updateVersion = globalVersionBean.app_version;

                // Uses the same appid matching as HandleEnterAppLogic, so closing this dialog
                // hands on the same entry that would have been chosen there.
                UniAppVersionBean targetBean = globalVersionBean.appList.get(0);
                if (!targetBean.appid.equalsIgnoreCase(mAppId)) {
                    for (UniAppVersionBean appInfo : globalVersionBean.appList) {
                        if (appInfo.appid.equalsIgnoreCase(mAppId)) {
                            targetBean = appInfo;
                            break;
                        }
                    }
                }

                // A plain platform Dialog on mActivity, so it needs a live activity from
                // ActivityUtils.
                Dialog dialog = new Dialog(mActivity);
                dialog.setContentView(R.layout.ui_dialog_update_app);
                TextView textView = dialog.findViewById(R.id.tv_content);
                textView.setText(updateVersion.msg);
                // Any force_update above 0 counts as forced: the dialog ignores back and outside
                // taps, and the close button below only shows a toast.
                if (updateVersion.force_update > 0) {
                    dialog.setCancelable(false);
                } else {
                    dialog.setCancelable(true);
                }
                UniAppVersionBean bean = targetBean;
                dialog.findViewById(R.id.version_closeButton).setOnClickListener(view -> {
                    if (updateVersion.force_update > 0) {
                        ToastUtils.showShort("本次更新涉及到新的功能添加，旧版本无法正常访问的哦～");
                    } else {
                        dialog.dismiss();
                        if (!isInHostAppCheck) {
                            UiMessageUtils.getInstance().send(212, bean);
                        } else {
                            UiMessageUtils.getInstance().send(216, bean);
                        }
                    }
                });
                // Closes the prompt and starts the permission check, passing forced when
                // force_update > 0 so the download dialog cannot be cancelled either.
                dialog.findViewById(R.id.btn_version_goUpdate).setOnClickListener(view -> {
                    dialog.dismiss();
                    checkPermissionBeforeDownload(updateVersion.force_update > 0, updateVersion.url, bean);
                });

                // 新建ColorDrawable，并设置透明度，用来作为透明图片
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                dialog.show();
                break;
            }

            case 210: {
                // With no AppGlobalVersionBean attached, for example after ShowUpdateDialog, the
                // data is fetched through MineService.appInit. IoMainScheduler is composed in so
                // the callbacks run where they can show dialogs.
                if (event.getObject() == null || !(event.getObject() instanceof AppGlobalVersionBean)) {
                    RetrofitHelper.getInstance().create(MineService.class).appInit()
                            .compose(new IoMainScheduler<>())
                            .subscribe(new WyNetHelperObserver(new WyNetCallback<BaseWyResponse<AppGlobalVersionBean>>() {
                                @Override
                                public void success(BaseWyResponse<AppGlobalVersionBean> response) {
                                    // A null response, null data, null list and empty list all end
                                    // in the same init error dialog, so HandleEnterAppLogic never
                                    // sees an empty appList from this path.
                                    if (response != null && response.getData() != null && response.getData().appList != null) {
                                        ArrayList<UniAppVersionBean> appList = response.getData().appList;
                                        if (appList != null && appList.size() > 0) {
                                            // The stored privacy flag defaults to
                                            // isInHostAppCheck. Inside the host-app check an unset
                                            // flag counts as agreed, and the privacy dialog is
                                            // skipped.
                                            if (SPUtils.getInstance().getBoolean("App_Privacy", isInHostAppCheck)) {
                                                HandleEnterAppLogic(response.getData());
                                            } else {
                                                showPrivacyDialog(response.getData());
                                            }
                                        } else {
                                            UniDialogUtils.showInitDialog("数据异常！wash/wget/applist", null);
                                        }
                                    } else {
                                        UniDialogUtils.showInitDialog("数据异常！wash/wget/applist", null);
                                    }
                                }

                                @Override
                                public void error(String error) {
                                    ToastUtils.showShort(error);
                                }
                            }));
                } else {
                    // A supplied bean uses false as the default, so consent must already be stored
                    // to skip the privacy dialog. mActivity is refreshed here unconditionally.
                    if (SPUtils.getInstance().getBoolean("App_Privacy", false)) {
                        mActivity = ActivityUtils.getTopActivity();
                        HandleEnterAppLogic((AppGlobalVersionBean) event.getObject());
                    } else {
                        showPrivacyDialog((AppGlobalVersionBean) event.getObject());
                    }
                }
                break;
            }

            case 219: {
                if (mActivity == null) {
                    mActivity = ActivityUtils.getTopActivity();
                }
                UniAppVersionBean appVersionBean = (UniAppVersionBean) event.getObject();
                // Downloads triggered by 219 are always forced and use the entry's own
                // download_url.
                checkPermissionBeforeDownload(true, appVersionBean.download_url, appVersionBean);
                break;
            }
        }
    }

    /**
     * Matches ServiceConnection's callbacks and is meant to be forwarded from one. It is the only
     * place downloadListener is registered. A RemoteException is only logged, leaving the service
     * reference set.
     */
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            downloadAIDLService = IDownloadAIDLService.Stub.asInterface(service);
            downloadAIDLService.addDownloadListener(downloadListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private IDownloadAIDLService downloadAIDLService;

    /**
     * Clears the reference; the listener's removeDownloadListener calls rely on it being set.
     */
    public void onServiceDisconnected(ComponentName name) {
        downloadAIDLService = null;
    }

    public void showPrivacyDialog(AppGlobalVersionBean versionBean) {
        if (mActivity == null) {
            mActivity = ActivityUtils.getTopActivity();
        }
        PrivacyUtil.showPrivacy(mActivity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the neutral and positive buttons are handled; any other button does nothing
                // here.
                switch (which) {
                    case DialogInterface.BUTTON_NEUTRAL: {
                        // The neutral button opens a second chance: the first option finishes the
                        // activity, and the second records consent and continues.
                        MessageDialog.show("提示", "我们仅会将你的信息用于提供服务和改善体验，我们将会全力保障您的信息安全，若你不同意本隐私政策，我们很遗憾不能为您服务啦！", "退出应用", "同意并继续使用").setOkButtonClickListener((dialog2, v) -> {
                            // The instanceof test is also false for null, so finish runs only when
                            // an activity was found.
                            if (mActivity instanceof Activity) {
                                mActivity.finish();
                            }
                            return false;
                        }).setCancelButtonClickListener((dialog2, v) -> {
                            // Consent is written to both MMKV and SPUtils. The SPUtils copy is the
                            // one case 210 reads to skip this dialog next time.
                            MmkvHelper.getInstance().getMmkv().encode("App_Privacy", true);
                            SPUtils.getInstance().put("App_Privacy", true);
                            HandleEnterAppLogic(versionBean);
                            return false;
                        });
                        break;
                    }
                    // Direct agreement records consent the same way and continues into
                    // HandleEnterAppLogic.
                    case DialogInterface.BUTTON_POSITIVE: {
                        MmkvHelper.getInstance().getMmkv().encode("App_Privacy", true);
                        SPUtils.getInstance().put("App_Privacy", true);
                        HandleEnterAppLogic(versionBean);
                        break;
                    }
                }
            }

        });
    }

}
