/*
 * Holds the applist reply: the list of mini program versions and the app's own version entry.
 */
package com.bellemex.freecar.uniplugin.model.setting;

import com.bellemex.freecar.uniplugin.basemodel.event.VersionBean;

import java.util.ArrayList;

/**
 * Reply of wash/wget/applist: the mini programs and the app's own latest version.
 */
public class AppGlobalVersionBean {
    public ArrayList<UniAppVersionBean> appList;
    public VersionBean app_version;
}
