/*
 * Takes all behaviour from the DCloud Weixin OAuth callback base; onCreate only calls the
 * superclass.
 */
package com.bellemex.freecar.wxapi;

import android.os.Bundle;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
