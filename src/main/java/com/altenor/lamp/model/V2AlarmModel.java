/*
 * Plain holder like V1AlarmModel but with a temperature field and string-typed light, so either
 * value can be left unset on its own.
 */
package com.altenor.lamp.model;

/**
 * A row of v2_alarm; light and temperature are text, "" meaning unset.
 */
public class V2AlarmModel {
    private int id;
    private String time;
    private String day;
    /**
     * Integer.parseInt("") throws NumberFormatException, so a reader checks for "" before
     * converting this or temperature.
     */
    private String light;
    private String temperature;
    /**
     * Ties the row to one lamp; null until setMac runs.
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

    public String getLight() {
        return light;
    }

    public void setLight(String light) {
        this.light = light;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
