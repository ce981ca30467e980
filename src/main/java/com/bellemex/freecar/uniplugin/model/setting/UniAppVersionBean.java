/*
 * Holds one mini program's id, message, download address and version code, and compares that code
 * with a local one.
 */
package com.bellemex.freecar.uniplugin.model.setting;

import java.io.Serializable;

/**
 * One mini program entry of wash/wget/applist; travels in intents as the "UniAppBean" extra.
 */
public class UniAppVersionBean implements Serializable {
    public String appid;
    public String msg;
    public String download_url;
    public int versionCode;

    /**
     * 服务器版本比本地版本新时需要更新
     */
    public boolean isShowUpdate(int localVersion) {
        // Example: server 3 against local 2 gives true; 3 against 3 gives false.
        return versionCode > localVersion;
    }
}
