package com.altenor.lamp.model;

/**
 * One group line of a scene as it is sent to the lamp.
 */
public class SceneModel {
    private int id;
    private int light;
    private int temp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLight() {
        return light;
    }

    public void setLight(int light) {
        this.light = light;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }
}
