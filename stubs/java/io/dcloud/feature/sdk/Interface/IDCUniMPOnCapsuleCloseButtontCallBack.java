// Stand-in for the DCloud uni-app SDK's capsule close button callback (the SDK's own spelling kept): called with
// the mini program's appid when its capsule close button is pressed. DCUniMPSDK keeps the registered one.
package io.dcloud.feature.sdk.Interface;

public interface IDCUniMPOnCapsuleCloseButtontCallBack {
    void closeButtonClicked(String appid);
}
