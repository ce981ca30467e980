/*
 * Fills the home banner pages: for each BannerBean it loads the image with GlideUtil and sets the
 * title text.
 */
package com.bellemex.freecar.home;

import android.widget.ImageView;

import com.bellemex.freecar.R;
import com.bellemex.freecar.uniplugin.setting.net.BannerBean;
import com.bellemex.freecar.utils.GlideUtil;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

/**
 * Binds each BannerBean into item_home_banner: its image and its title.
 */
public class HomeBannerAdapter extends BaseBannerAdapter<BannerBean> {
    @Override
    protected void bindData(BaseViewHolder<BannerBean> holder, BannerBean data, int position, int pageSize) {
        ImageView imageView = holder.findViewById(R.id.iv_banner_img);
        // GlideUtil receives the target view, the banner's image_url and a default picture
        // resource.
        GlideUtil.getInstance().loadImage(imageView, data.image_url, R.mipmap.pic_default_doc);
        holder.setText(R.id.tv_banner_title, data.title);
    }

    @Override
    public int getLayoutId(int viewType) {
        // Every view type uses this one layout, so viewType is ignored.
        return R.layout.item_home_banner;
    }
}
