/*
 * Shows the home screen and opens the main mini program once, after both of its server requests
 * have answered. initView builds the banner pager and the document list, and it reads the update
 * bean from the intent. initData then observes the view model's two LiveData values and starts
 * both requests. Each observer sets its own loaded flag and calls openMiniProgram, so whichever
 * reply comes last triggers the launch. The static Instance points at the live screen, and only
 * the instance that set it clears it.
 */
package com.bellemex.freecar.home;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellemex.freecar.R;
import com.bellemex.freecar.application.BaseApplication;
import com.bellemex.freecar.uniplugin.basemodel.activity.LBaseActivity;
import com.bellemex.freecar.uniplugin.basemodel.activity.WebViewActivity;
import com.bellemex.freecar.uniplugin.model.setting.UniAppVersionBean;
import com.bellemex.freecar.uniplugin.setting.net.BannerBean;
import com.bellemex.freecar.uniplugin.setting.net.DocumentBean;
import com.zhpan.bannerview.BannerViewPager;

import java.util.ArrayList;

/**
 * Home screen: banners and documents from the server, each opening its page in WebViewActivity.
 * Once both have loaded it opens the main mini program; with an update bean that is the update
 * dialog (220), without one FirstSplashView, whose close finishes this screen.
 */
public class HomeActivity extends LBaseActivity<HomeViewModel> {
    /**
     * 当前的页面的实例化对象
     */
    public static HomeActivity Instance = null;
    /**
     * Read from the "UniAppBean" intent extra; null when there is no newer mini program.
     */
    private UniAppVersionBean mDataUpdateBean = null;
    private BannerViewPager<BannerBean> mBannerViewPager;
    private HomeNewsItemAdapter mDocAdapter;
    /**
     * The observers set docLoaded and bannerLoaded; appOpened keeps later emissions from opening
     * the mini program a second time.
     */
    private boolean docLoaded, bannerLoaded, appOpened;

    /**
     * NEW_TASK because UniAppReceiver starts it from a receiver's context.
     */
    public static void start(Context context, UniAppVersionBean bean) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("UniAppBean", bean);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initView() {
        super.initView();
        Instance = this;
        // This is null when the extra is absent, and openMiniProgram passes it on as it is.
        mDataUpdateBean = (UniAppVersionBean) getIntent().getSerializableExtra("UniAppBean");
        mBannerViewPager = findViewById(R.id.banner_home);
        mBannerViewPager.setAdapter(new HomeBannerAdapter());
        mBannerViewPager.setOnPageClickListener((clickedView, position) -> {
            // position indexes the list that initData handed to create, as the pager holds it now.
            BannerBean banner = mBannerViewPager.getData().get(position);
            WebViewActivity.start(HomeActivity.this, banner.title, banner.weburl);
        });
        RecyclerView recyclerView = findViewById(R.id.rv_home_doc);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mDocAdapter = new HomeNewsItemAdapter(new ArrayList<>());
        mDocAdapter.setOnItemClickListener((adapter, view, position) -> {
            DocumentBean doc = mDocAdapter.getItem(position);
            WebViewActivity.start(HomeActivity.this, doc.title, doc.url);
        });
        recyclerView.setAdapter(mDocAdapter);
    }

    @Override
    protected void initData() {
        super.initData();
        // observe(this) ties the observer to this screen's lifecycle, so it stops delivering once
        // the screen is destroyed.
        mViewModel.mDocLiveData.observe(this, docs -> {
            mDocAdapter.setList(docs);
            docLoaded = true;
            openMiniProgram();
        });
        // The banner value may be null (see HomeViewModel.getBannnerList).
        mViewModel.BannerMutableLiveData.observe(this, banners -> {
            if (banners != null && banners.list != null && banners.list.data != null) {
                mBannerViewPager.create(banners.list.data);
            }
            // The flag is set even when the banner data is missing, so an empty or null banner
            // reply still lets the mini program open.
            bannerLoaded = true;
            openMiniProgram();
        });
        mViewModel.getBannnerList("1");
        mViewModel.getDoc();
    }

    /**
     * Runs once, after documents and banners have both arrived.
     */
    private void openMiniProgram() {
        // Example: the docs arrive first, giving docLoaded true and bannerLoaded false, so nothing
        // happens. The banners arrive next, both flags are true and appOpened is false, so it
        // opens and sets appOpened. A later document update finds appOpened true and does nothing.
        if (docLoaded && bannerLoaded && !appOpened) {
            appOpened = true;
            BaseApplication.getInstance().openAppFirst("__UNI__AF84BE1", true, mDataUpdateBean);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer HomeActivity may already have replaced Instance; this check keeps that newer
        // reference instead of clearing it.
        if (Instance == this) {
            Instance = null;
        }
    }
}
