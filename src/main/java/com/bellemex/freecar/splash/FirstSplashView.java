/*
 * Supplies the splash view that the uni mini-program SDK shows while it opens an app. When the SDK
 * closes it, the view is removed and the home and welcome activities still held in their static
 * Instance fields are finished. getSplashView must run before onCloseSplash, because the inflated
 * view is kept in splashView so that it can be removed.
 */
package com.bellemex.freecar.splash;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kongzue.dialogx.dialogs.WaitDialog;
import com.bellemex.freecar.R;
import com.bellemex.freecar.home.HomeActivity;
import com.bellemex.freecar.welcome.WelcomeActivity;

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;

public class FirstSplashView implements IDCUniMPAppSplashView {
    View splashView;

    @Override
    public View getSplashView(Context context, String appid, String appName, String appIcon) {
        splashView = LayoutInflater.from(context).inflate(R.layout.activity_firstsplash, null);
        ImageView logo = splashView.findViewById(R.id.launch_logo);
        logo.setImageResource(R.mipmap.guide_third);
        ImageView title = splashView.findViewById(R.id.launch_logotitle);
        // The title is dimmed to 20% opacity, and a WaitDialog is shown on top until onCloseSplash
        // dismisses it.
        title.setAlpha(0.2f);
        WaitDialog.show(0.1f);
        return splashView;
    }

    @Override
    public void onCloseSplash(ViewGroup parent) {
        if (parent != null) {
            parent.removeView(splashView);
        }
        WaitDialog.dismiss();

        // Each instance is finished and its static reference is cleared, so a later close finds
        // null and skips it.
        Activity homeActivity = HomeActivity.Instance;
        if(homeActivity!=null){
            homeActivity.finish();
            HomeActivity.Instance = null;
        }
        Activity welcomeActivity = WelcomeActivity.Instance;
        if(welcomeActivity!=null){
            welcomeActivity.finish();
            WelcomeActivity.Instance = null;
        }
    }

}
