/*
 * Tracks two independent paging counters: page starts at 1 and mPage at 0, each advanced by its
 * own next method and returned to its start by its own reset.
 */
package com.bellemex.freecar.uniplugin.basemodel.bean;

public class PageInfo {

    public int page;
    public int mPage=0;

    public PageInfo() {
        page = 1;
    }

    public void nextPage() {
        page++;
    }
    public void nextZeroPage() {
        mPage++;
    }
    public void reset() {
        page = 1;
    }
    public void resetZero() {
        mPage=0;
    }
    public boolean isFirstPage() {
        return page == 1;
    }
    public boolean isZeroPage(){
        return mPage == 0;
    }

}
