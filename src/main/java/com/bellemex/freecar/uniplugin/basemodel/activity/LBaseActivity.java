/*
 * Gives every screen its layout, its view model and an ImmersionBar, all ready before the initView
 * and initData hooks run.
 */
package com.bellemex.freecar.uniplugin.basemodel.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.bellemex.freecar.uniplugin.basemodel.viewmodel.BaseViewModel;
import com.gyf.immersionbar.ImmersionBar;

import java.lang.reflect.ParameterizedType;

/**
 * Base screen: sets the layout of getLayoutId, makes mViewModel from the type argument VM, then
 * runs initImmersionBar, initView and initData in that order.
 */
public abstract class LBaseActivity<VM extends BaseViewModel> extends AppCompatActivity {
    protected VM mViewModel;
    protected ImmersionBar mImmersionBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // The type argument of the direct subclass, e.g. MineViewModel for LBaseActivity<MineViewModel>.
        Class<VM> vmClass = (Class<VM>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // A provider scoped to this activity returns the same view model after a configuration
        // change. AndroidViewModelFactory builds it through a constructor taking the Application,
        // as BaseViewModel has.
        mViewModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(vmClass);
        // The bar is made before initImmersionBar runs, so subclasses only configure it there.
        mImmersionBar = ImmersionBar.with(this);
        initImmersionBar();
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    /**
     * 状态栏设置，子类用 mImmersionBar 设置后调用 init()
     */
    protected void initImmersionBar() {
    }

    protected void initView() {
    }

    protected void initData() {
    }
}
