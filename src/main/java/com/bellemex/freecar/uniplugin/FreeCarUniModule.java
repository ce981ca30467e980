/*
 * Bridges a uni-app JS page to native Android: JS calls save or clear the user id and token
 * through MmkvHelper, open SettingActivity, request an update check, relaunch the app, or open a
 * share chooser. Login state lives in the static app.userloginState. gotoNativeSettingPage sets
 * it, and onActivityResult or the "changelogin" broadcast receiver later overwrite it.
 * getSettingLoginStatus reports it back to JS. The share helpers query PackageManager for apps
 * that accept the send intent and filter them by package name before building the system chooser.
 */
package com.bellemex.freecar.uniplugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.UiMessageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.bellemex.freecar.uniplugin.setting.SettingActivity;
import com.bellemex.freecar.uniplugin.util.MmkvHelper;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FreeCarUniModule extends UniModule {
    /**
     * Log tag for the receiver and login-state logs.
     */
    String TAG= "FreeCarUniModule";
    /**
     * Set by every constructor call, so it holds the most recently created module; fireGlobalEvent
     * depends on it.
     */
    private static FreeCarUniModule INSTANCE;
    /**
     * Static guard so LoginStatusBroadcast is registered once until it fires. The constructor
     * resets it to false.
     */
    private static boolean isInitReceiver ;

    /**
     * Request code that onActivityResult matches to pick out results from SettingActivity.
     */
    public static int REQUEST_CODE = 1000;
    public FreeCarUniModule() {
        INSTANCE = this;
        isInitReceiver = false;
    }

    /**
     * One-shot listener for "com.bellemex.uniapp.changelogin". It marks the state "logout", tells JS
     * to reset via onSettingEvent, then unregisters itself and clears the flag so the next
     * gotoNativeSettingPage registers it again.
     */
    BroadcastReceiver LoginStatusBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG,"loginState worked received");
            Map<String, Object> map = new HashMap<>();

            map.put("isGotoSettings", "ResetValue");
            // Same value as app.logoutSuccess.
            app.userloginState = "logout";
            FreeCarUniModule.this.mUniSDKInstance.fireGlobalEventCallback("onSettingEvent", map);

            ((Activity) FreeCarUniModule.this.mUniSDKInstance.getContext()).unregisterReceiver(LoginStatusBroadcast);
            isInitReceiver = false;
        }
    };


    /**
     * Token lookup tries "accessToken" first, then "token". For example,
     * {"userId":"7","token":"abc"} stores id "7" and token "abc" and sets state "login". A null or
     * whitespace-only token stores empty strings and sets state "".
     */
    @UniJSMethod(uiThread = true)
    public void gotoNativeSettingPage(JSONObject json) {

        /**
         * 设置userId和accessToken
         * 用户Id和accessToken 可能为空
         * **/
        String userId = json.getString("userId");
        String accessToken = json.getString("accessToken");
        if (StringUtils.isTrimEmpty(accessToken)){
            accessToken = json.getString("token");
        }

        if (StringUtils.isTrimEmpty(accessToken)){
            MmkvHelper.saveUserId("");
            MmkvHelper.saveUserToken("");
            app.userloginState = "";
        }else {
            MmkvHelper.saveUserId(userId);
            MmkvHelper.saveUserToken(accessToken);
            app.userloginState = "login";
        }

        // The flag is set before registering. If registration throws, it stays true and later
        // calls do not try again.
        if (!isInitReceiver) {
            isInitReceiver = true;
            try {
                //广播接收者  接收原生界面返回数据 重置按钮逻辑
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.bellemex.uniapp.changelogin");
                // From Android 13 an export flag can be passed. RECEIVER_NOT_EXPORTED keeps
                // broadcasts from other apps out of this receiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ((Activity) mUniSDKInstance.getContext()).registerReceiver(LoginStatusBroadcast, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    ((Activity) mUniSDKInstance.getContext()).registerReceiver(LoginStatusBroadcast, filter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The token and state travel to SettingActivity as extras. SINGLE_TOP reuses an instance
        // already on top, and the result returns through onActivityResult under REQUEST_CODE.
        if (mUniSDKInstance != null) {
            Intent onIntent = new Intent(mUniSDKInstance.getContext(), SettingActivity.class);
            onIntent.putExtra("userToken",accessToken);
            onIntent.putExtra("loginState",app.userloginState);
            onIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(onIntent, REQUEST_CODE);
        }
    }

    /**
     * Posts an appId/appVersion map under message id 215 to any UiMessageUtils listener. Both keys
     * must be present, or the fixed default pair is sent instead.
     */
    @UniJSMethod(uiThread = true)
    public void checkUpdate(JSONObject json) {
        Map<String, String> appArr = new HashMap<String, String>();
        if(json != null && json.containsKey("appId") && json.containsKey("appVersion")){
            appArr.put("appId",json.getString("appId"));
            appArr.put("appVersion",json.getString("appVersion"));
            UiMessageUtils.getInstance().send(215, appArr);
        }else{
            appArr.put("appId","__UNI__AF84BE1");
            appArr.put("appVersion","119");
            UiMessageUtils.getInstance().send(215, appArr);
        }

        Log.e("johnny - send receiver"," com.bellemex.uniapp.update");
    }

    /**
     * Only a blank token has an effect: stored id and token are cleared and the state becomes "".
     * A non-blank value leaves the stored values unchanged.
     */
    @UniJSMethod(uiThread = true)
    public void setAccessToken(JSONObject json) {
        String accessToken = json.getString("accessToken");
        if (StringUtils.isTrimEmpty(accessToken)){
            MmkvHelper.saveUserId("");
            MmkvHelper.saveUserToken("");
            app.userloginState = "";
        }

    }


    /**
     * Returns the stored token synchronously to JS on the UI thread.
     */
    @UniJSMethod(uiThread = true)
    public JSONObject getAccessToken() {
        JSONObject data = new JSONObject();
        data.put("accessToken", MmkvHelper.getAccessToken());
        return data;
    }

    /**
     * 异步方法 可以多次回调  多次收回原生界面传回的数据
     *
     * @param options
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void getSettingLoginStatus(JSONObject options, UniJSCallback callback) {
        Log.e(TAG,"loginState worked --" + options+ app.userloginState);
        // Reports the state at call time: "", "login", "logout", or whatever SettingActivity
        // returned. invokeAndKeepAlive leaves the callback usable for further invocations.
        if (callback != null) {

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("loginState", app.userloginState);
            callback.invokeAndKeepAlive(jsonObj);
        }
    }

    //region uniapp 接受原生侧返回值需要重写
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for REQUEST_CODE are consumed. The state is taken from the "loginState"
        // extra whatever resultCode is; a result without data (back) keeps it.
        if (requestCode==REQUEST_CODE) {
            if (data != null) {
                // getStringExtra gives null when the extra is absent, so the state can become
                // null.
                app.userloginState = data.getStringExtra("loginState");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    //endregion

    @UniJSMethod(uiThread = false)
    public JSONObject testSyncFunc() {
        JSONObject data = new JSONObject();
        data.put("accessToken", MmkvHelper.getAccessToken());
        return data;
    }

    @UniJSMethod(uiThread = true)
    public void reLaunchApp(JSONObject options) {
        // "isKillProcess" is passed to AppUtils.relaunchApp. It defaults to false when options are
        // null or the key is missing.
        if(options != null && options.containsKey("isKillProcess")){
            AppUtils.relaunchApp(options.getBoolean("isKillProcess"));
        }else{
            AppUtils.relaunchApp(false);
        }

    }


    /**
     * The branch is picked by priority: a non-empty ImageUrl shares a downloaded image, else a
     * non-empty Url is shared as text, else Content is. Missing keys default to "". tabTitle
     * becomes the chooser title.
     */
    @UniJSMethod(uiThread = true)
    public void shareMessage(JSONObject json) {
        String TabTitle = "";
        String Title = "";
        String Content = "";
        String Url = "";
        String ImageUrl = "";
        if (json.containsKey("tabTitle")) {
            TabTitle = json.getString("tabTitle");
        }
        if (json.containsKey("Title")) {
            Title = json.getString("Title");
        }
        if (json.containsKey("Content")) {
            Content = json.getString("Content");
        }
        if (json.containsKey("Url")) {
            Url = json.getString("Url");
        }
        if (json.containsKey("ImageUrl")) {
            ImageUrl = json.getString("ImageUrl");
        }

        // TabTitle is reassigned above, so it cannot be captured by the anonymous target; this
        // copy can.
        String finalPassTabtitle = TabTitle;
        if (!StringUtils.isEmpty(ImageUrl)) {
            // Copies captured by the Glide callback for the same reason.
            String subject = Title;
            String text = Content;
            Glide.with(mUniSDKInstance.getContext())
                    .asBitmap()
                    .load(ImageUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Closes any WaitDialog on screen once the bitmap has loaded.
                            WaitDialog.dismiss();
                            Intent share_intent = new Intent();
                            share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
                            //path为要分享图片的本地路径的uri
                            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage( mUniSDKInstance.getContext().getContentResolver(),resource, null, null));
                            // The bitmap is first written to the shared image store through
                            // MediaStore, and the content Uri string it returns becomes the
                            // EXTRA_STREAM.
                            share_intent.setType("image/*");  //设置分享内容的类型以及多媒体类型
                            share_intent.putExtra(Intent.EXTRA_STREAM, uri);//分享的图片
                            share_intent.putExtra(Intent.EXTRA_SUBJECT, subject);//添加分享标题
                            share_intent.putExtra(Intent.EXTRA_TEXT, text);//添加分享内容
                            Intent chooserIntent = Intent.createChooser(share_intent, finalPassTabtitle);//创建分享选择界面
                            // On API 24+ the chooser hides every non-matching app plus the two
                            // fixed components. Below that, EXTRA_INITIAL_INTENTS only adds the
                            // matching apps as extra entries, and the others still appear.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, getFilterAppArray(share_intent).toArray(new ComponentName[]{}));
                            } else {
                                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, getSpliteAppArray(share_intent));
                            }
                            mUniSDKInstance.getContext().startActivity(chooserIntent);

                        }
                    });
        } else if (!StringUtils.isEmpty(Url)) {
                    // Url goes into both EXTRA_TEXT and "sms_body", the extra SMS apps read.
                    // Content is not sent in this branch.
                    Intent share_intent = new Intent(Intent.ACTION_SEND);
                    share_intent.setType("text/plain");
                    share_intent.putExtra(Intent.EXTRA_SUBJECT, Title);//添加分享标题
                    share_intent.putExtra(Intent.EXTRA_TEXT,  Url);//添加分享内容
                    share_intent.putExtra("sms_body",  Url);//添加分享内容
                    share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent chooserIntent = Intent.createChooser(share_intent, finalPassTabtitle);//创建分享选择界面
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //EXTRA_EXCLUDE_COMPONENTS 需要 API 24
                        chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, getFilterAppArray(share_intent).toArray(new ComponentName[]{}));
                    } else {
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, getSpliteAppArray(share_intent));
                    }
                    mUniSDKInstance.getContext().startActivity(chooserIntent);
        } else {
            // Fallback that shares Content as plain text; Content may be "".
            Intent share_intent = new Intent(Intent.ACTION_SEND);
            share_intent.setType("text/plain");
            share_intent.putExtra(Intent.EXTRA_SUBJECT, Title);//添加分享标题
            share_intent.putExtra(Intent.EXTRA_TEXT,  Content);//添加分享内容
            share_intent.putExtra("sms_body",  Content);//添加分享内容
            share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent chooserIntent = Intent.createChooser(share_intent, finalPassTabtitle);//创建分享选择界面
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //EXTRA_EXCLUDE_COMPONENTS 需要 API 24
                chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, getFilterAppArray(share_intent).toArray(new ComponentName[]{}));
            } else {
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, getSpliteAppArray(share_intent));
            }
            mUniSDKInstance.getContext().startActivity(chooserIntent);
        }

    }


    /**
     * Builds the exclusion list. Package names are lower-cased before matching, so "com.foo.Aweme"
     * is kept shareable while "com.foo.notes" is excluded. The two fixed components are always in
     * the list, even when not installed.
     */
    public ArrayList<ComponentName> getFilterAppArray(Intent intent) {
        ArrayList<ComponentName> appArray = new ArrayList<ComponentName>();
        appArray.add(new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmailExternal"));//过滤Gmail 邮箱app
        appArray.add(new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity"));//过滤Bluetooth蓝牙app
        PackageManager pm = mUniSDKInstance.getContext().getPackageManager();
        // Flags 0 lists every activity that resolves the intent.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
        //除微信 QQ 支付宝 抖音 之外的分享应用全部排除
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo resolveInfo = resInfo.get(i);
            String packname = resolveInfo.activityInfo.packageName;
            if (!packname.toLowerCase().contains("tencent") && !packname.toLowerCase().contains("alipaygphone") && !packname.toLowerCase().contains("aweme")) {
                appArray.add(new ComponentName(packname, resolveInfo.activityInfo.name));
            } else {
                continue;
            }
        }
        return appArray;
    }

    /**
     * Inverse of getFilterAppArray. Each activity whose package matches is wrapped as a
     * LabeledIntent with its label and icon, targeting a copy of the intent with an explicit
     * class. It returns an empty array when nothing matches.
     */
    public LabeledIntent[] getSpliteAppArray(Intent  intent) {
        PackageManager pm = mUniSDKInstance.getContext().getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
        List<LabeledIntent> targetShareIntents = new ArrayList<LabeledIntent>();
        //只保留微信 QQ 支付宝 抖音 的分享
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo resolveInfo = resInfo.get(i);
            String packname = resolveInfo.activityInfo.packageName;
            if (packname.toLowerCase().contains("tencent") || packname.toLowerCase().contains("alipaygphone") || packname.toLowerCase().contains("aweme")) {
                targetShareIntents.add(
                        new LabeledIntent(new Intent(intent).setClassName(packname, resolveInfo.activityInfo.name), packname, resolveInfo.loadLabel(pm), resolveInfo.icon)
                );
            } else {
                continue;
            }
        }
        return targetShareIntents.toArray(new LabeledIntent[targetShareIntents.size()]);
    }
    /**
     * Forwards an event to JS through the most recently created module. It requires that a module
     * has been constructed, because INSTANCE is dereferenced.
     */
    public static void fireGlobalEvent(String name, Map<String, Object> params) {
        INSTANCE.mUniSDKInstance.fireGlobalEventCallback(name, params);
    }

}
