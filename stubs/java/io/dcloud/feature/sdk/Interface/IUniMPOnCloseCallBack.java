// Stand-in for the DCloud uni-app SDK's IUniMPOnCloseCallBack: called with the appid when a mini program closes.
package io.dcloud.feature.sdk.Interface;

public interface IUniMPOnCloseCallBack {
    void onClose(String appid);
}
