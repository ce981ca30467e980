// Stand-in for the DCloud uni-app SDK's UniMPOpenConfiguration: how DCUniMPSDK.openUniMP opens a mini program -
// the page path, the launch arguments (given to the mini program's onLaunch; empty until callers put into it)
// and the splash class to play.
package io.dcloud.feature.unimp.config;

import org.json.JSONObject;

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;

public class UniMPOpenConfiguration {
    public String path;
    public JSONObject arguments = new JSONObject();
    public Class<? extends IDCUniMPAppSplashView> splashClass;
}
