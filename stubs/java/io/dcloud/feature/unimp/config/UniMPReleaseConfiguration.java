// Stand-in for the DCloud uni-app SDK's UniMPReleaseConfiguration: where the wgt (a uni-app zip) to release lies.
package io.dcloud.feature.unimp.config;

public class UniMPReleaseConfiguration {
    public String wgtPath;
}
