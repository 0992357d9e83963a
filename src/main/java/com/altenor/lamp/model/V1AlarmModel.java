/*
 * Plain holder; unlike V2AlarmModel, light is an int here, so it has no empty "unset" form.
 */
package com.altenor.lamp.model;

/**
 * A row of v1_alarm: time "HH:mm", seven day flags and light 0-100.
 */
public class V1AlarmModel {
    private int id;
    private String time;
    private String day;
    /**
     * No range check: a value outside 0-100 is stored as given.
     */
    private int light;
    /**
     * Ties the alarm to one lamp; null until setMac runs.
     */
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

    public int getLight() {
        return light;
    }

    public void setLight(int light) {
        this.light = light;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
