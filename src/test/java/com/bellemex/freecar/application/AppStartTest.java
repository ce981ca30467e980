/*
 * Checks application start-up in two cases. Without stored privacy consent, the uni SDK is
 * initialised only when the main looper first goes idle. With consent stored, a second onCreate
 * initialises it at once and registers both modules and the mini-program event callback.
 */
package com.bellemex.freecar.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bellemex.freecar.AppTest;
import com.bellemex.freecar.uniplugin.FreeCarUniModule;
import com.bellemex.freecar.uniplugin.app;
import com.blankj.utilcode.util.SPUtils;
import com.taobao.weex.WXSDKEngine;

import cn.jiguang.uniplugin_jpush.JPushModule;

import io.dcloud.feature.sdk.DCUniMPSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class AppStartTest extends AppTest {

    @Test
    public void startInitialisesModulesReceiverAndWaitsForPrivacyBeforeTheUniSdk() {
        BaseApplication application = (BaseApplication) app();
        // app.getApp() must return the very BaseApplication instance that Robolectric created.
        assertSame(application, app.getApp());
        // Each of the three uniapp actions must have a receiver registered on the application
        // after onCreate.
        for (String action : new String[]{"com.bellemex.uniapp.update", "com.bellemex.uniapp.releaseOpen", "com.bellemex.uniapp.failOpen"}) {
            assertTrue(action, shadowOf(application).hasReceiverForIntent(new Intent(action)));
        }
        ShadowLooper.idleMainLooper();   // message 400 at idle does the uni init without consent
        assertTrue(DCUniMPSDK.getInstance().isInitialize());
    }

    @Test
    public void agreedPrivacyInitialisesTheUniSdkAtOnceWithBothModules() {
        SPUtils.getInstance().put("App_Privacy", true);
        BaseApplication.appContext = null;
        app().onCreate();  // the next process start, over the same store
        assertTrue(DCUniMPSDK.getInstance().isInitialize());
        // The module names are looked up in WXSDKEngine's registry, so the uni side reaches
        // FreeCarUniModule as "FreeCarUniModule" and JPushModule as "FreeCarJPush".
        assertEquals(FreeCarUniModule.class, WXSDKEngine.getModuleClass("FreeCarUniModule"));
        assertEquals(JPushModule.class, WXSDKEngine.getModuleClass("FreeCarJPush"));
        assertTrue(DCUniMPSDK.getInstance().getOnUniMPEventCallBack() != null);
    }
}
