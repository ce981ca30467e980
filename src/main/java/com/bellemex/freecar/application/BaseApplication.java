/*
 * Starts process-wide services and hosts an embedded uni mini-program, from the first open through
 * updates, downloads and exit. onCreate sets up storage, dialogs and networking, and registers
 * this object as the UiMessageUtils listener. It also registers uniAppReceiver for three update
 * broadcasts. If the App_Privacy flag is already stored, onCreate starts the mini-program SDK at
 * once; otherwise the start waits for message 400, sent on the first main-looper idle. Most later
 * work arrives as numbered UI messages in handleMessage, which open or toggle the mini-program,
 * show update and download dialogs, check permissions and bind the download service. Each opened
 * instance is kept in openedApps by appId, and the receiver and the capsule close callbacks also
 * read and prune that map, while C.path and C.args act as one-shot launch parameters that are
 * cleared after each successful open.
 */
package com.bellemex.freecar.application;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.MessageQueue;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import cn.jiguang.uniplugin_jpush.JPushModule;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UiMessageUtils;
import com.blankj.utilcode.util.ViewUtils;
import com.kingja.loadsir.core.LoadSir;
import com.kongzue.dialogx.DialogX;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialogx.style.IOSStyle;
import com.permissionx.guolindev.PermissionX;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.bellemex.freecar.R;
import com.bellemex.freecar.home.HomeActivity;
import com.bellemex.freecar.splash.FirstSplashView;
import com.bellemex.freecar.splash.MySplashView;
import com.bellemex.freecar.splash.PrivacyUtil;
import com.bellemex.freecar.splash.SplashActivity;
import com.bellemex.freecar.uniplugin.FreeCarUniModule;
import com.bellemex.freecar.uniplugin.app;
import com.bellemex.freecar.uniplugin.basemodel.config.ModuleLifecycleConfig;
import com.bellemex.freecar.uniplugin.basemodel.loadsir.EmptyCallback;
import com.bellemex.freecar.uniplugin.basemodel.loadsir.ErrorCallback;
import com.bellemex.freecar.uniplugin.basemodel.loadsir.LoadingCallback;
import com.bellemex.freecar.uniplugin.basemodel.service.DownloadService;
import com.bellemex.freecar.uniplugin.model.setting.UniAppVersionBean;
import com.bellemex.freecar.uniplugin.network.constant.C;
import com.bellemex.freecar.uniplugin.network.https.RetrofitHelper;
import com.bellemex.freecar.uniplugin.util.DownloadUtil;
import com.bellemex.freecar.uniplugin.util.MmkvHelper;
import com.bellemex.freecar.utils.UniDialogUtils;
import com.bellemex.freecar.utils.UpdateUtils;
import com.bellemex.freecar.welcome.WelcomeActivity;

import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.Interface.IUniMPOnCloseCallBack;
import io.dcloud.feature.unimp.DCUniMPJSCallback;
import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONObject;

public class BaseApplication extends Application implements UiMessageUtils.UiMessageCallback {

    /**
     * Set on the first onCreate. The guard there uses it so the setup runs at most once per
     * process, and the open calls pass it as the context.
     */
    static Context appContext;
    /**
     * Stored in onCreate; getInstance throws until then.
     */
    private static BaseApplication instance;
    private static String appVersion = "";
    /**
     * True when onCreate found the App_Privacy flag and did the SDK setup itself; message 400 then
     * skips its deferred copy of that setup.
     */
    private static boolean privacyAgreed;
    /**
     * Static guard so the idle handler sends message 400 at most once.
     */
    private static boolean idleHandled;
    /**
     * Created in onCreate on the main thread, so it is bound to the main looper.
     */
    Handler handler;
    private UpdateUtils updateUtils;
    public static int AppVersionCode;

    public BaseApplication() {
    }

    public String getAppVersion() {
        return appVersion;
    }

    public boolean isDebug() {
        return true;
    }

    /**
     * Throws NullPointerException when called before onCreate has stored the instance.
     */
    public static BaseApplication getInstance() {
        if (instance == null) {
            throw new NullPointerException("please inherit BaseApplication or call setApplication.");
        }
        return instance;

    }

    /**
     * Sets DialogX globals; it runs in onCreate before any dialog in this class is built.
     */
    private void initDialogX(Application application) {
        DialogX.init(application);

        // 设置对话框全局实现模式为 VIEW
        DialogX.implIMPLMode = DialogX.IMPL_MODE.VIEW;
        // 启用震动反馈
        DialogX.useHaptic = true;

        DialogX.globalStyle = new IOSStyle(); // 全局使用 iOS 样式
        DialogX.globalTheme = DialogX.THEME.AUTO; // 明暗主题随系统切换
        DialogX.onlyOnePopTip = false; // 允许多个 PopTip 同屏显示
    }

    /**
     * Order matters. MMKV is initialised before MmkvHelper and every flag read below, the UI
     * message listener is added before the idle handler can send 400, and the receiver is
     * registered before a download can broadcast to it.
     */
    @Override
    @RequiresApi(api = 23)
    public void onCreate() {
        super.onCreate();
        // Returning early keeps a second call from adding the listener and registering the
        // receiver again.
        if (appContext != null) {
            return;
        }
        appContext = this;
        instance = this;
        handler = new Handler();
        AppVersionCode = AppUtils.getAppVersionCode();
        // downloadServiceConnection null-checks this field because that connection exists from
        // construction, before this line runs.
        updateUtils = new UpdateUtils(BaseApplication.this);
        MMKV.initialize(getApplicationContext());
        MmkvHelper.getInstance();
        // Views managed by LoadSir start in the loading state; error and empty are the other
        // states they can be switched to.
        LoadSir.beginBuilder()
                .addCallback(new ErrorCallback())
                .addCallback(new LoadingCallback())
                .addCallback(new EmptyCallback())
                .setDefaultCallback(LoadingCallback.class)
                .commit();

        UiMessageUtils.getInstance().addListener(this);
        initDialogX(this);

        //开发模式下，读取上次扫码勾选的状态
        if (app.getInstance().isDebug()) {
            // The scan flag survives restarts in debug builds. When it is on, first and
            // login_permission are cleared, so message 212 sends the user to WelcomeActivity next
            // time.
            C.FLAG_FEATURE_SCAN_OPEN = MmkvHelper.getInstance().getMmkv().decodeBool("kIsDevelopScanOpenKey", false);
            if (C.FLAG_FEATURE_SCAN_OPEN) {
                //重置登录字段
                MmkvHelper.getInstance().getMmkv().encode("first", false);
                MmkvHelper.getInstance().getMmkv().encode("login_permission", false);
            }
        } else {
            C.FLAG_FEATURE_SCAN_OPEN = false;
        }


        // Agreement may be stored under App_Privacy in SPUtils or in MMKV. A true SPUtils value is
        // copied into MMKV, and either source sets privacyAgreed and writes both stores.
        boolean isPrivacy = SPUtils.getInstance().getBoolean("App_Privacy", false);
        //兼容之前的已启动APP
        if (isPrivacy) {
            MmkvHelper.getInstance().getMmkv().encode("App_Privacy", true);
        }
        if (isPrivacy || MmkvHelper.getInstance().getMmkv().decodeBool("App_Privacy", false)) {
            privacyAgreed = true;
            MmkvHelper.getInstance().getMmkv().encode("App_Privacy", true);
            SPUtils.getInstance().put("App_Privacy", true);
            // With agreement known, crash reporting and the SDK start now. Otherwise the SDK
            // starts from message 400 and crash reporting from message 212.
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            initUniMP();
            setUniMPCallbacks("__UNI__AF84BE1");
            // showDownloadDialog saves downloaded packages into this directory.
            if (externalCachePath == null) {
                externalCachePath = getExternalCacheDir().getPath();
            }
        }
        initModulesAndReceiver(this);


        // The base URL must be set before initRetrofit builds the client.
        RetrofitHelper.getInstance().setBaseUrl(C.getBaseUrl());
        RetrofitHelper.getInstance().initRetrofit();

        // Runs once the main queue first runs out of work. Returning false removes the handler
        // after that one call.
        getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {

                if (idleHandled) {
                    return false;
                }
                idleHandled = true;
                UiMessageUtils.getInstance().send(400);
                return false;   //表示执行完毕后就会被删除
            }
        });


    }

    /**
     * Registers uniAppReceiver for the update, releaseOpen and failOpen actions. On Android 13 and
     * later it is registered as not exported, so other apps cannot deliver these actions to it.
     */
    private void initModulesAndReceiver(BaseApplication application) {
        ModuleLifecycleConfig.getInstance().initModuleAhead(BaseApplication.this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bellemex.uniapp.update");
        intentFilter.addAction("com.bellemex.uniapp.releaseOpen");
        intentFilter.addAction("com.bellemex.uniapp.failOpen");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(uniAppReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);//动态代码注册
        } else {
            registerReceiver(uniAppReceiver, intentFilter);//动态代码注册
        }
    }

    /**
     * These fields are final with literal values, so they are constants that the event switch
     * below can use as case labels; removing final breaks that switch.
     */
    private final String exitAction = "Exit";
    private final String logoutAction = "Logout";
    private final String gotoAppSettingAction = "Goto_AppPage_Setting";     //打开App设置页
    private final String gotoUniCustomAction = "Goto_UniPage_Custom";     //打开小程序指定页面
    private final String finishRefreshAction = "Finish_Refresh_Page";     //小程序内刷新关闭欢迎页
    /**
     * Maps appId to its running mini-program. An entry is added after each openUniMP and removed
     * after closeUniMP; message 212 uses its presence to choose between closing and opening.
     */
    HashMap<String, IUniMP> openedApps = new HashMap<>();
    private String externalCachePath;

    /**
     * Registers the native modules the mini-program can call, then starts the SDK. The init
     * callback ignores its result, so messages 212 and 216 poll isInitialize before using the SDK.
     */
    private void initUniMP() {
        try {
            WXSDKEngine.registerModule("FreeCarUniModule", FreeCarUniModule.class);
            WXSDKEngine.registerModule("FreeCarJPush", JPushModule.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
        Log.i("unimp", "onCreate----");
        DCSDKInitConfig config = new DCSDKInitConfig.Builder()
                .setCapsule(true)//显示胶囊按钮
                .setMenuDefFontSize("16px")//设置菜单字体大小
                .setMenuDefFontColor("#ff00ff")//设置菜单字体颜色
                .setMenuDefFontWeight("normal")//设置菜单字体粗细
                .setEnableBackground(false)
                .setUniMPFromRecents(false)
                .build();
        DCUniMPSDK.getInstance().initialize(this, config, new IDCUniMPPreInitCallback() {
            @Override
            public void onInitFinished(boolean b) {

            }
        });
    }

    /**
     * Installs three SDK callbacks for appId: one for the capsule close button, one for the close
     * event and one for events sent by the mini-program.
     */
    private void setUniMPCallbacks(String appId) {
        DCUniMPSDK.getInstance().setCapsuleCloseButtonClickCallBack(new CapsuleCloseCallback(BaseApplication.this, appId));
        DCUniMPSDK.getInstance().setUniMPOnCloseCallBack(new IUniMPOnCloseCallBack() {
            @Override
            public void onClose(String s) {
                // Only a close that comes while a first capsule press is still inside its
                // two-second window asks whether to exit the app.
                if (exiting) {
                    MessageDialog.show(R.string.tips, R.string.exit_app_desc)
                            .setOkButton(R.string.exit_app_ok, (baseDialog, v) -> {
                                Activity mainActivity = SplashActivity.Instance;
                                if (mainActivity != null) {
                                    mainActivity.finish();
                                    SplashActivity.Instance = null;
                                }
                                if (openedApps.containsKey(appId)) {
                                    IUniMP currentUni = openedApps.get(appId);
                                    if (currentUni != null && currentUni.isRuning()) {
                                        currentUni.closeUniMP();
                                        openedApps.remove(appId);
                                    }
                                }
                                AppUtils.exitApp();
                                // Returning false lets DialogX dismiss the dialog after the click.
                                return false;
                            })
                            .setCancelButton(R.string.exit_app_cancel, (baseDialog, v) -> {
                                return false;
                            });
                }
            }
        });
        DCUniMPSDK.getInstance().setOnUniMPEventCallBack(new IOnUniMPEventCallBack() {
            @Override
            public void onUniMPEventReceive(String s, String event, Object data, DCUniMPJSCallback dcUniMPJSCallback) {
                Log.i("cs", "onUniMPEventReceive    event=" + event + "  data=" + data);
                // 小程序发消息给宿主，根据 event 自定义接收处理，处理完后若要向小程序发消息，用invoke回调
                dcUniMPJSCallback.invoke("收到消息");
                switch (event) {
                    // Both events only finish the splash activity, and only if it is still alive.
                    case gotoAppSettingAction:       //小程序内打开App的应用设置
                    case finishRefreshAction:        //小程序内刷新处理 , 关闭欢迎页
                        Activity mainActivity = SplashActivity.Instance;
                        if (mainActivity != null) {
                            mainActivity.finish();
                            SplashActivity.Instance = null;
                        }
                        break;
                    case gotoUniCustomAction:     //打开小程序特定内页
                        try {
                            UniMPOpenConfiguration configuration = new UniMPOpenConfiguration();
                            //设置打开的页面
                            if (!StringUtils.isEmpty(C.path)) {
                                configuration.path = C.path;
                            }
                            //设置启动参数，在小程序的 App 的 onLaunch(option)的参数获取
                            if (C.args != null) {
                                configuration.arguments = C.args;
                                // The token is added after the assignment, yet it still reaches
                                // configuration because both fields refer to the same object.
                                C.args.put("accessToken", MmkvHelper.getAccessToken());
                            }
                            IUniMP uniMPInstance = DCUniMPSDK.getInstance().openUniMP(appContext, "__UNI__F743940", configuration);
                            openedApps.put(uniMPInstance.getAppid(), uniMPInstance);
                            C.path = "";
                            C.args = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                }
            }
        });
    }

    /**
     * Schedules ResetExitFlagTask two seconds after a first capsule close press.
     */
    Timer exitTimer = new Timer();
    /**
     * Both storage permissions are requested together, but only the write permission is checked
     * before and after the request.
     */
    private final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * If write permission is already granted, message 218 starts the download at once. Otherwise
     * an explanation dialog sits at the top while the system request runs.
     * StoragePermissionCallback then dismisses it and sends 218 on a grant, or offers settings or
     * exit on a denial.
     */
    public void checkPermissionBeforeDownload(String appId, UniAppVersionBean uniAppVersionBean) {
        boolean isGranted = PermissionX.isGranted(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!isGranted) {
            CustomDialog permissionDialog = CustomDialog.build().setMaskColor(Color.parseColor("#4D000000")).setAlign(CustomDialog.ALIGN.TOP_CENTER)
                    .setCustomView(new OnBindView<CustomDialog>(R.layout.ui_dialog_permission_desc) {
                        @Override
                        public void onBind(CustomDialog dialog, View v) {
                            //自定义布局中的交互事件
                            TextView tv_permission_desc = v.findViewById(R.id.tv_permission_desc);
                            tv_permission_desc.setText("无忧车管家需要您手机sd卡的写入权限，用来存储功能所需的资源");
                        }
                    });
            permissionDialog.show();
            PermissionUtils.permissionGroup(storagePermissions).callback(new StoragePermissionCallback(this, permissionDialog, uniAppVersionBean, appId)).request();
        } else {
            UiMessageUtils.getInstance().send(218, uniAppVersionBean);
        }
    }

    @Override
    public void handleMessage(@NonNull UiMessageUtils.UiMessage message) {
        switch (message.getId()) {
            //空闲时延迟初始化
            case 400: {
                // When agreement was already stored, onCreate did this setup, so it is skipped
                // here.
                if (privacyAgreed) {
                    return;
                }
                String appId = "__UNI__AF84BE1";
                MMKV.initialize(getApplicationContext());
                MmkvHelper.getInstance();
                if (externalCachePath == null) {
                    externalCachePath = getExternalCacheDir().getPath();
                }
                initUniMP();
                setUniMPCallbacks(appId);
                break;
            }
            case 220:

            // Message 220 falls through to here and shows the same dialog. Only 213 makes the
            // dialog non-cancelable, so with 213 the user has to tap update.
            case 213: {
                UniAppVersionBean uniAppVersionBean = (UniAppVersionBean) message.getObject();
                // Built on the top activity because an application context cannot host a Dialog
                // window.
                Activity activity = ActivityUtils.getTopActivity();
                Dialog dialog = new Dialog(activity);
                dialog.setContentView(R.layout.ui_dialog_update_uniapp);
                ((TextView) dialog.findViewById(R.id.tv_content)).setText(uniAppVersionBean.msg);
                if (message.getId() == 213) {
                    dialog.setCancelable(false);
                }
                dialog.findViewById(R.id.btn_version_goUpdate).setOnClickListener((v) -> dismissAndCheckPermission(dialog, uniAppVersionBean, v));

                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                dialog.show();
                break;
            }
            //打开Uni小程序
            case 212: {
                // The SDK may still be starting, so the same message and payload are sent again
                // every 50 ms until isInitialize is true.
                if (!DCUniMPSDK.getInstance().isInitialize()) {
                    ViewUtils.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (message.getObject() == null) {
                                    UiMessageUtils.getInstance().send(212);
                                } else {
                                    UiMessageUtils.getInstance().send(212, message.getObject());
                                }
                            } catch (Exception e) {
                                // If sending again throws, the default instance is closed and
                                // message 210 hands the case to the update tool.
                                IUniMP currentUni = openedApps.get("__UNI__AF84BE1");
                                if (currentUni != null) {
                                    currentUni.closeUniMP();
                                    openedApps.remove("__UNI__AF84BE1");
                                }
                                UiMessageUtils.getInstance().send(210);
                            }
                        }
                    }, 50);
                    return;
                }
                // On the deferred path onCreate skipped crash reporting, so it starts here when
                // its app id is empty or unknown.
                if (StringUtils.isEmpty(CrashReport.getAppID()) || "unknown".equals(CrashReport.getAppID())) {
                    CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
                }
                PrivacyUtil.hidenDialog();
                String appId = "__UNI__AF84BE1";
                // A second 212 while the default package is open closes that package instead of
                // opening another one.
                IUniMP currentUni = openedApps.get(appId);
                if (currentUni != null) {
                    currentUni.closeUniMP();
                    openedApps.remove(appId);
                } else {
                    UniAppVersionBean uniAppVersionBean = (UniAppVersionBean) message.getObject();
                    JSONObject uniInfo = DCUniMPSDK.getInstance().getAppVersionInfo(appId);
                    // No version info means the package has not been released yet. The bundled wgt
                    // is released in the background without opening, and the user goes to
                    // HomeActivity if login_permission is set, else to WelcomeActivity. The bean
                    // is attached when isShowUpdate(119) is true.
                    if (uniInfo == null) {
                        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<String>() {
                            @Override
                            public String doInBackground() throws Throwable {
                                return releaseWgt(appId, "", false, null);
                            }

                            @Override
                            public void onSuccess(String result) {

                            }
                        });
                        boolean isFirstLogin = MmkvHelper.getInstance().getMmkv().getBoolean("login_permission", false);
                        if (isFirstLogin)    //登录过直接进HomeActivity
                        {
                            Intent launchIntent = new Intent(SplashActivity.Instance, HomeActivity.class);
                            if (uniAppVersionBean != null && uniAppVersionBean.isShowUpdate(119)) {
                                launchIntent.putExtra("UniAppBean", uniAppVersionBean);      //登陆后有更新提醒
                            }
                            // NEW_TASK is needed because startActivity is called on the
                            // application rather than on an activity.
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(launchIntent);
                        } else {
                            Intent intent = new Intent(SplashActivity.Instance, WelcomeActivity.class);
                            if (uniAppVersionBean != null && uniAppVersionBean.isShowUpdate(119)) {
                                intent.putExtra("UniAppBean", uniAppVersionBean);      //登陆后有更新提醒
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        return;
                    }
                    // A missing code gives 0. For example, installed code 118 with no update to
                    // show gives 118 < 119, so the bundled wgt is released and opened. Code 119 or
                    // higher opens the installed package with MySplashView.
                    int version = Integer.parseInt(uniInfo.optString("code", "0"));
                    if (uniAppVersionBean != null && uniAppVersionBean.isShowUpdate(version)) {
                        UiMessageUtils.getInstance().send(213, uniAppVersionBean);
                    } else {
                        if (version < 119) {
                            releaseWgt(appId, "", true, null);
                        } else {
                            openOldApp(false, appId);
                        }
                    }
                }
                break;
            }
            case 214: {
                String userAppId = "__UNI__AF84BE1";
                // The appId comes from a HashMap payload when one is sent; any other payload keeps
                // the default id.
                if (message.getObject() != null && message.getObject() instanceof HashMap) {
                    userAppId = (String) ((HashMap<?, ?>) message.getObject()).get("appId");
                }
                IUniMP currentUniMP = openedApps.get(userAppId);
                if (currentUniMP != null) {
                    currentUniMP.closeUniMP();
                    openedApps.remove(userAppId);
                }
                break;
            }
            case 215:
                // Set before the dialog so that message 216 and UniAppReceiver know the check
                // began inside the host app.
                UpdateUtils.isInHostAppCheck = true;
                if (message.getObject() != null && message.getObject() instanceof HashMap) {
                    HashMap<String, String> appInfo = (HashMap<String, String>) message.getObject();
                    updateUtils.ShowUpdateDialog(appInfo.get("appId"), appInfo.get("appVersion"));
                }
                break;
            case 216: {
                // Polls only when no host check is running, and it sends 212 again rather than
                // 216.
                if (!UpdateUtils.isInHostAppCheck && !DCUniMPSDK.getInstance().isInitialize()) {
                    ViewUtils.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (message.getObject() == null) {
                                    UiMessageUtils.getInstance().send(212);
                                } else {
                                    UiMessageUtils.getInstance().send(212, message.getObject());
                                }
                            } catch (Exception e) {
                                UiMessageUtils.getInstance().send(210);
                            }
                        }
                    }, 50);
                    return;
                }
                UniAppVersionBean uniAppVersionBean = (UniAppVersionBean) message.getObject();
                JSONObject uniInfo = DCUniMPSDK.getInstance().getAppVersionInfo(uniAppVersionBean.appid);
                // Same choice as in 212, except that the threshold is updateUtils.getVersion()
                // instead of a fixed number.
                if (uniInfo != null) {
                    int version = Integer.parseInt(uniInfo.optString("code", "0"));
                    if (uniAppVersionBean.isShowUpdate(version)) {
                        UiMessageUtils.getInstance().send(213, uniAppVersionBean);
                    } else if (version < updateUtils.getVersion()) {
                        releaseWgt(uniAppVersionBean.appid, "", true, null);
                    } else {
                        openOldApp(false, uniAppVersionBean.appid);
                    }
                } else {
                    // Without installed info, only a check started in the host can offer the
                    // update, judged against 99; otherwise only a log line is written.
                    if (UpdateUtils.isInHostAppCheck) {
                        if (uniAppVersionBean.isShowUpdate(99)) {
                            UiMessageUtils.getInstance().send(213, uniAppVersionBean);
                        } else {
                            Log.e("bellemex tips:", "己是最新版本");
                        }
                    }
                }
                break;
            }
            case 218: {
                UniAppVersionBean uniAppVersionBean = (UniAppVersionBean) message.getObject();
                showDownloadDialog(uniAppVersionBean.appid, uniAppVersionBean);
                break;
            }
            case 208:
                // Binds first so updateUtils gets the binder through downloadServiceConnection. It
                // then starts the service with the payload's string form, or an empty string, as
                // the first argument.
                Intent downloadService = new Intent(BaseApplication.getInstance(), DownloadService.class);
                BaseApplication.getInstance().bindService(downloadService, downloadServiceConnection, Context.BIND_AUTO_CREATE);
                if (message.getObject() != null) {
                    DownloadService.startService(getApplicationContext(), message.getObject().toString(), "");
                } else {
                    DownloadService.startService(getApplicationContext(), "", "");
                }
                break;
            case 209:
                try {
                    // unbindService throws when the connection is not bound, so the exception is
                    // dropped.
                    BaseApplication.getInstance().unbindService(downloadServiceConnection);
                } catch (Exception e) {
                }
                break;
            case 205:
            case 210:
            case 219:
                //交给更新工具处理
                updateUtils.handleUpdateMessage(message.getId(), message);
                break;
            default:
                break;
        }
    }

    /**
     * Shared with CloseButtonRunnable and ResetExitFlagTask. It stays true for two seconds after a
     * first capsule close press.
     */
    static Boolean exiting = false;

    /**
     * Forwards both service events to updateUtils, and drops them while it has not been created.
     */
    private ServiceConnection downloadServiceConnection = new ServiceConnection() {  //下载服务连接
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (updateUtils != null) {
                updateUtils.onServiceConnected(name, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {   //Unbind service
            if (updateUtils != null) {
                updateUtils.onServiceDisconnected(name);
            }
        }
    };

    /**
     * Dismisses the update dialog before the permission flow shows its own dialogs.
     */
    private void dismissAndCheckPermission(Dialog dialog,UniAppVersionBean uniAppVersionBean,View view)
    {
        dialog.dismiss();
        checkPermissionBeforeDownload(uniAppVersionBean.appid, uniAppVersionBean);

    }
    
    /**
     * Releases a wgt to the SDK run path. On release code 1 with autoOpen, it opens the package on
     * the UI thread after delayMillis. An empty filePath copies the bundled asset appId + ".wgt"
     * into the cache dir, so appId X becomes <cacheDir>/X.wgt. The chosen path is returned, and
     * opening only happens inside the callback.
     */
    final String releaseAndOpenWgt(String appId, String filePath, boolean autoOpen,long delayMillis) {

        UniMPReleaseConfiguration configuration = new UniMPReleaseConfiguration();
        if (StringUtils.isEmpty(filePath)) {
            String path = getCacheDir().getPath();
            UniDialogUtils.copyAssetsSingleFile(getApplicationContext(), path, appId + ".wgt");
            configuration.wgtPath = path + "/" + appId + ".wgt";
        } else {
            configuration.wgtPath = filePath;
        }
        DCUniMPSDK.getInstance().releaseWgtToRunPath(appId, configuration, new IUniMPReleaseCallBack() {
            @Override
            public void onCallBack(int code, Object pArgs) {
                Log.e("unimp", "code ---  " + code + "  pArgs --" + pArgs);
                // Any other release code is only logged.
                if (code == 1) {
                    ViewUtils.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (autoOpen) {
                                    UniMPOpenConfiguration configuration = new UniMPOpenConfiguration();
                                    //设置打开的页面
                                    if (!StringUtils.isEmpty(C.path)) {
                                        configuration.path = C.path;
                                    }
                                    //设置启动参数，在小程序的 App 的 onLaunch(option)的参数获取
                                    if (C.args != null) {
                                        configuration.arguments = C.args;
                                    }
                                    IUniMP uniMPInstance = DCUniMPSDK.getInstance().openUniMP(appContext, appId, configuration);
                                    openedApps.put(uniMPInstance.getAppid(), uniMPInstance);
                                    C.path = "";
                                    C.args = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, delayMillis);
                }
            }
        });
        return configuration.wgtPath;
    }
    /**
     * Like releaseAndOpenWgt but without a delay. With no CallBack, the default callback opens the
     * package right inside the callback when autoOpen is true. With a CallBack, autoOpen is not
     * used and the caller decides what follows.
     */
    private String releaseWgt(String appId, String filePath, boolean autoOpen, IUniMPReleaseCallBack CallBack) {

        UniMPReleaseConfiguration configuration = new UniMPReleaseConfiguration();
        if (StringUtils.isEmpty(filePath)) {
            String path = getCacheDir().getPath();
            UniDialogUtils.copyAssetsSingleFile(getApplicationContext(), path, appId + ".wgt");
            configuration.wgtPath = path + "/" + appId + ".wgt";
        } else {
            configuration.wgtPath = filePath;
        }
        if (CallBack == null) {
            DCUniMPSDK.getInstance().releaseWgtToRunPath(appId, configuration, new IUniMPReleaseCallBack() {
                @Override
                public void onCallBack(int code, Object pArgs) {
                    Log.e("unimp", "code ---  " + code + "  pArgs --" + pArgs);
                    if (code == 1) {
                        try {
                            if (autoOpen) {
                                UniMPOpenConfiguration configuration = new UniMPOpenConfiguration();
                                //设置打开的页面
                                if (!StringUtils.isEmpty(C.path)) {
                                    configuration.path = C.path;
                                }
                                //设置启动参数，在小程序的 App 的 onLaunch(option)的参数获取
                                if (C.args != null) {
                                    configuration.arguments = C.args;
                                }
                                IUniMP uniMPInstance = DCUniMPSDK.getInstance().openUniMP(appContext, appId, configuration);
                                openedApps.put(uniMPInstance.getAppid(), uniMPInstance);
                                C.path = "";
                                C.args = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }else
        {
            DCUniMPSDK.getInstance().releaseWgtToRunPath(appId, configuration, CallBack);
        }
        return configuration.wgtPath;
    }

    /**
     * Created with the application at construction and registered in onCreate. UniAppReceiver may
     * unregister it during an update started inside the host.
     */
    BroadcastReceiver uniAppReceiver = new UniAppReceiver(this);

    /**
     * Sets login_permission to true first. With appInfo, it shows the update dialog: cancelable
     * (220) after login, non-cancelable (213) otherwise. With no appInfo, it releases the bundled
     * wgt and, on code 1, opens it with FirstSplashView.
     */
    public void openAppFirst(String appId, boolean login, UniAppVersionBean appInfo) {
        MmkvHelper.getInstance().getMmkv().encode("login_permission", true);
        if (appInfo != null) {
            if (login) {
                UiMessageUtils.getInstance().send(220, appInfo);
            } else {
                UiMessageUtils.getInstance().send(213, appInfo);
            }
        } else {
            releaseWgt(appId, "", true, new IUniMPReleaseCallBack() {
                @Override
                public void onCallBack(int code, Object pArgs) {
                    if (code == 1) {//内置wgt资源释放成功
                        openOldApp(true, appId);
                    }
                }
            });
        }
    }

    /**
     * login picks FirstSplashView, otherwise MySplashView. The open runs on the UI thread, and any
     * exception there is printed and leaves C.path and C.args in place.
     */
    public void openOldApp(boolean login, String appId) {
        UniMPOpenConfiguration configuration = new UniMPOpenConfiguration();
        if (login) {
            configuration.splashClass = FirstSplashView.class;
        } else {
            configuration.splashClass = MySplashView.class;
        }
        //设置打开的页面
        if (!StringUtils.isEmpty(C.path)) {
            configuration.path = C.path;
        }
        //设置启动参数，在小程序的 App 的 onLaunch(option)的参数获取
        if (C.args != null) {
            configuration.arguments = C.args;
        }
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    configuration.arguments.put("accessToken", MmkvHelper.getAccessToken());
                    IUniMP uniMPInstance = DCUniMPSDK.getInstance().openUniMP(getApplicationContext(), appId, configuration);
                    openedApps.put(uniMPInstance.getAppid(), uniMPInstance);
                    C.path = "";
                    C.args = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the package id given in data at once on the calling thread, with MySplashView and the
     * same one-shot path and arguments.
     */
    public void openOldAppByTest(String data) {
        UniMPOpenConfiguration configuration = new UniMPOpenConfiguration();
        configuration.splashClass = MySplashView.class;
        //设置打开的页面
        if (!StringUtils.isEmpty(C.path)) {
            configuration.path = C.path;
        }
        //设置启动参数，在小程序的 App 的 onLaunch(option)的参数获取
        if (C.args != null) {
            configuration.arguments = C.args;
        }
        try {
            configuration.arguments.put("accessToken", MmkvHelper.getAccessToken());
            Log.i("robin-open", "333");
            IUniMP uniMPInstance = DCUniMPSDK.getInstance().openUniMP(appContext, data, configuration);
            openedApps.put(uniMPInstance.getAppid(), uniMPInstance);
            C.path = "";
            C.args = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a 0–100 progress dialog while DownloadUtil saves download_url as appid + ".wgt" in
     * externalCachePath. The outcome is reported by ordered broadcasts that UniAppReceiver
     * handles.
     */
    public void showDownloadDialog(String appId, UniAppVersionBean uniAppVersionBean) {
        ProgressBar progressBar = new ProgressBar(getApplicationContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        MessageDialog downloadDialog = MessageDialog.show("资源更新", "资源更新需要网络验证，请您稍等", "取消")
                .setCustomView(new OnBindView<MessageDialog>(progressBar) {
                    @Override
                    public void onBind(MessageDialog dialog, View v) {
                        dialog.getDialogImpl().boxCustom.setPadding(ConvertUtils.dp2px(20f), ConvertUtils.dp2px(10f), ConvertUtils.dp2px(20f), ConvertUtils.dp2px(10f));
                    }
                })
                .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                    // The dialog's only button is labeled as cancel and asks for confirmation.
                    // Returning true keeps the download dialog open behind the confirmation.
                    @Override
                    public boolean onClick(MessageDialog baseDialog, View v) {
                        //取消下载前再次确认
                        MessageDialog.show("提示", "资源正在下载中，取消后将会退出“无忧车管家”，是否取消？")
                                .setOkButton("继续下载")
                                .setOkButtonClickListener((dialog, view) -> false)
                                .setCancelButton("退出应用")
                                .setCancelButtonClickListener((dialog, view) -> {
                                    AppUtils.exitApp();
                                    return false;
                                });
                        return true;
                    }
                });
        DownloadUtil.get().download(getApplicationContext(), uniAppVersionBean.download_url, externalCachePath, uniAppVersionBean.appid + ".wgt", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadFailed() {
                Log.e("unimp", "downFilePath  ===  onDownloadFailed");
                downloadDialog.dismiss();
                ToastUtils.showShort("下载异常，请重启App");
                // failOpen makes UniAppReceiver restart HomeActivity and close the mini-program
                // for this appid.
                Intent intent = new Intent();
                // The package restriction means the broadcast reaches only this app's own
                // receiver.
                intent.setPackage("com.bellemex.freecar");
                intent.setAction("com.bellemex.uniapp.failOpen");
                intent.putExtra("appId", uniAppVersionBean.appid);
                Context topActivity = ActivityUtils.getTopActivity();
                if (topActivity != null) {
                    topActivity.sendOrderedBroadcast(intent, null);
                } else {
                    BaseApplication.getInstance().sendOrderedBroadcast(intent, null);
                }
            }

            @Override
            public void onDownloadSuccess(File file, String path) {
                downloadDialog.dismiss();
                // releaseOpen carries the file path and autoOpen. UniAppReceiver closes any
                // running copy, then releases and opens the new file.
                Intent intent = new Intent();
                intent.setPackage("com.bellemex.freecar");
                intent.setAction("com.bellemex.uniapp.releaseOpen");
                intent.putExtra("appId", uniAppVersionBean.appid);
                intent.putExtra("appVersion", uniAppVersionBean.versionCode);
                intent.putExtra("downloadPath", file.getPath());
                intent.putExtra("autoOpen", true);
                // Sent from the top activity when there is one, otherwise from the application.
                Context topActivity = ActivityUtils.getTopActivity();
                if (topActivity != null) {
                    topActivity.sendOrderedBroadcast(intent, null);
                } else {
                    BaseApplication.getInstance().sendOrderedBroadcast(intent, null);
                }
            }

            @Override
            public void onDownloading(int progress) {
                Log.e("unimp", "downFilePath  ===  onDownloading");
                // Progress is applied on the UI thread. Once it passes 30 the message changes, so
                // 30 keeps the first text and 31 shows the loading text.
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                        if (progress > 30) {
                            downloadDialog.setMessage("资源己验证完毕，正在加载中....");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
