// Stand-in for the DCloud uni-app SDK's IDCUniMPPreInitCallback: told by DCUniMPSDK.initialize whether the init worked.
package io.dcloud.feature.sdk.Interface;

public interface IDCUniMPPreInitCallback {
    void onInitFinished(boolean isSuccess);
}
