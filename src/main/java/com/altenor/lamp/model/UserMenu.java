/*
 * Plain holder; only imgNo, title and no have getters, so the other five fields are set but never
 * read through this class.
 */
package com.altenor.lamp.model;

/**
 * One menu entry of a device screen: icon name, title and menu code.
 */
public class UserMenu {
    private String imgNo;
    private String title;
    private String isNative;
    private String menuType;
    /**
     * Read through getNo; no format is checked here, any string or null is stored as given.
     */
    private String no;
    /**
     * Kept as a string like the rest, so comparing two values compares text, not numbers.
     */
    private String orderNo;
    private String bgColor;
    private String url;

    public String getImgNo() {
        return imgNo;
    }

    public void setImgNo(String imgNo) {
        this.imgNo = imgNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIsNative(String isNative) {
        this.isNative = isNative;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
