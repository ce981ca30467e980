/*
 * Binds each guide page to the item_welcome_view layout: the page's image resource goes to the
 * banner image and its title and content to two text views. It also stores a sub-view click
 * listener supplied by the caller.
 */
package com.bellemex.freecar.welcome;

import android.view.View;

import com.bellemex.freecar.R;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

public class WelcomeAdapter extends BaseBannerAdapter<CustomBean> {
    OnSubViewClickListener mOnSubViewClickListener;
    @Override
    protected void bindData(BaseViewHolder<CustomBean> holder, CustomBean data, int position, int pageSize) {
        // Only imageRes, title and content are bound; imgUrl and imageDescription are not shown.
        holder.setImageResource(R.id.banner_image, data.imageRes);
        holder.setText(R.id.guide_title, data.title);
        holder.setText(R.id.guide_content, data.content);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_welcome_view;
    }

    public void setOnSubViewClickListener(OnSubViewClickListener mOnSubViewClickListener) {
        this.mOnSubViewClickListener = mOnSubViewClickListener;
    }

    public interface OnSubViewClickListener {
        void onViewClick(View view, int p);
    }
}
