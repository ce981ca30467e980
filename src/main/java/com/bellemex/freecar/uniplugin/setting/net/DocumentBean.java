/*
 * Serializable document entry whose list item type is its index field.
 */
package com.bellemex.freecar.uniplugin.setting.net;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class DocumentBean implements Serializable, MultiItemEntity {
    public String title;
    public String desc;
    public String url;
    public String img;

    /**
     * Starts at 0, so entries that never set it all share one item type.
     */
    public int index = 0;

    @Override
    public int getItemType() {
        return index;
    }
}
