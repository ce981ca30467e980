/*
 * Mirrors one page of a banner listing: the list field holds the paging counters and that page's
 * BannerBean entries.
 */
package com.bellemex.freecar.uniplugin.setting.net;

import java.util.List;

public class BannerListBean {
    public BannerNodeBean list;
    public static class BannerNodeBean{
        public int current_page;
        public List<BannerBean> data;
        public int per_page;
        public int last_page;
        public int total;
    }
}
