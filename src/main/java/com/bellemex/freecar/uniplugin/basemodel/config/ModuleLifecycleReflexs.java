/*
 * Lists the class names ModuleLifecycleConfig loads and initializes, in array order.
 */
package com.bellemex.freecar.uniplugin.basemodel.config;

public class ModuleLifecycleReflexs {

    /**
     * 组建名称
     */
    public static String[] initModuleNames = {
            "com.bellemex.freecar.uniplugin.app"
    };
}
