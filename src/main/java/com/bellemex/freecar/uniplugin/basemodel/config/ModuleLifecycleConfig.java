/*
 * Runs two initialization passes over the class names in ModuleLifecycleReflexs. Each pass loads
 * every name by reflection, creates an instance with its no-argument constructor, and calls
 * onInitAhead or onInitLow with the given application. The config itself is one lazily created
 * instance, reached through getInstance.
 */
package com.bellemex.freecar.uniplugin.basemodel.config;

import android.app.Application;

import androidx.annotation.Nullable;

import com.bellemex.freecar.uniplugin.basemodel.module.IModuleInit;

/**
 * 模块生命周期配置
 * 1.配置 initModuleNames ，将所有的需要初始化的组建放在这个数组里
 * 2.需要组建在 Application 生命周期初始化时机中，执行该组建的 onInitAhead()
 * 3.其他适合初始化的时机中，执行组建的 onInitLow()
 */

public class ModuleLifecycleConfig {


    /**
     * 提前初始化
     */
    public void initModuleAhead(@Nullable Application application) {

        for (String moduleImpl : ModuleLifecycleReflexs.initModuleNames) {
            try {
                Class<?> clazz = Class.forName(moduleImpl);
                // A fresh instance is made in each pass, so state a module sets in onInitAhead is
                // not seen by the object that later receives onInitLow.
                Object obj = clazz.newInstance();
                ((IModuleInit) obj).onInitAhead(application);
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                // Only these reflective failures are caught; each is printed and the loop
                // continues with the next name.
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化
     */
    public void initModuleLow(@Nullable Application application) {

        for (String moduleImpl : ModuleLifecycleReflexs.initModuleNames) {
            try {
                Class<?> clazz = Class.forName(moduleImpl);
                Object obj = clazz.newInstance();
                ((IModuleInit) obj).onInitLow(application);
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 懒漢单例模式：静态内部类
     */
    private static class InstanceHolder {
        private static ModuleLifecycleConfig instance = new ModuleLifecycleConfig();
    }

    public static ModuleLifecycleConfig getInstance() {
        return InstanceHolder.instance;
    }

    private ModuleLifecycleConfig() {
    }
}
