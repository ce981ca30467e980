/*
 * Plain splash for the uni mini-program SDK: it inflates activity_splash, keeps the view in
 * splashView and removes it from the given parent on close.
 */
package com.bellemex.freecar.splash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellemex.freecar.R;

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;

public class MySplashView implements IDCUniMPAppSplashView {
    View splashView;
    @Override
    public View getSplashView(Context context, String appid, String appName, String appIcon) {
        splashView = LayoutInflater.from(context).inflate(R.layout.activity_splash,null);
        return splashView;
    }

    @Override
    public void onCloseSplash(ViewGroup parent) {
        // A null parent is skipped. Removal relies on getSplashView having stored the view first.
        if (parent != null) {
            parent.removeView(splashView);
        }
    }
}
