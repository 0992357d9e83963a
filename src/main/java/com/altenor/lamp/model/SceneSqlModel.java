/*
 * Plain holder; time and day keep their stored string form, and mac ties the timer to one lamp.
 */
package com.altenor.lamp.model;

/**
 * A row of v2_scene: a scene timer (time "HH:mm", seven day flags, scene index).
 */
public class SceneSqlModel {
    private int id;
    private String time;
    /**
     * As a char array this fits CurrencyUtil.dataIsCopy, which is true when some position is '1'
     * in both arrays, e.g. "1000000" against "1100000".
     */
    private String day;
    private int scene;
    private String mac;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
