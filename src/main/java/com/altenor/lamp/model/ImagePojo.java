/*
 * Plain holder with no logic; only resId has a getter, so imgurl, url, title and type can be set
 * but are never read back through this class.
 */
package com.altenor.lamp.model;

/**
 * One banner page: the image resource it shows.
 */
public class ImagePojo {
    /**
     * Stays 0 until setResId is called.
     */
    private int resId;
    private String imgurl;
    private String url;
    private String title;
    private int type;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
