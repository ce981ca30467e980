/*
 * Holds process-wide plugin state: the Application captured at module init, the login-state string
 * FreeCarUniModule reads and writes, and the three state values it compares against.
 */
package com.bellemex.freecar.uniplugin;

import android.app.Application;
import android.content.Context;

import com.bellemex.freecar.uniplugin.basemodel.module.IModuleInit;

import io.dcloud.feature.sdk.Interface.IUniMP;

import java.io.File;
import java.util.HashMap;

public class app implements IModuleInit {
    /**
     * Created eagerly, so getInstance never reaches its throw branch.
     */
    private static final app instance = new app();
    private static Application application;
    Context context;
    public static final String loginSuccess = "login";
    public static final String logoutSuccess = "logout";
    public static final String resignSuccess = "resign";
    /**
     * Starts as "" (no login) and is changed directly by FreeCarUniModule.
     */
    public static  String userloginState = "";
    private static String appVersion = "";
    HashMap<String, IUniMP> modules = new HashMap<>();

    public static app getInstance() {
        if (instance != null) {
            return instance;
        } else throw new NullPointerException("please inherit BaseApplication or call setApplication.");
    }

    @Override
    public boolean onInitAhead(Application application) {
        // onInitAhead must run before getApp, getCacheDir or getExternalCacheDir, which read this
        // static field.
        this.context=application;
        app.application=application;
        return false;
    }

    @Override
    public boolean onInitLow(Application application) {
        return false;
    }

    public static Application getApp() {
        return application;
    }

    public String getAppVersion() {
        return appVersion;
    }
    public File getCacheDir() {
        return application.getCacheDir();
    }
    public File getExternalCacheDir() {
        return application.getExternalCacheDir();
    }

    /**
     * Fixed false; nothing here switches it.
     */
    public boolean isDebug() {
        return false;
    }
}
