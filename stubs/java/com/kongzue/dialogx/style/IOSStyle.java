// Stand-in for DialogX's iOS style (com.kongzue.dialogx.style:DialogXIOSStyle, not on Maven Central):
// com.kongzue.dialogx.style.IOSStyle, a DialogXStyle that hands every setting on to DialogX's served MaterialStyle.
package com.kongzue.dialogx.style;

import com.kongzue.dialogx.interfaces.DialogXStyle;

public class IOSStyle extends DialogXStyle {
    /**
     * Dialogs therefore get Material layouts and animations, unlike DialogX's iOS style, which
     * brings its own iOS-look layouts.
     */
    private final MaterialStyle style = new MaterialStyle();

    @Override
    public int layout(boolean light) {
        return style.layout(light);
    }

    @Override
    public int enterAnimResId() {
        return style.enterAnimResId();
    }

    @Override
    public int exitAnimResId() {
        return style.exitAnimResId();
    }

    @Override
    public int[] verticalButtonOrder() {
        return style.verticalButtonOrder();
    }

    @Override
    public int[] horizontalButtonOrder() {
        return style.horizontalButtonOrder();
    }

    @Override
    public int splitWidthPx() {
        return style.splitWidthPx();
    }

    @Override
    public int splitColorRes(boolean light) {
        return style.splitColorRes(light);
    }

    @Override
    public BlurBackgroundSetting messageDialogBlurSettings() {
        return style.messageDialogBlurSettings();
    }

    @Override
    public HorizontalButtonRes overrideHorizontalButtonRes() {
        return style.overrideHorizontalButtonRes();
    }

    @Override
    public VerticalButtonRes overrideVerticalButtonRes() {
        return style.overrideVerticalButtonRes();
    }

    @Override
    public WaitTipRes overrideWaitTipRes() {
        return style.overrideWaitTipRes();
    }

    @Override
    public BottomDialogRes overrideBottomDialogRes() {
        return style.overrideBottomDialogRes();
    }

    @Override
    public PopTipSettings popTipSettings() {
        return style.popTipSettings();
    }

    @Override
    public PopNotificationSettings popNotificationSettings() {
        return style.popNotificationSettings();
    }

    @Override
    public PopMenuSettings popMenuSettings() {
        return style.popMenuSettings();
    }
}
