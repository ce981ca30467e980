// Stand-in for the DCloud uni-app SDK's IOnUniMPEventCallBack: receives the events a mini program sends to the
// host; the host answers through the DCUniMPJSCallback. DCUniMPSDK keeps the registered one.
package io.dcloud.feature.sdk.Interface;

import io.dcloud.feature.unimp.DCUniMPJSCallback;

public interface IOnUniMPEventCallBack {
    void onUniMPEventReceive(String appid, String event, Object data, DCUniMPJSCallback callback);
}
