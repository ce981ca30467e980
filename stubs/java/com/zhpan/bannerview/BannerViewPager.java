// Stand-in for BannerViewPager (com.github.zhpanvip:bannerviewpager, not on Maven Central): com.zhpan.bannerview.BannerViewPager,
// a RelativeLayout holding a ViewPager2 that pages the adapter's data (looping by default, no auto play), with a dot
// indicator drawn from the indicator settings. Only the members the app calls.
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPager<T> extends RelativeLayout {

    public interface OnPageClickListener {
        void onPageClick(View clickedView, int position);
    }

    private final ViewPager2 mViewPager;
    private final IndicatorView mIndicatorView;
    private final List<ViewPager2.OnPageChangeCallback> mPageChangeCallbacks = new ArrayList<>();
    private BaseBannerAdapter<T> mBannerPagerAdapter;
    private OnPageClickListener mOnPageClickListener;
    private boolean isCanLoop = true;

    public BannerViewPager(Context context, AttributeSet attrs) {
        // The attrs go only to RelativeLayout: the library's own bvp_ XML attributes (looping,
        // indicator style and the like) are not read in this stub, so only the setters below
        // change these settings.
        super(context, attrs);
        mViewPager = new ViewPager2(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorView = new IndicatorView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = (int) (10 * getResources().getDisplayMetrics().density);
        addView(mIndicatorView, lp);
        // Positions of the looping adapter are turned into data indexes before anyone hears of them.
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int realPosition = mBannerPagerAdapter.getRealPosition(position);
                mIndicatorView.onPageScrolled(realPosition, positionOffset);
                for (ViewPager2.OnPageChangeCallback callback : mPageChangeCallbacks) {
                    callback.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int realPosition = mBannerPagerAdapter.getRealPosition(position);
                mIndicatorView.onPageScrolled(realPosition, 0);
                for (ViewPager2.OnPageChangeCallback callback : mPageChangeCallbacks) {
                    callback.onPageSelected(realPosition);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (ViewPager2.OnPageChangeCallback callback : mPageChangeCallbacks) {
                    callback.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        mBannerPagerAdapter = adapter;
        adapter.setPageClickListener(mOnPageClickListener);
        return this;
    }

    /**
     * Pages the list with the adapter given before.
     */
    public void create(List<T> data) {
        setupData(data);
    }

    public void refreshData(List<? extends T> list) {
        setupData(list);
    }

    private void setupData(List<? extends T> list) {
        mBannerPagerAdapter.setData(list, isCanLoop);
        if (mViewPager.getAdapter() != mBannerPagerAdapter) {
            mViewPager.setAdapter(mBannerPagerAdapter);
        } else {
            mBannerPagerAdapter.notifyDataSetChanged();
        }
        mIndicatorView.setPageSize(list.size());
        // A looping pager starts in the middle of its range, on the first item of the data.
        int count = mBannerPagerAdapter.getItemCount();
        mViewPager.setCurrentItem(count > list.size() ? count / 2 - (count / 2) % list.size() : 0, false);
    }

    public List<T> getData() {
        return mBannerPagerAdapter.getData();
    }

    /**
     * The index of the shown item in the data.
     */
    public int getCurrentItem() {
        return mBannerPagerAdapter.getRealPosition(mViewPager.getCurrentItem());
    }

    public BannerViewPager<T> setCanLoop(boolean canLoop) {
        isCanLoop = canLoop;
        return this;
    }

    public BannerViewPager<T> registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback onPageChangeCallback) {
        mPageChangeCallbacks.add(onPageChangeCallback);
        return this;
    }

    public BannerViewPager<T> setOnPageClickListener(OnPageClickListener onPageClickListener) {
        mOnPageClickListener = onPageClickListener;
        if (mBannerPagerAdapter != null) {
            mBannerPagerAdapter.setPageClickListener(onPageClickListener);
        }
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderGap(int indicatorGap) {
        mIndicatorView.gap = indicatorGap;
        return this;
    }

    /**
     * IndicatorGravity: CENTER 0, START 2, END 4.
     */
    public BannerViewPager<T> setIndicatorGravity(int gravity) {
        mIndicatorView.gravity = gravity;
        return this;
    }

    /**
     * IndicatorSlideMode: NORMAL 0 jumps, SMOOTH 2 slides the checked slider with the page.
     */
    public BannerViewPager<T> setIndicatorSlideMode(int slideMode) {
        mIndicatorView.slideMode = slideMode;
        return this;
    }

    /**
     * As in the library, the radii set the slider widths (diameters); a later setIndicatorSliderWidth replaces them.
     */
    public BannerViewPager<T> setIndicatorSliderRadius(int normalRadius, int checkedRadius) {
        mIndicatorView.normalWidth = normalRadius * 2;
        mIndicatorView.checkedWidth = checkedRadius * 2;
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderWidth(int indicatorWidth) {
        mIndicatorView.normalWidth = indicatorWidth;
        mIndicatorView.checkedWidth = indicatorWidth;
        return this;
    }

    /**
     * IndicatorStyle: CIRCLE 0, DASH 2 (bars half as high as wide), ROUND_RECT 4 (the same, rounded).
     */
    public BannerViewPager<T> setIndicatorStyle(int indicatorStyle) {
        mIndicatorView.style = indicatorStyle;
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderColor(int normalColor, int checkedColor) {
        mIndicatorView.normalColor = normalColor;
        mIndicatorView.checkedColor = checkedColor;
        return this;
    }

    /**
     * One slider a page, the checked one in its own width and colour; hidden for a single page.
     */
    private static class IndicatorView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int normalWidth, checkedWidth, gap, gravity, slideMode, style;
        int normalColor = 0x88FFFFFF, checkedColor = 0xFFFFFFFF;
        private int pageSize, currentPosition;
        private float offset;

        IndicatorView(Context context) {
            super(context);
            normalWidth = checkedWidth = gap = (int) (8 * getResources().getDisplayMetrics().density);
        }

        void setPageSize(int pageSize) {
            this.pageSize = pageSize;
            requestLayout();
            invalidate();
        }

        void onPageScrolled(int position, float positionOffset) {
            currentPosition = position;
            // Only SMOOTH (2) moves the checked slider along with the page; every other mode,
            // including the library's WORM and SCALE modes, jumps as NORMAL does in this stub.
            offset = slideMode == 2 && position < pageSize - 1 ? positionOffset : 0;
            invalidate();
        }

        private int sliderHeight() {
            return style == 0 ? Math.max(normalWidth, checkedWidth) : Math.max(normalWidth, checkedWidth) / 2;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), sliderHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (pageSize <= 1) {
                return;
            }
            int slot = Math.max(normalWidth, checkedWidth);
            int total = pageSize * slot + (pageSize - 1) * gap;
            float left = gravity == 2 ? 0 : gravity == 4 ? getWidth() - total : (getWidth() - total) / 2f;
            for (int i = 0; i < pageSize; i++) {
                drawSlider(canvas, left + i * (slot + gap) + slot / 2f, normalWidth, normalColor);
            }
            drawSlider(canvas, left + (currentPosition + offset) * (slot + gap) + slot / 2f, checkedWidth, checkedColor);
        }

        private void drawSlider(Canvas canvas, float centerX, int width, int color) {
            paint.setColor(color);
            float cy = getHeight() / 2f;
            if (style == 0) {
                canvas.drawCircle(centerX, cy, width / 2f, paint);
            } else {
                float h = sliderHeight();
                float corner = style == 4 ? h / 2 : 0;
                canvas.drawRoundRect(centerX - width / 2f, cy - h / 2, centerX + width / 2f, cy + h / 2, corner, corner, paint);
            }
        }
    }
}
