/*
 * A feedback screen with two paths. In the first, initView wires the submit button to
 * submitFeedback, which checks the text, shows a wait dialog and asks MineViewModel.feedback to
 * send it. initData observes FeedbackLiveData, and onFeedbackResult closes that dialog and
 * confirms. In the second, the phone button opens a confirm dialog, requests CALL_PHONE through
 * PermissionX and places the call through callbyPhoneNumber only after a full grant.
 */
package com.bellemex.freecar.uniplugin.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.bellemex.freecar.uniplugin.R;
import com.bellemex.freecar.uniplugin.basemodel.activity.LBaseActivity;
import com.bellemex.freecar.uniplugin.basemodel.view.CommonHeadTitle;
import com.bellemex.freecar.uniplugin.network.bean.BaseWyResponse;
import com.bellemex.freecar.uniplugin.util.MmkvHelper;

import java.util.List;

public class FeedbackActivity extends LBaseActivity<MineViewModel> {

    private EditText feedbackContent;

    /**
     * Adds NEW_TASK so a caller without an Activity context can launch the screen, and SINGLE_TOP
     * so a copy already on top is reused instead of stacked; start, by contrast, launches with no
     * flags.
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The permission request starts only from the OK button, and the call is placed only when the
     * request reports every permission granted.
     */
    private void showCallPermissionDialog() {
        //确认后申请拨打电话权限并拨打客服电话
        MessageDialog.show(R.string.tips,
                R.string.feedback_phone_tips,
                R.string.sure,
                R.string.cancel)
                .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                    @Override
                    public boolean onClick(MessageDialog baseDialog, View v) {
                        PermissionX.init(FeedbackActivity.this)
                                .permissions(Manifest.permission.CALL_PHONE)
                                .onExplainRequestReason(new ExplainReasonCallback() {
                                    @Override
                                    public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList) {
                                        // PermissionX calls this for permissions that were denied
                                        // but may still be asked again; the rationale dialog says
                                        // the user denied them, with buttons to continue
                                        // requesting or cancel.
                                        scope.showRequestReasonDialog(deniedList, "你拒绝了这些权限", "继续申请", "取消");
                                    }
                                })
                                .request(new RequestCallback() {
                                    @Override
                                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                        // Any denial ends the flow quietly; nothing tells the user
                                        // the call was skipped.
                                        if (allGranted) {
                                            callbyPhoneNumber("4000-000-000");
                                        }
                                    }
                                });
                        return false;
                    }
                });
    }



    /**
     * 已有拨打电话权限时拨打指定号码
     */
    public void callbyPhoneNumber(String phoneNumber) {
        // Checks the grant again, so calling this directly without CALL_PHONE does nothing instead
        // of starting the call intent.
        int checkpermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (checkpermission == PackageManager.PERMISSION_GRANTED) {
            Intent phoneIntent = IntentUtils.getCallIntent(phoneNumber);
            startActivity(phoneIntent);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initData() {
        super.initData();
        // Only successful submissions arrive here, because MineViewModel.feedback posts to
        // FeedbackLiveData on success and handles errors itself by toasting and dismissing the
        // wait dialog.
        mViewModel.FeedbackLiveData.observe(this, baseWyResponse -> {
            onFeedbackResult(baseWyResponse);
        });
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // The status bar uses the same color resource as the title view background, with dark
        // status bar icons.
        mImmersionBar.statusBarColorInt(getResources().getColor(R.color.c_f6f6f6))
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    protected void initView() {
        super.initView();
        feedbackContent = findViewById(R.id.et_feedback_content);
        findViewById(R.id.ib_feedback).setOnClickListener(
                v -> submitFeedback(v)
        );
        findViewById(R.id.ib_feedback_phone).setOnClickListener(
                v -> showCallPermissionDialog()
        );

        CommonHeadTitle titleview = findViewById(R.id.titleview);
        titleview.setTitle("意见反馈");
        titleview.setBackgroundColor(ColorUtils.getColor(R.color.c_f6f6f6));
        titleview.getBackView().setOnClickListener(v -> {
            onBackClick(v);
        });
    }



    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    private void onBackClick(View view) {
        finish();
    }


    private void submitFeedback(View view) {
        // Checks the trimmed text but sends it untrimmed: "   " stops here with a toast and no
        // request, while "  hi " is sent as "  hi ".
        if (feedbackContent.getText().toString().trim().length() <= 0) {
            ToastUtils.showShort("内容为空！请您检查填写的内容");
            return;
        }
        // This dialog is dismissed by onFeedbackResult on success or by the view model's error
        // callback on failure.
        WaitDialog.show(R.string.loading_text, 0.1f);
        mViewModel.feedback(MmkvHelper.getAccessToken(),2,  feedbackContent.getText().toString());
    }

    /**
     * Ignores the response body; any value arriving on FeedbackLiveData counts as success.
     */
    private static void onFeedbackResult(BaseWyResponse baseWyResponse) {
        WaitDialog.dismiss();
        ToastUtils.showShort("提交成功！我们将会尽快与您联系");
    }
}
