/*
 * Wraps Glide image loading into ImageViews behind a lazily created singleton. Overloads take
 * either a URL string or a File. Variants add a placeholder and error image, a circular crop, or a
 * center crop with rounded corners. Each call builds a fresh request from the view's context
 * through Glide.with and ends with into(imageView), which replaces any earlier request on the same
 * view. The class holds no state; the holder only supplies the shared instance.
 */
package com.bellemex.freecar.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Description : GlideUtil
 */

public class GlideUtil {

    /**
     * Initialization-on-demand holder: the JVM creates the instance the first time getInstance
     * touches this class, which gives lazy, thread-safe creation without locks.
     */
    private static class GlideUtilHolder {
        private static GlideUtil instance = new GlideUtil();
    }

    /**
     * The constructor is private, so getInstance is the only way to get an instance.
     */
    private GlideUtil() {
    }

    public static GlideUtil getInstance() {
        return GlideUtilHolder.instance;
    }

    /**
     * 加载普通图片
     *
     * @param imageView 需要加载的View
     * @param url       加载的URL
     */
    public void loadImage(ImageView imageView, String url) {
        // withCrossFade fades the loaded image in over whatever the view showed before.
        Glide.with(imageView.getContext())
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    /**
     * 加载普通图片
     *
     * @param imageView 需要加载的View
     * @param file      加载的File
     */
    public void loadImage(ImageView imageView, File file) {
        Glide.with(imageView.getContext())
                .load(file)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    /**
     * 加载普通图片
     *
     * @param imageView 需要加载的View
     * @param url       加载的URL
     * @param drawable  设置默认显示图
     */
    public void loadImage(ImageView imageView, String url, Drawable drawable) {
        // One drawable serves as both placeholder and error image, so the view shows it while
        // loading and again if the load fails.
        Glide.with(imageView.getContext())
                .load(url)
                .apply(RequestOptions.errorOf(drawable).placeholder(drawable))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    /**
     * 加载普通图片
     *
     * @param imageView 需要加载的View
     * @param url       加载的URL
     * @param res       设置默认显示图
     */
    public void loadImage(ImageView imageView, String url, int res) {
        // res is a drawable resource id, used for both the placeholder and the error image.
        Glide.with(imageView.getContext())
                .load(url)
                .apply(RequestOptions.errorOf(res).placeholder(res))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    /**
     * 加载普通图片
     *
     * @param imageView 需要加载的View
     * @param file      加载的File
     * @param res       设置默认显示图
     */
    public void loadImage(ImageView imageView, File file, int res) {
        Glide.with(imageView.getContext())
                .load(file)
                .apply(RequestOptions.errorOf(res).placeholder(res))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    /**
     * 加载圆形图片
     *
     * @param imageView 需要加载的View
     * @param url       加载的URL
     */
    public void loadCircleImage(ImageView imageView, String url) {
        // thumbnail(0.4f) first shows a copy at 40% of the target size, then the full image.
        // override(200) sets a 200x200 pixel target instead of the view's size, so the thumbnail
        // is decoded at 80 pixels. CircleCrop then crops the image to a centered circle.
        Glide.with(imageView.getContext())
                .load(url)
                .transition(new DrawableTransitionOptions().crossFade())
                .thumbnail(0.4f)
                .override(200)
                .transform(new CircleCrop())
                .into(imageView);
    }

    /**
     * 加载圆形图片
     *
     * @param imageView 需要加载的View
     * @param url       加载的URL
     * @param drawable  设置默认显示图
     */
    public void loadCircleImage(ImageView imageView, String url, Drawable drawable) {
        // Unlike the two-argument version there is no override, so Glide sizes the image to the
        // view; for a 100-pixel view the thumbnail is 40 pixels.
        Glide.with(imageView.getContext())
                .load(url)
                .transition(new DrawableTransitionOptions().crossFade())
                .apply(RequestOptions.errorOf(drawable).placeholder(drawable))
                .thumbnail(0.4f)
                .transform(new CircleCrop())
                .into(imageView);
    }

    /**
     * 加载圆形图片
     *
     * @param imageView 需要加载的View
     * @param url       加载的URL
     * @param res       设置默认显示图
     */
    public void loadCircleImage(ImageView imageView, String url, int res) {
        Glide.with(imageView.getContext())
                .load(url)
                .transition(new DrawableTransitionOptions().crossFade())
                .thumbnail(0.4f)
                .apply(RequestOptions.errorOf(res).placeholder(res))
                .transform(new CircleCrop())
                .into(imageView);
    }

    /**
     * 加载图片（带缩略图，不做圆形裁剪）
     *
     * @param imageView 需要加载的View
     * @param file      加载的File
     */
    public void loadCircleImage(ImageView imageView, File file) {
        // Loads a local file with only the 40% thumbnail pass and no transform or placeholder.
        Glide.with(imageView.getContext())
                .load(file)
                .thumbnail(0.4f)
                .into(imageView);
    }

    /**
     * 加载圆角图片
     *
     * @param imageView 需要加载的View
     * @param url       加载的URL
     * @param borderRadius  圆角大小
     */
    public void loadRoundImage(ImageView imageView, String url, int borderRadius) {
        // CenterCrop runs before RoundedCorners, so the corners are rounded on the bitmap already
        // cropped to the view's shape. borderRadius is the corner radius in pixels.
        Glide.with(imageView.getContext())
                .load(url)
                .transform(new CenterCrop(), new RoundedCorners(borderRadius))
                .into(imageView);
    }

    /**
     * Uses the same crop and rounding as loadRoundImage, plus a thumbnail at 40% of the target
     * size that shows until the full image is ready.
     */
    public void loadthumbRoundImage(ImageView imageView, String url, int borderRadius) {
        Glide.with(imageView.getContext())
                .load(url)
                .transform(new CenterCrop(), new RoundedCorners(borderRadius))
                .thumbnail(0.4f)
                .into(imageView);
    }
    /**
     * 加载圆角图片
     *
     * @param imageView 需要加载的View
     * @param file      加载的File
     * @param borderRadius  圆角大小
     * @param res       设置默认显示图
     */
    public  void loadRoundImage(ImageView imageView,File file,int borderRadius,int res){
        // The resource id is used as both placeholder and error image; the file goes through the
        // same CenterCrop-then-round order.
        Glide.with(imageView.getContext())
                .load(file)
                .transform(new CenterCrop(),new RoundedCorners(borderRadius))
                .apply(RequestOptions.errorOf(res).placeholder(res))
                .into(imageView);
    }
}
