/*
 * Calls FreeCarUniModule's JS-facing methods on a module that WXSDKEngine creates over a bare
 * activity. The tests check the intents it starts, the token and login state it keeps in
 * MmkvHelper and in app.userloginState, and the events it fires on its WXSDKInstance. They also
 * cover the chooser it builds for text, URL and image shares, relaunching the splash, the native
 * page that fires an event back, and the WeChat callback activities.
 */
package com.bellemex.freecar.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.bellemex.freecar.AppTest;
import com.bellemex.freecar.application.MiniProgramTest;
import com.bellemex.freecar.splash.SplashActivity;
import com.bellemex.freecar.uniplugin.setting.NativePageActivity;
import com.bellemex.freecar.uniplugin.setting.SettingActivity;
import com.bellemex.freecar.uniplugin.util.MmkvHelper;
import com.bellemex.freecar.uniplugin.network.constant.C;
import com.bellemex.freecar.wxapi.WXEntryActivity;
import com.bellemex.freecar.wxapi.WXPayEntryActivity;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The module's @UniJSMethod methods, called as the mini program calls them: on a module the SDK made over its page. */
public class FreeCarUniModuleTest extends AppTest {
    private Activity page;
    private WXSDKInstance instance;
    private FreeCarUniModule module;

    @Before
    public void makeModule() throws Exception {
        ShadowLooper.idleMainLooper();   // uni init registers the module
        page = Robolectric.buildActivity(Activity.class).setup().get();
        instance = new WXSDKInstance(page);
        // The module is created over instance, so events it fires are recorded on that instance's
        // fired-event list.
        module = (FreeCarUniModule) WXSDKEngine.createModule("FreeCarUniModule", instance);
    }

    /**
     * Pops one start-for-result and checks its request code, target, flags and extras, and that
     * the token was stored. A missing userToken extra counts as "".
     */
    private void assertSettingStarted(String token, String state) {
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(FreeCarUniModule.REQUEST_CODE, started.requestCode);
        assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(0, started.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);   // a new task answers at once, cancelled
        assertEquals(token, started.intent.getStringExtra("userToken") == null ? "" : started.intent.getStringExtra("userToken"));
        assertEquals(state, started.intent.getStringExtra("loginState"));
        assertEquals(token, MmkvHelper.getAccessToken());
    }

    @Test
    public void settingPageGetsTheTokenAndLoginStateAndALogoutResetsTheMiniProgram() {
        module.gotoNativeSettingPage(JSONObject.parseObject("{\"userId\":\"1001\",\"accessToken\":\"token-user-1001\"}"));
        assertSettingStarted("token-user-1001", "login");
        // A blank accessToken is passed over in favour of the token key.
        module.gotoNativeSettingPage(JSONObject.parseObject("{\"accessToken\":\" \",\"token\":\"token-user-1002\"}"));
        assertSettingStarted("token-user-1002", "login");
        // With neither key present, the page gets no token and an empty login state.
        module.gotoNativeSettingPage(JSONObject.parseObject("{}"));
        assertSettingStarted("", "");
        // The changelogin broadcast sets the login state to logout and fires onSettingEvent with
        // ResetValue on the module's instance.
        app().sendBroadcast(new Intent("com.bellemex.uniapp.changelogin"));
        ShadowLooper.idleMainLooper();
        assertEquals("logout", app.userloginState);
        Map.Entry<String, Map<String, Object>> fired = instance.getFiredEvents().get(0);
        assertEquals("onSettingEvent", fired.getKey());
        assertEquals("ResetValue", fired.getValue().get("isGotoSettings"));
    }

    @Test
    public void tokenCallsAndTheLoginStateFromTheSettingPage() {
        MmkvHelper.saveUserToken("token-user-1001");
        module.setAccessToken(JSONObject.parseObject("{\"accessToken\":\"other\"}"));   // only a blank one counts
        assertEquals("token-user-1001", module.getAccessToken().getString("accessToken"));
        // testSyncFunc returns the same object content as getAccessToken.
        assertEquals(module.getAccessToken(), module.testSyncFunc());
        // The OK result stores resign. The cancelled result with null data that follows leaves
        // that state unchanged.
        module.onActivityResult(FreeCarUniModule.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("loginState", "resign"));
        module.onActivityResult(FreeCarUniModule.REQUEST_CODE, Activity.RESULT_CANCELED, null);   // left with back
        List<Object> answers = new ArrayList<>();
        module.getSettingLoginStatus(new JSONObject(), answers::add);
        assertEquals("resign", ((JSONObject) answers.get(0)).getString("loginState"));
        // A blank token clears both the stored token and the app's login state.
        module.setAccessToken(JSONObject.parseObject("{\"accessToken\":\" \"}"));
        assertEquals("", MmkvHelper.getAccessToken());
        assertEquals("", app.userloginState);
    }

    private Intent chooser() {
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    private static Intent shared(Intent chooser) {
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Registers an activity of package pkg as a handler of plain-text ACTION_SEND, so the chooser
     * has candidates to include or exclude.
     */
    private static void installSharer(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Share";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    @Test
    public void shareStartsAChooserForTextUrlAndImageAndRelaunchRestarts() {
        installSharer("com.tencent.mm");
        installSharer("com.example.mail");
        module.shareMessage(JSONObject.parseObject("{\"tabTitle\":\"分享到\",\"Title\":\"标题\",\"Content\":\"内容\"}"));
        Intent chooser = chooser();
        assertEquals("内容", shared(chooser).getStringExtra(Intent.EXTRA_TEXT));
        // Every installed sharer except com.tencent.mm is listed as excluded.
        List<Parcelable> hidden = Arrays.asList(chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS));
        assertTrue(hidden.contains(new ComponentName("com.example.mail", "com.example.mail.Share")));
        assertFalse(hidden.contains(new ComponentName("com.tencent.mm", "com.tencent.mm.Share")));
        // With a Url present, the shared text is the URL rather than the content.
        module.shareMessage(JSONObject.parseObject("{\"Content\":\"内容\",\"Url\":\"https://freecar.example/a\"}"));
        assertEquals("https://freecar.example/a", shared(chooser()).getStringExtra(Intent.EXTRA_TEXT));
        module.shareMessage(JSONObject.parseObject("{\"Url\":\"https://freecar.example/a\",\"ImageUrl\":\"" + C.getBaseUrl() + "files/share.png\"}"));
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent image = shared(chooser());
        assertEquals("image/*", image.getType());
        assertNotNull(image.getParcelableExtra(Intent.EXTRA_STREAM));
        // Relaunch starts the splash through the application, not through the page.
        module.reLaunchApp(null);
        assertEquals(SplashActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nativePageFiresTestEventWithTheTelAndCloses() {
        // The first child of the content's root layout is the view whose click fires TestEvent
        // with tel 11111 and finishes the page.
        NativePageActivity nativePage = Robolectric.buildActivity(NativePageActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) nativePage.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        Map.Entry<String, Map<String, Object>> fired = instance.getFiredEvents().get(0);
        assertEquals("TestEvent", fired.getKey());
        assertEquals("11111", ((Map<?, ?>) fired.getValue().get("detail")).get("tel"));
        assertTrue(nativePage.isFinishing());
        NativePageActivity left = Robolectric.buildActivity(NativePageActivity.class).setup().get();
        // Leaving with back sets a result intent with a respond extra.
        left.onBackPressed();
        assertEquals("kkkk", shadowOf(left).getResultIntent().getStringExtra("respond"));
    }

    @Test
    public void weChatCallbackPagesRunTheirBases() {
        // Both callback activities finish during setup.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().isFinishing());
    }
}
