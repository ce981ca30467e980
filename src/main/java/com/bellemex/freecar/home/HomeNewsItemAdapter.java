/*
 * Binds a list of DocumentBean items to rows of two layouts, chosen by the item type each bean
 * reports: type 0 uses the title layout and type 1 uses the picture layout.
 */
package com.bellemex.freecar.home;

import androidx.appcompat.widget.AppCompatImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bellemex.freecar.R;
import com.bellemex.freecar.uniplugin.setting.net.DocumentBean;
import com.bellemex.freecar.utils.GlideUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HomeNewsItemAdapter extends BaseMultiItemQuickAdapter<DocumentBean, BaseViewHolder> {


    public HomeNewsItemAdapter(List<DocumentBean> data) {
        super(data);
        addItemType(0, R.layout.item_doc_title);
        addItemType(1, R.layout.item_doc_pic);
    }

    @Override
    protected void convert(@NotNull BaseViewHolder helper, DocumentBean item) {
        // Both layouts are bound the same way, so each must contain the banner image id and the
        // banner title id. pic_default_doc is passed as the default picture for the image load.
        AppCompatImageView imageView = helper.getView(R.id.iv_doc_banner_img);
        GlideUtil.getInstance().loadImage(imageView, item.img,R.mipmap.pic_default_doc);
        helper.setText(R.id.tv_doc_banner_title, item.title);

    }


    @Override
    protected void convert(@NotNull BaseViewHolder helper, DocumentBean item, @NotNull List<?> payloads) {
        // A non-empty payload list leaves the row untouched, so a partial refresh never rebinds
        // the image or the title.
        if (payloads.isEmpty()) {
            super.convert(helper, item, payloads);
        }
    }


}
