/*
 * Plain data holder with no logic: each field is read and written only through its getter and
 * setter, and nothing checks ranges or nulls.
 */
package com.altenor.lamp.model;

/**
 * A row of fast_model: the fast-mode switch of a scene card for one lamp.
 */
public class FastModel {
    /**
     * An int field starts at 0, so a model never given an id reads as 0.
     */
    private int id;
    private int groupId;
    private int switchValue;
    /**
     * Stays null until setMac runs.
     */
    private String mac;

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

    public int getSwitchValue() {
        return switchValue;
    }

    public void setSwitchValue(int switchValue) {
        this.switchValue = switchValue;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
