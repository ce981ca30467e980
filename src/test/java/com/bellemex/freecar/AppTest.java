/*
 * Shared setup, reset and view helpers for the Robolectric tests. Before each class
 * StubServer.baseUrl runs. Before each test a no-op task is posted to the main looper and blankj's
 * Utils is bound to the test application. After each test, freshProcess uses reflection to reset
 * the app's static fields, blankj's caches and the DCUniMPSDK singleton's instance fields to their
 * start values. Without this reset, state from one test would leak into the next. waitFor, texts,
 * assertExits and app serve the tests and Screens.
 */
package com.bellemex.freecar;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.UiMessageUtils;
import com.blankj.utilcode.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.dcloud.feature.sdk.DCUniMPSDK;

/**
 * Base of the Robolectric tests: the real BaseApplication, pointed at the stub API server. The app keeps state in
 * statics, which outlive one test in Robolectric's shared sandbox: they are set back to a fresh process's values after
 * each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() {
        // This runs once per test class, before any of its tests.
        StubServer.baseUrl();
    }

    /**
     * A task for the main looper, as a device has at start: the looper runs it and then its idle handlers (the app's
     * message 400) at the test's first idle, even when the earlier tests left the queue empty. blankj's Utils is bound
     * to this test's application.
     */
    @Before
    public void startLikeADevice() {
        new Handler(Looper.getMainLooper()).post(() -> { });
        Utils.init(app());
    }

    @After
    public void freshProcess() throws Exception {
        // UiMessageUtils is a singleton, so every Map or List field it holds is emptied in place;
        // the static fields of the app classes are then set to their start values.
        clearCollections(UiMessageUtils.getInstance());
        set("com.bellemex.freecar.application.BaseApplication", "appContext", null);
        set("com.bellemex.freecar.application.BaseApplication", "privacyAgreed", false);
        set("com.bellemex.freecar.application.BaseApplication", "idleHandled", false);
        set("com.bellemex.freecar.application.BaseApplication", "exiting", false);
        set("com.bellemex.freecar.uniplugin.network.constant.C", "args", null);
        set("com.bellemex.freecar.uniplugin.network.constant.C", "path", "");
        set("com.bellemex.freecar.splash.SplashActivity", "Instance", null);
        set("com.bellemex.freecar.home.HomeActivity", "Instance", null);
        set("com.bellemex.freecar.splash.PrivacyUtil", "dialog", null);
        set("com.bellemex.freecar.splash.PrivacyUtil", "agreed", false);
        set("com.bellemex.freecar.uniplugin.app", "userloginState", "");
        set("com.bellemex.freecar.utils.UpdateUtils", "isInHostAppCheck", false);
        // blankj's Utils and SPUtils keep the application they first saw: they start again on the next one
        Field utilsApp = Utils.class.getDeclaredField("sApp");
        utilsApp.setAccessible(true);
        if (utilsApp.get(null) != null) {
            // unInit is called with the application Utils holds, and then sApp is cleared, so the
            // next Utils.init binds afresh to the new application.
            Method unInit = Class.forName("com.blankj.utilcode.util.UtilsBridge").getDeclaredMethod("unInit", Application.class);
            unInit.setAccessible(true);
            unInit.invoke(null, utilsApp.get(null));
            utilsApp.set(null, null);
        }
        Field spCache = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
        spCache.setAccessible(true);
        ((Map<?, ?>) spCache.get(null)).clear();
        for (String cached : new String[]{"accessToken", "userId", "imUserSign"}) {
            set("com.bellemex.freecar.uniplugin.util.MmkvHelper", cached, null);
        }
        // Only instance fields of the DCUniMPSDK singleton are reset: booleans to false and
        // everything else to null. A field of any other primitive type would make set throw,
        // because null can't be unboxed.
        for (Field field : DCUniMPSDK.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(DCUniMPSDK.getInstance(), field.getType() == boolean.class ? false : null);
            }
        }
    }

    /**
     * This handles static fields only, since the target is null. A missing or final field throws,
     * which fails the teardown.
     */
    private static void set(String className, String name, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Only fields declared on the owner's own class are visited, not inherited ones. Null values
     * fail instanceof and are left as they are.
     */
    private static void clearCollections(Object owner) throws Exception {
        for (Field field : owner.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            Object value = field.get(owner);
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (value instanceof List) {
                ((List<?>) value).clear();
            }
        }
    }

    /** Runs the main looper until the condition holds (background work such as HTTP calls posts back to it). */
    protected static void waitFor(java.util.function.BooleanSupplier condition) {
        // It runs at most 200 rounds of idling with a 25 ms sleep each, about 5 s, then idles once
        // more. It returns whether or not the condition held, so callers must check the condition
        // themselves, as Screens.await does.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Every text shown in the view tree, depth first. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. Buttons and other TextView subclasses are included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Runs the code and asserts that it exits the process (System.exit refused here). */
    public static void assertExits(Runnable code) {
        // The manager allows everything except exit, so System.exit throws SecurityException
        // instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            code.run();
            // fail throws AssertionError, which the SecurityException catch below does not
            // swallow.
            org.junit.Assert.fail("did not exit");
        } catch (SecurityException exited) {
        } finally {
            // The manager is removed in every case, so later code runs without it.
            System.setSecurityManager(null);
        }
    }

    protected static Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
