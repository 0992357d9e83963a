/*
 * light and temperature are strings so the empty string can mark an unset value, which an int
 * field could not tell apart from 0.
 */
package com.altenor.lamp.model;

/**
 * A row of scene_setting: light and colour temperature of one group in a scene; "" means unset.
 */
public class SceneSettingModel {
    private int id;
    private int groupId;
    private int numid;
    /**
     * CurrencyUtil.getJYZM puts "80" here for numid 0-13 and "" for numid 254;
     * Integer.parseInt("") throws, so test for "" before converting.
     */
    private String light;
    private String temperature;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getNumid() {
        return numid;
    }

    public void setNumid(int numid) {
        this.numid = numid;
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
}
