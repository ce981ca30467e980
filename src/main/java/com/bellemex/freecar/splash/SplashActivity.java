/*
 * Launch screen that records an optional deep-link query, asks once for privacy consent, then
 * calls the app-init service and decides where to go. Consent is stored under "App_Privacy" in
 * both MMKV and SPUtils, but only the SPUtils value is read here. Once consent is stored, the
 * dialog is skipped and checkAppVersionAndRoute runs directly. Routing either passes the version
 * data on through UiMessageUtils or starts the welcome or home activity.
 */
package com.bellemex.freecar.splash;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.UiMessageUtils;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.bellemex.freecar.R;
import com.bellemex.freecar.home.HomeActivity;
import com.bellemex.freecar.uniplugin.app;
import com.bellemex.freecar.uniplugin.basemodel.activity.LBaseActivity;
import com.bellemex.freecar.uniplugin.model.setting.AppGlobalVersionBean;
import com.bellemex.freecar.uniplugin.model.setting.UniAppVersionBean;
import com.bellemex.freecar.uniplugin.network.bean.BaseWyResponse;
import com.bellemex.freecar.uniplugin.network.constant.C;
import com.bellemex.freecar.uniplugin.network.observer.WyNetCallback;
import com.bellemex.freecar.uniplugin.setting.MineViewModel;
import com.bellemex.freecar.uniplugin.util.MmkvHelper;
import com.bellemex.freecar.utils.UniDialogUtils;
import com.bellemex.freecar.welcome.WelcomeActivity;

import io.dcloud.feature.sdk.DCUniMPSDK;

import org.json.JSONObject;

public class SplashActivity extends LBaseActivity<MineViewModel> {
    /**
     * Static handle to the current instance; checkAppVersionAndRoute uses it as the Intent
     * context.
     */
    public static SplashActivity Instance;
    Handler handler;
    private boolean navigated = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        //获取从外部打开的参数
        Intent intent = getIntent();
        Uri uri=intent.getData();
        // Only a link whose host is "freecar" and whose scheme is "bellemex" is taken, and its raw
        // query is stored under "arguments".
        if(uri!=null&&uri.getHost().equals("freecar")&&uri.getScheme().equals("bellemex")){
            // An existing C.args is kept, so the first link's query wins until something else
            // resets it.
            if( C.args ==null){
                C.args = new JSONObject();
                try {
                    C.args.put("arguments",uri.getQuery());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }


        Instance = this;
        handler = new Handler();
        navigated = false;
        // Defaults to false, so a fresh install always shows the consent dialog first.
        if( SPUtils.getInstance().getBoolean("App_Privacy",false) ) {
            checkAppVersionAndRoute();
        }else{
            showPrivacyDialog();
        }
    }


    public void showPrivacyDialog() {

        PrivacyUtil.showPrivacy(SplashActivity.this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // BUTTON_POSITIVE and BUTTON_NEUTRAL are the codes PrivacyUtil sends for agree and
                // disagree; any other value does nothing.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: // agree
                        // Consent is written to both stores before routing, so the next launch
                        // skips the dialog.
                        MmkvHelper.getInstance().getMmkv().encode("App_Privacy",true);
                        SPUtils.getInstance().put("App_Privacy",true);
                        checkAppVersionAndRoute();
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:// disagree
                        // In this follow-up dialog the OK button exits the app. The cancel button
                        // records consent and continues exactly as the agree branch does.
                        MessageDialog.show("提示", "我们仅会将你的信息用于提供服务和改善体验，我们将会全力保障您的信息安全，若你不同意本隐私政策，我们很遗憾不能为您服务啦！", "退出应用", "同意并继续使用")
                                .setOkButtonClickListener((dialog1, v) -> {
                                    AppUtils.exitApp();
                                    return false;
                                })
                                .setCancelButtonClickListener((dialog1, v) -> {
                                    MmkvHelper.getInstance().getMmkv().encode("App_Privacy",true);

                                    SPUtils.getInstance().put("App_Privacy",true);
                                   checkAppVersionAndRoute();
                                    return false;
                                });

                        break;
                }
            }
        });
    }

    /**
     * 检查应用版本并进行路由
     */
    private void checkAppVersionAndRoute() {
        boolean isLogin = MmkvHelper.getInstance().getMmkv().getBoolean("login_permission", false);
        boolean isFirst= MmkvHelper.getInstance().getFirst();
        // 获取本地小程序版本信息，调试且开启扫码功能时不获取
        JSONObject sysInfo = app.getInstance().isDebug() && C.FLAG_FEATURE_SCAN_OPEN ? null
                : DCUniMPSDK.getInstance().getAppVersionInfo("__UNI__AF84BE1");

        mViewModel.appInit(new WyNetCallback<BaseWyResponse<AppGlobalVersionBean>>() {
           @Override
               public void success(BaseWyResponse<AppGlobalVersionBean>  response) {
               // A missing response, missing data, missing app list or empty list stops here with
               // the init dialog and no navigation.
               if(response==null || response.getData() ==null ||response.getData().appList ==null
                       || response.getData().appList.isEmpty()){
                   UniDialogUtils.showInitDialog("数据异常！wash/wget/applist", SplashActivity.this);
                   return;
               }
                AppGlobalVersionBean globalVersionBean = response.getData();
                UniAppVersionBean uniAppBean = globalVersionBean.appList.get(0);

                // Picks the entry whose appid matches the fixed id, ignoring case, and falls back
                // to the first entry. For a list [X, Y] where only Y matches, Y is used; if
                // neither matches, X is used.
                for (UniAppVersionBean item : globalVersionBean.appList) {
                    if (item.appid.equalsIgnoreCase("__UNI__AF84BE1")) {
                        uniAppBean = item;
                        break;
                    }
                }

                if (null == globalVersionBean.appList || globalVersionBean.appList.size() <= 0) {
                    UniDialogUtils.showInitDialog("数据异常！wash/wget/applist", SplashActivity.this);
                    return;
                }
                // When the user is logged in or local version info exists, message 210 carries the
                // whole version bean and no activity is started here.
                if (isLogin || sysInfo != null) {
                    UiMessageUtils.getInstance().send(210, globalVersionBean);
                    return;
                }
                // 首次启动进入欢迎页，否则进入主页
                if (isFirst) {
                    Intent intent = new Intent(SplashActivity.Instance, WelcomeActivity.class);
                    // The chosen entry is attached as the "UniAppBean" extra only when
                    // isShowUpdate(119) returns true. Both branches apply the same rule and differ
                    // only in the target activity.
                    boolean isUpdate = uniAppBean.isShowUpdate(119);
                    if (isUpdate) {
                        intent.putExtra("UniAppBean", uniAppBean);
                    }

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(SplashActivity.Instance, HomeActivity.class);
                    boolean isUpdate = uniAppBean.isShowUpdate(119);
                    if (isUpdate) {
                        intent.putExtra("UniAppBean", uniAppBean);
                    }

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

            @Override
            public void error(String msg) {
                // Network failures show the same init dialog with the error message, again without
                // navigating.
                UniDialogUtils.showInitDialog(msg, SplashActivity.this);
            }
        });
    }

}
