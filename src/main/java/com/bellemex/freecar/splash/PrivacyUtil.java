/*
 * Shows the consent dialog with two tappable agreement links and reports the user's choice to a
 * caller's listener. showPrivacy builds the text, creates the dialog through getCenterDialog and
 * wires up the checkbox, its label and the two buttons. The button handlers send a DialogInterface
 * button code and then close the dialog. The dialog and the checkbox state live in static fields,
 * so every caller shares them and they persist across showings for the life of the process.
 */
package com.bellemex.freecar.splash;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.StringUtils;
import com.bellemex.freecar.R;
import com.bellemex.freecar.uniplugin.basemodel.activity.WebViewActivity;

public class PrivacyUtil {
    /**
     * Holds the dialog currently shown by showPrivacy. showPrivacy sets it and the button handlers
     * clear it.
     */
    private static Dialog dialog;
    /**
     * Survives dismissal, so reopening the dialog redraws the checkbox from this value.
     */
    private static boolean agreed = false;//true为已勾选同意服务协议复选框

    /**
     * Tapping the box flips the flag and swaps the image to match. toggleAgreeText does the same
     * for taps on the label, so either tap toggles the same state.
     */
    private static void toggleAgreeBox(ImageView imageView, View view) {
        agreed = !agreed;
        if (agreed) {
            imageView.setBackgroundResource(R.mipmap.icon_radio_agree);
        } else {
            imageView.setBackgroundResource(R.mipmap.icon_radio_unagree);
        }
    }

    private static void toggleAgreeText(ImageView imageView, View view) {
        agreed = !agreed;
        if (agreed) {
            imageView.setBackgroundResource(R.mipmap.icon_radio_agree);
        } else {
            imageView.setBackgroundResource(R.mipmap.icon_radio_unagree);
        }
    }

    /**
     * Reports DialogInterface.BUTTON_POSITIVE with a null dialog, so listeners must not use the
     * dialog argument.
     */
    private static void onAgreeClick(DialogInterface.OnClickListener onClickListener, View view) {
        if (onClickListener != null) {
            onClickListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
        }
        // The listener runs before dismissal, so any work it starts begins while the dialog is
        // still showing. The reference is then cleared, so a later hidenDialog call does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Dismisses the dialog but keeps the static reference, unlike the button handlers.
     */
    public static void hidenDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Reports DialogInterface.BUTTON_NEUTRAL with a null dialog, then clears the reference as on
     * agree.
     */
    private static void onDisagreeClick(DialogInterface.OnClickListener onClickListener, View view) {
        if (onClickListener != null) {
            onClickListener.onClick(null, DialogInterface.BUTTON_NEUTRAL);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;

    }

    public static Dialog getCenterDialog(Context context, View contentView, boolean outsideCaneled) {
        Dialog dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.PopupAnimation);
        // Clearing these flags lets the dialog window take focus and receive input-method input.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(wl);
        // This setting is replaced just below by outsideCaneled, which also controls whether the
        // back key cancels. With false, the dialog stays open until code dismisses it.
        dialog.setCanceledOnTouchOutside(true);

        dialog.setCanceledOnTouchOutside(outsideCaneled);
        dialog.setCancelable(outsideCaneled);
        // The returned dialog is already showing.
        dialog.show();
        return dialog;

    }

    public static void showPrivacy(Context context, final DialogInterface.OnClickListener onClickListener) {
        String clauseText = "感谢您使用示例出行宝APP，在您使用本软件过程中，我们可能会对您的部分信息进行收集，使用和共享，请您仔细阅读《服务协议》与《隐私政策》，并确定完全了解我们对您个人信息，应用启动的处理规则。如您同意《服务协议》与《隐私政策》，请点击“同意”开始使用示例出行宝，我们会尽全力保护您的个人信息安全";
        final SpannableString spannableString = new SpannableString(clauseText);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF0000"));
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#FF0000"));

        // These offsets are character indices into clauseText. The ranges 54 to 60 and 61 to 67,
        // end index excluded, are colored here and made clickable below, so any edit to the text
        // must move these numbers with it.
        spannableString.setSpan(foregroundColorSpan, 54, 60, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(foregroundColorSpan2, 61, 67, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Each link opens WebViewActivity with a title string and a page address. The underline is
        // turned off, so the links show only by their color.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.start(context, StringUtils.getString(R.string.login_agreement_user_lic), "https://www.docs.example/xieyi/user_server.html");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 54, 60, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.start(context, StringUtils.getString(R.string.login_agreement_privace_lic), "https://www.docs.example/xieyi/user_yinsi.html");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 61, 67, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Passing false means neither an outside touch nor the back key closes the dialog, so only
        // the two buttons do. Assigning the field replaces any earlier dialog reference without
        // dismissing that dialog.
        View privacy = View.inflate(context, R.layout.dialog_pop_privacy, null);
        dialog = getCenterDialog(context, privacy, false);

        ImageView imageView = privacy.findViewById(R.id.qb_login_image_agree);
        TextView dialogcontent = privacy.findViewById(R.id.tv_content);
        TextView okBtn = privacy.findViewById(R.id.privacy_right_button);
        TextView cancelBtn = privacy.findViewById(R.id.privacy_left_button);
        dialogcontent.setText(spannableString);
        // Without LinkMovementMethod, taps on the ClickableSpan ranges would not reach their
        // onClick.
        dialogcontent.setMovementMethod(LinkMovementMethod.getInstance());
        // Restores the checkbox image from the flag left by an earlier showing.
        if (agreed) {
            imageView.setBackgroundResource(R.mipmap.icon_radio_agree);
        } else {
            imageView.setBackgroundResource(R.mipmap.icon_radio_unagree);
        }

        privacy.findViewById(R.id.qb_login_image_agree).setOnClickListener(view -> toggleAgreeBox(imageView, view));
        privacy.findViewById(R.id.qb_login_text_agreement).setOnClickListener(view -> toggleAgreeText(imageView, view));
        okBtn.setOnClickListener(view -> onAgreeClick(onClickListener, view));
        cancelBtn.setOnClickListener(view -> onDisagreeClick(onClickListener, view));
    }


}
