/*
 * A vertical title bar inflated from view_common_head_title. Its status spacer is sized to the
 * status bar height when the view is built, and setTitle and setStatusViewColor change the title
 * text and the spacer colour.
 */
package com.bellemex.freecar.uniplugin.basemodel.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellemex.freecar.uniplugin.R;
import com.gyf.immersionbar.ImmersionBar;

/**
 * Title bar: a status bar spacer on top, then the back button and the centred title. Back
 * finishes the hosting Activity until a screen sets its own listener on getBackView().
 */
public class CommonHeadTitle extends LinearLayout {
    private final View statusView;
    private final TextView backView;
    private final TextView titleView;

    /**
     * This is the only constructor, so the view is created from XML layouts.
     */
    public CommonHeadTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_common_head_title, this, true);
        statusView = findViewById(R.id.v_head_status);
        backView = findViewById(R.id.tv_head_back);
        titleView = findViewById(R.id.tv_head_title);
        // The screens draw under the status bar (ImmersionBar), so the spacer takes its height.
        statusView.getLayoutParams().height = ImmersionBar.getStatusBarHeight(context);
        backView.setOnClickListener(v -> {
            // When getContext is a wrapper rather than the Activity itself, the default back
            // button does nothing.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setStatusViewColor(int color) {
        statusView.setBackgroundColor(color);
    }

    /**
     * Setting a click listener on this view replaces the default finish behaviour.
     */
    public View getBackView() {
        return backView;
    }
}
