/*
 * Plain data holder for one banner: a numeric id plus title, image, link and text strings.
 */
package com.bellemex.freecar.uniplugin.setting.net;

public class BannerBean {
    public int id;
    public String title;
    public String image_url;
    public String weburl;
    public String content;
}
