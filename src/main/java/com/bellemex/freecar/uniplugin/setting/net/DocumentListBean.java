/*
 * Mirrors one page of a document listing: the paging counters plus that page's DocumentBean
 * entries.
 */
package com.bellemex.freecar.uniplugin.setting.net;

import java.util.List;

public class DocumentListBean {
    public DocumentNodeBean list;
    public static class DocumentNodeBean{
        public List<DocumentBean> data;
        public int current_page;
        public int per_page;
        public int last_page;
        public int total;
    }
}
