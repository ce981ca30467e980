/*
 * Drives the mini-program lifecycle against the uni SDK and the stub API server. It covers
 * releasing the built-in or a downloaded wgt, opening it from the splash with the stored token or
 * deep-link arguments, updating through the version dialog, leaving through the capsule close
 * button, and answering mini-program events. The tests steer the app by sending numbered
 * UiMessageUtils messages and by idling Robolectric's main looper. They then poll the SDK's last
 * opened mini program and released version. restartAgreed has to run first in tests that need the
 * SDK initialised before any activity exists.
 */
package com.bellemex.freecar.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bellemex.freecar.AppTest;
import com.bellemex.freecar.R;
import com.bellemex.freecar.home.HomeActivity;
import com.bellemex.freecar.splash.MySplashView;
import com.bellemex.freecar.splash.SplashActivity;
import com.bellemex.freecar.uniplugin.FreeCarUniModule;
import com.bellemex.freecar.uniplugin.model.setting.UniAppVersionBean;
import com.bellemex.freecar.uniplugin.network.constant.C;
import com.bellemex.freecar.uniplugin.util.MmkvHelper;
import com.bellemex.freecar.welcome.WelcomeActivity;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.UiMessageUtils;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.unimp.DCUniMPJSCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public class MiniProgramTest extends AppTest {
    /**
     * Id of the mini program the app ships built in. Most tests here release and open it, and
     * checkUpdate's JSON repeats the same literal.
     */
    private static final String AF = "__UNI__AF84BE1";
    /**
     * Granted or denied as a pair, so the update flow either downloads or asks for permission.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private static DCUniMPSDK sdk() {
        return DCUniMPSDK.getInstance();
    }

    /**
     * Version code of the released mini program, or null until a release has finished. Tests poll
     * it to learn when a release has completed.
     */
    private static String released() {
        return sdk().getAppVersionInfo(AF) == null ? null : sdk().getAppVersionInfo(AF).optString("code");
    }

    /** The next process start with privacy agreed: the uni SDK is initialised at once. */
    private static void restartAgreed() {
        SPUtils.getInstance().put("App_Privacy", true);
        BaseApplication.appContext = null;
        app().unregisterReceiver(((BaseApplication) app()).uniAppReceiver);   // onCreate registers it again
        app().onCreate();
    }

    /** Releases the wgt the stub server serves, or the built-in one. */
    private static void release(String appId, boolean fromServer) throws Exception {
        String path = "";
        if (fromServer) {
            File wgt = new File(app().getCacheDir(), "server.wgt");
            // Fetches base URL + files/<appId>.wgt, for example files/__UNI__AF84BE1.wgt, into the
            // cache dir. REPLACE_EXISTING lets a second call in the same JVM overwrite the earlier
            // copy instead of failing.
            Files.copy(new URL(C.getBaseUrl() + "files/" + appId + ".wgt").openStream(), wgt.toPath(), StandardCopyOption.REPLACE_EXISTING);
            path = wgt.getPath();
        }
        ((BaseApplication) app()).releaseAndOpenWgt(appId, path, false, 0);
    }

    /** waitFor with the main looper's clock running, so delayed posts fall due. */
    private static void waitClock(BooleanSupplier condition) {
        waitFor(() -> {
            // Each poll moves the paused main looper's clock on by 100 ms and runs whatever falls
            // due, then tests the condition.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    private static Intent next() {
        // Pops the next started activity, so every call consumes one start; a second call sees the
        // start after it.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Waits for an update dialog newer than the one shown before the call and returns it. */
    private static Dialog updateDialog() {
        // A dialog counts as new only if it is a different object from the latest one before the
        // call, so the same dialog shown again would not count.
        Dialog before = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    private static void pressUpdate() {
        // The button is looked up on the newly appeared dialog, not on one that was already
        // showing.
        updateDialog().findViewById(R.id.btn_version_goUpdate).performClick();
    }

    private static List<String> textsOf(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    @Test
    public void firstStartReleasesTheBuiltInWgtAndShowsTheGuide() {
        Robolectric.buildActivity(SplashActivity.class).setup();   // privacy dialog; the uni init runs at idle
        UiMessageUtils.getInstance().send(212);
        ShadowLooper.idleMainLooper();
        // With no login stored, the first start routes to WelcomeActivity while the release goes
        // on in the background.
        assertEquals(WelcomeActivity.class.getName(), next().getComponent().getClassName());
        // The release finishes asynchronously, so the test waits for a released version before
        // checking it.
        waitFor(() -> released() != null);
        // 119 is the version code of the built-in wgt. Later tests compare the server's 120
        // against it.
        assertEquals("119", released());
    }

    @Test
    public void loggedInStartGoesHomeAndALaterStartOpensWithTheToken() throws Exception {
        restartAgreed();
        // A login permission flag plus a stored token is what makes this start route to
        // HomeActivity instead of the guide.
        MmkvHelper.getInstance().getMmkv().encode("login_permission", true);
        MmkvHelper.saveUserToken("token-user-1001");
        Robolectric.buildActivity(SplashActivity.class).setup();   // applist -> 210 -> 212
        waitFor(() -> released() != null);
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        UiMessageUtils.getInstance().send(212);   // nothing newer
        // Opens the already released version with MySplashView as its splash and the stored token
        // under accessToken.
        waitFor(() -> sdk().getLastOpenUniMP() != null);
        assertEquals(MySplashView.class, sdk().getLastOpenConfiguration().splashClass);
        assertEquals("token-user-1001", sdk().getLastOpenConfiguration().arguments.getString("accessToken"));
    }

    @Test
    public void deepLinkArgumentsReachTheMiniProgramWithTheToken() throws Exception {
        restartAgreed();
        MmkvHelper.saveUserToken("token-user-1001");
        release(AF, true);   // already at the server's version
        // The query of the ACTION_VIEW intent, from=share, reaches the open configuration as one
        // unparsed string under the key arguments.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("bellemex://freecar?from=share"))).setup();
        waitFor(() -> sdk().getLastOpenUniMP() != null);
        org.json.JSONObject args = sdk().getLastOpenConfiguration().arguments;
        assertEquals("from=share", args.getString("arguments"));
        assertEquals("token-user-1001", args.getString("accessToken"));
    }

    @Test
    public void updateOpensTheDownloadedVersionAFailedDownloadGoesHomeAndDenialAsks() throws Exception {
        restartAgreed();
        release(AF, false);
        // With storage granted, pressing update goes straight to the download.
        shadowOf(app()).grantPermissions(STORAGE);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();   // server 120 > 119: 213
        pressUpdate();
        // waitClock, not waitFor, so the delayed posts along the download-and-open path fall due.
        waitClock(() -> sdk().getLastOpenUniMP() != null);
        assertEquals("120", released());
        UniAppVersionBean broken = new UniAppVersionBean();
        broken.appid = AF;
        // Nothing listens on port 1 of loopback, so this download fails.
        broken.download_url = "http://127.0.0.1:1/x.wgt";
        // On the failed update the running mini program stops and the app starts HomeActivity.
        UiMessageUtils.getInstance().send(218, broken);
        waitFor(() -> !sdk().getLastOpenUniMP().isRuning());
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());

        // With storage denied, the same update request shows the permission rationale on the
        // splash instead of downloading.
        shadowOf(app()).denyPermissions(STORAGE);
        UiMessageUtils.getInstance().send(213, broken);
        pressUpdate();
        ShadowLooper.idleMainLooper();
        assertTrue(textsOf(splash).contains("无忧车管家需要您手机sd卡的写入权限，用来存储功能所需的资源"));
        Intent ask = next();   // blankj's permission page: denied
        Activity asking = Robolectric.buildActivity((Class<Activity>) Class.forName(ask.getComponent().getClassName()), ask).setup().get();
        // Both permissions come back as denied (-1 each). After that the page must offer the
        // settings and exit buttons.
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode, STORAGE, new int[]{-1, -1});
        assertTrue(textsOf(asking).containsAll(Arrays.asList("去设置", "退出应用")));
    }

    @Test
    public void hostCheckAsksToUpdateAndReopensAtTheNewVersion() throws Exception {
        restartAgreed();
        release(AF, false);
        shadowOf(app()).grantPermissions(STORAGE);
        // The module needs a WXSDKInstance over an activity, and a bare Activity is enough for
        // that.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        UiMessageUtils.getInstance().send(212);   // opens 119
        waitFor(() -> sdk().getLastOpenUniMP() != null);
        IUniMP old = sdk().getLastOpenUniMP();
        // setPackage makes the broadcast explicit to this app, so the receiver that onCreate
        // registered gets it.
        app().sendBroadcast(new Intent("com.bellemex.uniapp.update").setPackage(app().getPackageName()));
        Dialog asked = updateDialog();   // 215, fetch, 216, 213
        assertTrue(((TextView) asked.findViewById(R.id.tv_content)).getText().toString().contains("新增爱车档案"));
        asked.dismiss();
        FreeCarUniModule module = (FreeCarUniModule) WXSDKEngine.createModule("FreeCarUniModule", new WXSDKInstance(page));
        // checkUpdate reports the running version as 119, older than the server's 120, so it
        // brings up the update dialog again.
        module.checkUpdate(JSONObject.parseObject("{\"appId\":\"__UNI__AF84BE1\",\"appVersion\":\"119\"}"));
        pressUpdate();
        waitClock(() -> sdk().getLastOpenUniMP() != old);   // closed, then reopened once its close is reported
        assertFalse(old.isRuning());
        assertEquals("120", released());
    }

    @Test
    public void capsuleCloseWarnsThenExitsAndACloseWhileExitingAsks() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();   // uni init
        UiMessageUtils.getInstance().send(212);   // releases
        waitFor(() -> released() != null);
        UiMessageUtils.getInstance().send(212);   // opens
        waitFor(() -> sdk().getLastOpenUniMP() != null);
        IUniMP uni = sdk().getLastOpenUniMP();
        // Calls the capsule close callback that the app registered with the SDK, as if the button
        // of this mini program had been pressed.
        Runnable press = () -> sdk().getCapsuleCloseButtonClickCallBack().closeButtonClicked(AF);
        press.run();
        assertEquals(Arrays.asList(app().getString(R.string.exit_app_tips)), texts(ShadowToast.getLatestToast().getView()));
        Thread.sleep(2100);   // the 2 s window is over: the next press warns again
        press.run();
        // Two toasts: each press is a first press, because no earlier press lies within the 2 s
        // window.
        assertEquals(2, ShadowToast.shownToastCount());
        // This third press comes within 2 s of the second one, so it exits instead of warning.
        assertExits(press);
        assertTrue(splash.isFinishing());
        assertFalse(uni.isRuning());
        ShadowLooper.idleMainLooper();   // its close arrives while exiting
        assertTrue(textsOf(splash).contains(app().getString(R.string.exit_app_desc)));
    }

    @Test
    public void eventsAreAnsweredFinishTheSplashOrOpenTheCustomPage() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();   // uni init
        // One callback is reused for all three events, so its invoked data collects every answer:
        // three at the check below.
        DCUniMPJSCallback cb = new DCUniMPJSCallback();
        sdk().getOnUniMPEventCallBack().onUniMPEventReceive(AF, "Finish_Refresh_Page", null, cb);
        assertTrue(splash.isFinishing());
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        sdk().getOnUniMPEventCallBack().onUniMPEventReceive(AF, "Goto_AppPage_Setting", null, cb);
        assertTrue(splash.isFinishing());
        MmkvHelper.saveUserToken("token-user-1001");
        // The mini program for the custom page must be released before Goto_UniPage_Custom can
        // open it.
        release("__UNI__F743940", true);
        // The path and arguments for the custom page are taken from these static fields of C when
        // the event arrives.
        C.path = "pages/order/index";
        C.args = new org.json.JSONObject().put("orderId", "7");
        sdk().getOnUniMPEventCallBack().onUniMPEventReceive(AF, "Goto_UniPage_Custom", null, cb);
        IUniMP custom = sdk().getLastOpenUniMP();
        assertEquals("__UNI__F743940", custom.getAppid());
        assertEquals("pages/order/index", sdk().getLastOpenConfiguration().path);
        org.json.JSONObject args = sdk().getLastOpenConfiguration().arguments;
        assertEquals("7", args.getString("orderId"));
        assertEquals("token-user-1001", args.getString("accessToken"));
        assertEquals(Collections.nCopies(3, "收到消息"), cb.getInvokedData());
        HashMap<String, String> close = new HashMap<>();
        close.put("appId", "__UNI__F743940");
        // 214 with an appId map closes that mini program once the looper runs.
        UiMessageUtils.getInstance().send(214, close);
        ShadowLooper.idleMainLooper();
        assertFalse(custom.isRuning());
    }
}
