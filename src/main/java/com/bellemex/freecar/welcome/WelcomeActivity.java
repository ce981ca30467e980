/*
 * Shows a non-looping three-page image guide and reveals a start button only on the last page.
 * initView binds the views, configures the banner and registers a page callback that runs updateUI
 * on every page change. initData then builds the page list and passes it, with the adapter made in
 * initView, to the banner. The start button calls MmkvHelper.isFirst and opens HomeActivity with
 * the version bean read from the intent. permissionQuest asks for location and network
 * permissions, then stores a flag and launches the embedded app whatever the result.
 */
package com.bellemex.freecar.welcome;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.bellemex.freecar.R;
import com.bellemex.freecar.application.BaseApplication;
import com.bellemex.freecar.home.HomeActivity;
import com.bellemex.freecar.uniplugin.basemodel.activity.LBaseActivity;
import com.bellemex.freecar.uniplugin.model.setting.UniAppVersionBean;
import com.bellemex.freecar.uniplugin.setting.MineViewModel;
import com.bellemex.freecar.uniplugin.util.MmkvHelper;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.utils.BannerUtils;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends LBaseActivity<MineViewModel> {
    private BannerViewPager<CustomBean> mViewPager;
    private List<CustomBean> mDataGuideTitleList;
    private WelcomeAdapter mAdapter;
    private TextView tvDescribe, btn_start;
    /**
     * 当前的页面的实例化对象
     */
    public static WelcomeActivity Instance = null;
    /**
     * Read from the "UniAppBean" intent extra in initView and forwarded unchanged to HomeActivity
     * and openAppFirst; null when the extra is absent.
     */
    private UniAppVersionBean mDataUpdateBean = null;


    private void permissionQuest() {
        String[] permissionArray;
        // Both branches request the same three permissions; only their order differs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionArray = new String[]{Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        } else {
            permissionArray = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_NETWORK_STATE
            };
        }
        PermissionX.init(this)
                .permissions(permissionArray)
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(@NonNull ExplainScope explainScope, @NonNull List<String> deniedList) {
                        explainScope.showRequestReasonDialog(deniedList, "无法车管家需要以下权限以便于进行订单的推送", "OK", "Cancel");
                    }
                }).explainReasonBeforeRequest()
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        // A denial only adds a notice dialog; the flag write and app launch run
                        // after its OK button, matching the all-granted branch.
                        if (deniedList.size() > 0) {
                            MessageDialog.show("提示", "您拒绝了无法车管家的存储,网络或电池状态权限，很抱歉无法在后续使用中为您提供更好的服务", "我知道了")
                                    .setOkButton((baseDialog, v) -> {
                                        MmkvHelper.getInstance().getMmkv().encode("login_permission", true);
                                        BaseApplication.getInstance().openAppFirst("__UNI__0000000", false, mDataUpdateBean);
                                        return false;
                                    });
                        } else {
                            MmkvHelper.getInstance().getMmkv().encode("login_permission", true);
                            BaseApplication.getInstance().openAppFirst("__UNI__0000000", false, mDataUpdateBean);
                        }
                    }
                });
    }

    private void updateUI(int position) {

        // The text is the same on every page; only the animation replays on each page change.
        tvDescribe.setText("在这里\n你可以听到周围人的心声");
        // The text slides from 120 px left of its place to 0 while fading in, both over 1300 ms,
        // because the two animators run together.
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(tvDescribe, "translationX", -120, 0);
        translationAnim.setDuration(1300);
        translationAnim.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(tvDescribe, "alpha", 0f, 1f);
        alphaAnim.setDuration(1300);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationAnim, alphaAnim);
        animatorSet.start();

        // With three pages the last index is 2, so the button appears and fades in when page 2 is
        // selected while hidden; any other position hides it, so paging back removes it.
        if (position == mViewPager.getData().size() - 1 && btn_start.getVisibility() == View.GONE) {
            btn_start.setVisibility(View.VISIBLE);
            ObjectAnimator btnAlphaAnim = ObjectAnimator.ofFloat(btn_start, "alpha", 0f, 1f);
            btnAlphaAnim.setDuration(1300);
            btnAlphaAnim.start();
        } else {
            btn_start.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // The list is only created when absent; each call of this method appends three more pages.
        if (mDataGuideTitleList == null) {
            mDataGuideTitleList = new ArrayList<>();
        }
        // Only the image varies per page; title and content are empty strings, so the adapter
        // binds blank text, and imgUrl is never set.
        CustomBean customBean = new CustomBean();
        customBean.imageRes = R.mipmap.guide_first;
        customBean.imageDescription = "";
        customBean.title = "";
        customBean.content = "";
        mDataGuideTitleList.add(customBean);
        customBean = new CustomBean();
        customBean.imageRes = R.mipmap.guide_second;
        customBean.title = "";
        customBean.content = "";
        mDataGuideTitleList.add(customBean);
        customBean = new CustomBean();
        customBean.imageRes = R.mipmap.guide_third;
        customBean.title = "";
        customBean.content = "";
        mDataGuideTitleList.add(customBean);
        // The adapter is attached before create hands the list to the banner.
        mViewPager.setAdapter(mAdapter);
        mViewPager.create(mDataGuideTitleList);
    }

    @Override
    protected void initView() {
        super.initView();
        // Published for outside access and cleared again in onDestroy.
        Instance = this;
        mDataUpdateBean = (UniAppVersionBean) getIntent().getSerializableExtra("UniAppBean");
        tvDescribe = findViewById(R.id.tv_describe);
        btn_start = findViewById(R.id.btn_start);
        mViewPager = findViewById(R.id.viewpager);
        // Looping is off so selected positions run directly from 0 to the last index, which
        // updateUI relies on to detect the last page.
        mViewPager.setCanLoop(false);
        mViewPager.setIndicatorSliderGap(5);
        mViewPager.setIndicatorGravity(0);
        mViewPager.setIndicatorSlideMode(2);
        mViewPager.setIndicatorSliderRadius(5, 8);
        // The indicator slider width is 15 dp converted to pixels for the current screen density.
        mViewPager.setIndicatorSliderWidth(SizeUtils.dp2px(15));
        mViewPager.setIndicatorStyle(2);
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                BannerUtils.log("position:" + position);
                // Every selection, including the first page, drives the description animation and
                // the start button state.
                updateUI(position);
            }
        });
        /**
         * 设置 indicator 滑块颜色
         */
        mViewPager.setIndicatorSliderColor(ColorUtils.getColor(R.color.guide_dot_normal), ColorUtils.getColor(R.color.guide_dot_sel));
        // Created here but only attached to the banner in initData.
        mAdapter = new WelcomeAdapter();
        mAdapter.setOnSubViewClickListener((view, position) -> {

        });
        // The click listener is set on the same view already held in btn_start.
        findViewById(R.id.btn_start).setOnClickListener(v -> {
            MmkvHelper.getInstance().isFirst();
            // The bean passed on may be null when the launching intent had no extra.
            HomeActivity.start(WelcomeActivity.this, mDataUpdateBean);

        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the static reference if it still points at this instance, so a newer
        // activity set in initView is not wiped by an older one being destroyed.
        if (Instance == this) {
            Instance = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the user on the guide; every other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
