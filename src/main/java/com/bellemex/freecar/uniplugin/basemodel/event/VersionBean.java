package com.bellemex.freecar.uniplugin.basemodel.event;

/**
 * 版本信息实体类
 */
public class VersionBean {

    public String msg;//消息标题
    public String version;//版本
    public String url;//下载地址
    public String name;//AppVersionName
    public int update;//是否需要升级：大于 0 时需要升级
    public int code;//AppVersionCode
    public int force_update;

    /**
     * 0：不需要升级
     *
     * @return
     */
    public boolean isShowUpdate() {
        // For example, update 1 gives true, while 0 or any negative value gives false.
        return update > 0 ? true : false;
    }

    /**
     * 判断版本号是否可升级
     *
     * @param appVersionCode
     * @return
     */
    public boolean isUpdateForAppClient(int appVersionCode) {
        // Both conditions must hold. For example, code 12 against 11 with update 1 gives true, and
        // code 12 against 12 gives false. force_update is not consulted.
        return code > appVersionCode && update > 0 ? true : false;
    }
}
