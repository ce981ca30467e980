/*
 * Shows the settings screen and routes each row tap to an action: web pages, update check and
 * download, cache clearing, push switches, phone contact, feedback, logout and account
 * resignation. initView reads the user token and login state from the launching intent, binds
 * click handlers and restores the push switch states from MMKV. initData then requests the version
 * check and subscribes to the MineViewModel LiveData streams. Actions call the view model, and the
 * observers finish the work: they update labels, persist or revert switches, or, for logout and
 * resignation, clear the local login, broadcast the change and return the login state to the
 * caller. App updates run in DownloadService, which is bound over AIDL and whose listener drives a
 * progress dialog.
 */
package com.bellemex.freecar.uniplugin.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.bellemex.freecar.uniplugin.FreeCarUniModule;
import com.bellemex.freecar.uniplugin.R;
import com.bellemex.freecar.uniplugin.aidl.DownloadListener;
import com.bellemex.freecar.uniplugin.aidl.IDownloadAIDLService;
import com.bellemex.freecar.uniplugin.app;
import com.bellemex.freecar.uniplugin.basemodel.activity.LBaseActivity;
import com.bellemex.freecar.uniplugin.basemodel.activity.WebViewActivity;
import com.bellemex.freecar.uniplugin.basemodel.event.VersionBean;
import com.bellemex.freecar.uniplugin.basemodel.service.DownloadService;
import com.bellemex.freecar.uniplugin.basemodel.view.CommonHeadTitle;
import com.bellemex.freecar.uniplugin.network.bean.BaseWyResponse;
import com.bellemex.freecar.uniplugin.network.constant.C;
import com.bellemex.freecar.uniplugin.util.MmkvHelper;

import java.util.List;

public class SettingActivity extends LBaseActivity<MineViewModel> {
    public void clickAboutMe() {
        WebViewActivity.start(this, "关于我们", "https://www.carbutler.example/?aboutus");
    }

    public void clickCheckVersion() {
        // versionInfo stays null until showVersion receives a response flagged for update, so a
        // tap before the check returns, or when no update exists, shows the up-to-date message;
        // update must also be positive, so a value of 0 takes the else branch.
        if (null!=versionInfo  && versionInfo.update >0) {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.ui_dialog_update_app);
            ((TextView) dialog.findViewById(R.id.tv_content)).setText(versionInfo.msg);
            dialog.findViewById(R.id.version_closeButton).setOnClickListener(v -> dismissDialog(dialog,v));
            dialog.findViewById(R.id.btn_version_goUpdate).setOnClickListener(v -> onUpdateConfirmed(dialog, v));

            // Clearing the window background lets the dialog layout's own shape show instead of
            // the default framed window.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        } else {
            MessageDialog.show("提示", "己是最新版本", "确定");
        }
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Reachable only from the dialog built in clickCheckVersion, which exists only when
     * versionInfo is non-null, so versionInfo.url can be read here.
     */
    private void onUpdateConfirmed(Dialog dialog, View v) {
        ToastUtils.showShort("新的版本开始下载");
        DownloadNewApp(versionInfo.url);
        dialog.dismiss();
    }

    public void clickClearCache() {
        // Relies on the context field assigned in initData; only the positive button clears, while
        // the negative button's null listener just closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.tips)
                .setMessage(R.string.clear_cache)
                .setPositiveButton(R.string.sure, (dialog, which) -> {
                    onClearCacheConfirmed(dialog, which);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void onClearCacheConfirmed(DialogInterface dialog, int which) {
        mViewModel.clearCache();
    }

    public void clickGotoLicense() {
        WebViewActivity.start(this, "用户服务协议", "https://www.carbutler.example/xieyi/user_server.html");
    }

    public void clickGotoPricyLicense() {
        WebViewActivity.start(this, "驾途助手隐私政策", "https://www.carbutler.example/xieyi/user_yinsi.html");
    }

    /**
     * The switch has already toggled by the time the click callback runs, so isChecked is the new
     * state the user chose; without a token it returns early, leaving the switch toggled on screen
     * but sending and storing nothing.
     */
    public void clickProfilePushOpen(View v) {
        if (StringUtils.isEmpty(userToken)) {
            ToastUtils.showShort("您还未登录，请先登录");
            return;
        }

        SwitchMaterial switchCompat = (SwitchMaterial) v;
        WaitDialog.show(R.string.loading_text, 0.1f);

        // 假设操作成功。
        ThreadUtils.runOnUiThreadDelayed(() -> {
            // Ends the wait dialog and shows success one second later, independent of the server
            // reply to the openPush call below.
            showSetSuccess();
        }, 1000);

        // 通知服务器端。
        mViewModel.openPush(MmkvHelper.getAccessToken(), switchCompat.isChecked());

        // Stored right away without waiting for the server reply; initView reads this key on the
        // next launch and defaults it to true.
        MmkvHelper.getInstance().getMmkv().encode("PUSH_SWITCH_PROFILE_SETTING", profilePushSwitch.isChecked());
    }

    /**
     * Unlike the profile switch, this one waits for the server: the wait dialog stays up until
     * onPushSettingResult handles mPushLiveData, which persists the switch on success or flips it
     * back on failure.
     */
    public void clickPushOpen(View v) {
        if (StringUtils.isEmpty(userToken)) {
            ToastUtils.showShort("您还未登录，请先登录");
            return;
        }

        SwitchMaterial swi = (SwitchMaterial) v;
        boolean isOpen = swi.isChecked();
        WaitDialog.show(R.string.loading_text, 0.1f);
        mViewModel.openPush(MmkvHelper.getAccessToken(), isOpen);
    }

    private static void showSetSuccess() {
        WaitDialog.dismiss();
        ToastUtils.showShort("设置成功！");
    }

    public void clickFaq() {
        WebViewActivity.start(this, StringUtils.getString(R.string.system_set_faq), "http://help.carbutler.example/");
    }

    public void clickVoice(View v) {
    }

    /**
     * Logout takes two steps: the confirm button records the logout state and calls the view
     * model, and onLogoutResponse later clears local data and closes the screen with that state.
     */
    public void clickLoginout() {
        if (StringUtils.isEmpty(userToken)) {
            ToastUtils.showShort("您还未登录，请先登录");
            return;
        }

        String accessToken = MmkvHelper.getAccessToken();
        MessageDialog.show(R.string.tips, R.string.system_set_logout_tip, R.string.sure, R.string.cancel)
                .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                    @Override
                    public boolean onClick(MessageDialog baseDialog, View v) {
                        WaitDialog.show(R.string.loading_text, 0.1f);
                        mViewModel.loginout(accessToken);
                        // Set before the server replies so that onLogoutResponse can pass it back
                        // to the caller as the loginState extra.
                        app.userloginState = "logout";
                        return false;
                    }
                });
    }

    /**
     * Mirrors clickLoginout but calls resign and records the resign state; onResignResponse
     * completes it the same way.
     */
    public void clickResignAccount() {
        if (StringUtils.isEmpty(userToken)) {
            ToastUtils.showShort("您还未登录，请先登录");
            return;
        }
        String accessToken = MmkvHelper.getAccessToken();
        MessageDialog.show(R.string.tips, R.string.system_set_resign_tip, R.string.sure, R.string.cancel)
                .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                    @Override
                    public boolean onClick(MessageDialog baseDialog, View v) {
                        WaitDialog.show(R.string.loading_text, 0.1f);
                        mViewModel.resign(accessToken);
                        app.userloginState = "resign";
                        return false;
                    }
                });
    }

    private VersionBean versionInfo;

    /**
     * NEW_TASK lets a non-Activity context start this screen; SINGLE_TOP reuses an instance
     * already at the top of the task instead of stacking another.
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * A confirmation dialog comes first, then a CALL_PHONE request through PermissionX; on denial
     * the library shows the explain dialog, and the call is placed only when every requested
     * permission is granted, so a final denial ends silently.
     */
    public void clickContactMe() {
        MessageDialog.show(R.string.tips, R.string.feedback_phone_tips, R.string.sure, R.string.cancel) //
                .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                    @Override
                    public boolean onClick(MessageDialog baseDialog, View v) {
                        PermissionX.init(SettingActivity.this).permissions(Manifest.permission.CALL_PHONE)
                                .onExplainRequestReason(new ExplainReasonCallback() {
                                    @Override
                                    public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList) {
                                        scope.showRequestReasonDialog(deniedList, "你拒绝了这些权限", "继续申请",
                                                "取消");
                                    }
                                }).request(new RequestCallback() {
                            @Override
                            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                if (allGranted) {
                                    SettingActivity.this.callbyPhoneNumber("4000-000-000");
                                }
                            }
                        });
                        return false;
                    }
                });
    }

    /**
     * Checks the permission again because this method is public and can be called outside the
     * PermissionX flow; without the grant it does nothing, since IntentUtils.getCallIntent builds
     * a direct-dial intent that needs CALL_PHONE.
     */
    public void callbyPhoneNumber(String number) {
        // 检查一下是否有权限来打电话
        if (ContextCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(IntentUtils.getCallIntent(number));
        }
    }

    /**
     * Has effect only in debug builds, where it updates the in-memory feature flag, persists it,
     * and writes false to the first and login_permission keys.
     */
    public void clickDevelopScan(boolean isOpen) {
        if (app.getInstance().isDebug()) {
            C.FLAG_FEATURE_SCAN_OPEN = isOpen;
            MmkvHelper.getInstance().getMmkv().encode("kIsDevelopScanOpenKey", isOpen);
            // 重置首次启动与登录权限标记
            MmkvHelper.getInstance().getMmkv().encode("first", false);
            MmkvHelper.getInstance().getMmkv().encode("login_permission", false);
        }
    }

    public void clickGotoFeedback() {
        if (StringUtils.isEmpty(userToken)) {
            ToastUtils.showShort("您还未登录，请先登录");
            return;
        }
        FeedbackActivity.start(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    private CommonHeadTitle titleView;
    private TextView currentVersionText;
    private TextView cacheSizeText;
    /**
     * Taken from the launching intent's userToken extra; null or empty means not logged in and
     * blocks the push, logout, resign and feedback actions.
     */
    private String userToken;

    /**
     * Assigned this activity in initData; read by clickClearCache and DownloadNewApp.
     */
    private Context context;
    private SwitchMaterial pushSwitch;
    private SwitchMaterial profilePushSwitch;

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarColorInt(getResources().getColor(R.color.white)).statusBarDarkFont(true).init();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void initView() {
        super.initView();
        // getIntent(Context) and start(Context) put neither extra, so callers must add userToken
        // and loginState themselves, or the screen treats the user as logged out.
        userToken = getIntent().getStringExtra("userToken");
        app.userloginState=getIntent().getStringExtra("loginState");
        MmkvHelper.saveUserToken(userToken);
        titleView = findViewById(R.id.titleview);
        titleView.setStatusViewColor(ColorUtils.getColor(R.color.white));
        titleView.setBackgroundColor(ColorUtils.getColor(R.color.white));
        currentVersionText = findViewById(R.id.tv_current_version_val);
        cacheSizeText = findViewById(R.id.tv_cache_val);
        pushSwitch = findViewById(R.id.sw_show_banner);
        profilePushSwitch = findViewById(R.id.sw_showProfilePush);
        findViewById(R.id.cl_faq_push).setVisibility(View.GONE);

        // Most public click methods take no View, so private adapter methods fit them to
        // OnClickListener.
        findViewById(R.id.sw_show_banner).setOnClickListener(this::onPushOpenClicked);
        findViewById(R.id.sw_showProfilePush).setOnClickListener(this::clickProfilePushOpen);
        findViewById(R.id.ll_license_layer).setOnClickListener(this::onLicenseClicked);
        findViewById(R.id.ll_pricy_license_layer).setOnClickListener(this::onPricyLicenseClicked);
        findViewById(R.id.cl_current_version).setOnClickListener(this::onVersionClicked);
        findViewById(R.id.cl_feedback).setOnClickListener(this::onFeedbackClicked);
        findViewById(R.id.cl_about_me).setOnClickListener(this::onAboutClicked);
        findViewById(R.id.cl_faq).setOnClickListener(this::onFaqClicked);
        findViewById(R.id.cl_contact_me).setOnClickListener(this::onContactClicked);
        findViewById(R.id.cl_clear_cache).setOnClickListener(this::onClearCacheClicked);
        findViewById(R.id.cl_resign_account).setOnClickListener(this::onResignClicked);
        findViewById(R.id.btn_login_out).setOnClickListener(this::onLogoutClicked);
        ((SwitchMaterial) findViewById(R.id.sw_develop_scan)).setOnCheckedChangeListener(this::onDevelopScanChanged);

        if (app.getInstance().isDebug()) {
            findViewById(R.id.ll_develop_scan).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_develop_scan).setVisibility(View.GONE);
        }

        titleView.setTitle(StringUtils.getString(R.string.system_set_title));

        MmkvHelper.getInstance().getshowVoiceSwitch();

        currentVersionText.setText("v" + AppUtils.getAppVersionName());
        mViewModel.getCacheSize();

        // Both push switches default to on when nothing has been stored yet.
        boolean isOpenPush = MmkvHelper.getInstance().getMmkv().decodeBool("PUSH_SWITCH_SETTING", true);
        pushSwitch.setChecked(isOpenPush);

        boolean isOpenPushProfileSwitch = MmkvHelper.getInstance().getMmkv().decodeBool("PUSH_SWITCH_PROFILE_SETTING", true);
        profilePushSwitch.setChecked(isOpenPushProfileSwitch);

        MmkvHelper.getInstance().getMmkv().decodeBool("VOICE_SWITCH_SETTING", true);

    }

    /**
     * Observer for mCacheSizeLiveData; it shows the size string exactly as the view model formats
     * it.
     */
    private void updateCacheSize(String cacheSize) {
        cacheSizeText.setText(cacheSize);
    }

    private void onPushOpenClicked(View v) {
        clickPushOpen(v);
    }

    private void onResignClicked(View v) {
        clickResignAccount();
    }

    private void onLogoutClicked(View v) {
        clickLoginout();
    }

    private void onDevelopScanChanged(CompoundButton button, boolean isOpen) {
        clickDevelopScan(isOpen);
    }

    private void onLicenseClicked(View v) {
        clickGotoLicense();
    }

    private void onPricyLicenseClicked(View v) {
        clickGotoPricyLicense();
    }

    private void onVersionClicked(View v) {
        clickCheckVersion();
    }

    private void onFeedbackClicked(View v) {
        clickGotoFeedback();
    }

    private void onAboutClicked(View v) {
        clickAboutMe();
    }

    private void onFaqClicked(View v) {
        clickFaq();
    }

    private void onContactClicked(View v) {
        clickContactMe();
    }

    private void onClearCacheClicked(View v) {
        clickClearCache();
    }

    @Override
    protected void initData() {
        super.initData();
        context = this;
        SwitchMaterial swi = findViewById(R.id.sw_develop_scan);
        // Shows the in-memory flag; if initView has already attached the checked-change listener
        // and this changes the state, clickDevelopScan runs and, in debug builds, rewrites the
        // stored keys.
        swi.setChecked(C.FLAG_FEATURE_SCAN_OPEN);
        // The request goes out before observing, which still works because LiveData delivers its
        // latest value to an observer once the observer becomes active.
        mViewModel.checkVersion(MmkvHelper.getAccessToken(), AppUtils.getAppVersionName(), AppUtils.getAppVersionCode() + "");
        mViewModel.mVersionLiveData.observe(this, this::showVersion);
        mViewModel.mCacheSizeLiveData.observe(this, this::updateCacheSize);
        mViewModel.loginoutLiveData.observe(this, this::onLogoutResponse);
        mViewModel.ResignLiveData.observe(this, this::onResignResponse);
        mViewModel.mPushLiveData.observe(this, this::onPushSettingResult);
    }

    @SuppressLint("DefaultLocale")
    private void showVersion(BaseWyResponse<VersionBean> response) {
        if (null != response && null != response.getData()) {
            if (response.getData().isShowUpdate()) {
                versionInfo = response.getData();
                currentVersionText.setText("有新版本" + "(" + response.getData().version + ")");
            } else {
                currentVersionText.setText("v" + AppUtils.getAppVersionName());
            }
        }
    }

    /**
     * Adds no flags and no extras, unlike getIntent(Context); see initView for what missing extras
     * mean.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }


    /**
     * Runs on any emission from loginoutLiveData without inspecting the response, so the local
     * session is cleared and the screen closed whatever the server returned.
     */
    private void onLogoutResponse(BaseWyResponse response) {
        WaitDialog.dismiss();
        MmkvHelper.getInstance().logout();

        Intent sendIntent = new Intent();
        // Restricting the broadcast to the host package delivers it only to receivers in that app.
        sendIntent.setPackage("com.bellemex.freecar");
        sendIntent.setAction("com.bellemex.uniapp.changelogin");
        sendBroadcast(sendIntent); //可以在uniapp端监听

        Intent data = new Intent();
        data.putExtra("loginState", app.userloginState);
        // FreeCarUniModule.REQUEST_CODE is passed as the result code, and loginState carries the
        // value set by the confirm handler.
        setResult(FreeCarUniModule.REQUEST_CODE, data);
        finish();
    }

    /**
     * Same steps as onLogoutResponse, driven by ResignLiveData.
     */
    private void onResignResponse(BaseWyResponse response) {
        WaitDialog.dismiss();
        MmkvHelper.getInstance().logout();

        Intent sendIntent = new Intent();
        sendIntent.setPackage("com.bellemex.freecar");
        sendIntent.setAction("com.bellemex.uniapp.changelogin");
        sendBroadcast(sendIntent); //可以在uniapp端监听

        Intent data = new Intent();
        data.putExtra("loginState", app.userloginState);
        setResult(FreeCarUniModule.REQUEST_CODE, data);
        finish();
    }

    /**
     * Both push switches call openPush, so results for either arrive here, but this handler reads
     * and changes only pushSwitch; error code 200 counts as success, and a null response is
     * ignored and leaves the wait dialog showing.
     */
    private void onPushSettingResult(BaseWyResponse response) {
        if (null != response) {
            if (response.getErrorCode() == 200) {
                ToastUtils.showShort("设置成功！");
                WaitDialog.dismiss();
                MmkvHelper.getInstance().getMmkv().encode("PUSH_SWITCH_SETTING", pushSwitch.isChecked());

            } else {
                ToastUtils.showShort("设置失败！原因：" + response.getErrorMsg());
                WaitDialog.dismiss();
                // The switch already shows the user's choice, so inverting it restores the state
                // from before the tap; the stored value is left as it was.
                pushSwitch.setChecked(!pushSwitch.isChecked());
            }
        }
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 20dp gives 55.0 + 0.5, which truncates to 55,
     * and 10dp gives 27.5 + 0.5 = 28.
     */
    public int dip2px(float dpVal) {
        return (int) (dpVal * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * AIDL callback object registered with DownloadService; onSuccess and onFailure post their UI
     * work with runOnUiThread.
     */
    private DownloadListener downloadListener = new DownloadListener.Stub() {
        // setProgress with animation needs API 24, hence the annotation.
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void onProgress(int currentProgress) {
            progressBar.setProgress(currentProgress, true);
            progressDialog.setMessage("正在下载中 (" + currentProgress + "%) ，请稍等... ");
        }

        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void onSuccess() {
            SettingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(100, true);
                    progressDialog.dismiss();
                    // Nulling both lets the next DownloadNewApp build a fresh bar and dialog.
                    progressBar = null;
                    progressDialog = null;
                }
            });
            try {
                // Detaches the listener from the service; the next DownloadNewApp adds it again.
                downloadService.removeDownloadListener(downloadListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            // Cleans up like onSuccess, then detaches the listener and shows the service's message
            // as a toast.
            SettingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    progressBar = null;
                    progressDialog = null;
                    try {
                        downloadService.removeDownloadListener(downloadListener);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    ToastUtils.showShort(msg);
                }
            });
        }
    };

    /**
     * Created by DownloadNewApp and nulled after success or failure; a non-null value means a
     * download dialog already exists and is reused.
     */
    private MessageDialog progressDialog;
    private ProgressBar progressBar;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; non-null means a binding is
     * live.
     */
    private IDownloadAIDLService downloadService;

    /**
     * The listener is attached once the binder arrives, which is asynchronous after bindService, or
     * by DownloadNewApp while an earlier binding still holds.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                downloadService = IDownloadAIDLService.Stub.asInterface(service);
                downloadService.addDownloadListener(downloadListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference keeps DownloadNewApp from calling addDownloadListener on a
            // dead binder; the next bind adds the listener again in onServiceConnected.
            downloadService = null;
        }
    };

    /**
     * Binds DownloadService so the listener receives progress, starts the service with the URL,
     * and shows a dialog holding a horizontal progress bar.
     */
    public void DownloadNewApp(String url) {
        Intent serviceIntent = new Intent(context, DownloadService.class);
        // BIND_AUTO_CREATE creates the service if needed; the connection callback attaches the
        // listener once the binder arrives.
        context.bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE); //绑定服务
        // Still bound from an earlier download, so no new onServiceConnected adds the listener.
        if (downloadService != null) {
            try {
                downloadService.addDownloadListener(downloadListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        DownloadService.startService(this, url, "");
        // Reused across calls unless a finished download nulled it, and reset to 0 of 100 each
        // time.
        if (progressBar == null) {
            progressBar = new ProgressBar(SettingActivity.this,null,android.R.attr.progressBarStyleHorizontal);
        }
        progressBar.setMax(100);
        progressBar.setProgress(0);

        // Built once per download; while it is non-null, a repeat call reuses the open dialog.
        if (progressDialog==null)
        {
            progressDialog = MessageDialog.show("新版本更新", "正在下载中 (0%) ，请稍等... ", "取消等待")
                    .setCustomView(new OnBindView<MessageDialog>(progressBar) {
                        @Override
                        public void onBind(MessageDialog dialog, View v) {
                            dialog.getDialogImpl().boxCustom.setPadding(dip2px(20), dip2px(10), dip2px(20), dip2px(10));
                        }
                    }).setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                        @Override
                        public boolean onClick(MessageDialog baseDialog, View v) {
                            // The button labelled to cancel waiting only shows a tip and makes no
                            // call to downloadService.
                            PopTip.show("点击确定按钮");
                            return false;
                        }
                    });
        }
    }
}
