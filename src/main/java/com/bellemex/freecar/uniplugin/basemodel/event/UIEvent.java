/*
 * Carries one notification for the local event bus. It holds an integer command, compared against
 * EVENT_CMD_NEW_ORDER or EVENT_CMD_NEW_VERSION, plus whichever payload the chosen constructor
 * sets: an order message with pushed JSON, a VersionBean, or a push-open flag. Fields that a
 * constructor does not set stay null or false.
 */
package com.bellemex.freecar.uniplugin.basemodel.event;

import org.json.JSONObject;

/**
 * local event bus
 */
public class UIEvent {
    public static final int EVENT_CMD_NEW_ORDER = 101;//来单
    public static final int EVENT_CMD_NEW_VERSION = 102;//新版本通知
    private int eventCmd;//标记判断类型是来单 还是APP版本更新
    public String message = null; // 正常订单：orderId
    public String cmd = null;
    public JSONObject response = null;//订单内容，推送过来的JSON
    public String msgfrom = null;
    public VersionBean versionBean;//版本信息
    public boolean isPushOpen;//web 推送通知是否已开启

    public UIEvent(int eventCmd, String message, String cmd, JSONObject response, String msgfrom) {
        this.eventCmd = eventCmd;
        // new String throws NullPointerException on null, so message, cmd and msgfrom must be
        // non-null here, while response may be null.
        this.message = new String(message);
        this.cmd = new String(cmd);
        this.response = response;
        this.msgfrom = new String(msgfrom);
    }

    /**
     * AppVersion 信息bean类（包含版本名字，版本号，更新信息等等）
     *
     * @param versionBean
     */
    public UIEvent(int eventCmd, VersionBean versionBean) {
        this.eventCmd = eventCmd;
        this.versionBean = versionBean;
    }

    public UIEvent(int eventCmd, boolean isPushOpen) {
        this.eventCmd = eventCmd;
        this.isPushOpen = isPushOpen;
    }

    public UIEvent(int eventCmd, String message) {
        this.eventCmd = eventCmd;
        // Unlike the five-argument constructor, message is stored as given and may be null.
        this.message = message;
    }

    public int getEVENT_CMD() {
        return this.eventCmd;
    }

    public void setEVENT_CMD(int eventCmd) {
        this.eventCmd = eventCmd;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCmd() {
        return this.cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public JSONObject getResponse() {
        return this.response;
    }

    public void setResponse(JSONObject response) {
        this.response = response;
    }
}
