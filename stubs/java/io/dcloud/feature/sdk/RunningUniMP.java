// Stand-in for the DCloud uni-app SDK's running mini program (the IUniMP that DCUniMPSDK.openUniMP returns):
// running until closeUniMP, which stops it and calls the SDK's registered close callback with the appid.
package io.dcloud.feature.sdk;

import io.dcloud.feature.sdk.Interface.IUniMP;

class RunningUniMP implements IUniMP {
    private final String appid;
    private boolean running = true;

    RunningUniMP(String appid) {
        this.appid = appid;
    }

    @Override
    public String getAppid() {
        return appid;
    }

    @Override
    public boolean isRuning() {
        return running;
    }

    @Override
    public boolean closeUniMP() {
        if (!running) {
            return false;
        }
        running = false;
        if (DCUniMPSDK.getInstance().getUniMPOnCloseCallBack() != null) {
            DCUniMPSDK.getInstance().getUniMPOnCloseCallBack().onClose(appid);
        }
        return true;
    }
}
