// Stand-in for the DCloud uni-app SDK's WeChat pay callback page (base of wxapi.WXPayEntryActivity). WeChat hands
// its payment answer to this page; there is no WeChat SDK here to hand it on to, so the page closes once created,
// as the real one does after handling the answer.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public abstract class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
