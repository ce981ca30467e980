/*
 * Opens one page: it reads title and url from its start intent, shows the title in CommonHeadTitle
 * over a white status bar with dark icons, and loads the url in a WebView with JavaScript enabled.
 */
package com.bellemex.freecar.uniplugin.basemodel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bellemex.freecar.uniplugin.R;
import com.bellemex.freecar.uniplugin.basemodel.view.CommonHeadTitle;
import com.gyf.immersionbar.ImmersionBar;

/**
 * Shows one web page (agreements, about, FAQ, home documents and banners) under a title bar.
 */
public class WebViewActivity extends AppCompatActivity {

    /**
     * No NEW_TASK flag is added, so callers start it from an Activity context, as HomeActivity
     * does.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // White with dark font keeps the status bar icons readable on the white title bar.
        ImmersionBar.with(this).statusBarColorInt(Color.WHITE).statusBarDarkFont(true).init();
        CommonHeadTitle titleView = findViewById(R.id.titleview);
        // The title bar's status spacer sits under the status bar, so it gets the same white to
        // look like one strip.
        titleView.setStatusViewColor(Color.WHITE);
        titleView.setTitle(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
