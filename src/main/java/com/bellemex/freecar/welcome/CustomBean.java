/*
 * Plain data holder for one guide page: image resource or URL, image description, title and body
 * text.
 */
package com.bellemex.freecar.welcome;

public class CustomBean {
    /**
     * 引导页图片
     */
    public int imageRes;

    /**
     * 引导页图片URL
     */
    public String imgUrl;

    /**
     * 图片描述
     */
    public String imageDescription;

    /**
     * 引导页标题
     */
    public String title;

    /**
     * 引导页的内容
     */
    public String content;

}
