// Stand-in for the Weex engine of the DCloud uni-app SDK: keeps the native modules registered by name, and
// makes one on an SDK instance the way the mini program's runtime does when it first calls the module.
package com.taobao.weex;

import com.taobao.weex.common.WXException;

import java.util.HashMap;
import java.util.Map;

import io.dcloud.feature.uniapp.common.UniModule;

public class WXSDKEngine {
    private static final Map<String, Class<? extends UniModule>> modules = new HashMap<>();

    public static boolean registerModule(String moduleName, Class<? extends UniModule> moduleClass) throws WXException {
        if (moduleName == null || moduleName.isEmpty() || moduleClass == null) {
            throw new WXException("invalid module registration: " + moduleName);
        }
        modules.put(moduleName, moduleClass);
        return true;
    }

    public static Class<? extends UniModule> getModuleClass(String moduleName) {
        return modules.get(moduleName);
    }

    public static UniModule createModule(String moduleName, WXSDKInstance instance) throws Exception {
        Class<? extends UniModule> moduleClass = modules.get(moduleName);
        if (moduleClass == null) {
            throw new WXException("module not registered: " + moduleName);
        }
        UniModule module = moduleClass.getDeclaredConstructor().newInstance();
        module.mUniSDKInstance = instance;
        return module;
    }
}
