/*
 * Plain holder with getters and setters and no validation of any value.
 */
package com.altenor.lamp.model;

/**
 * A row of jdq_setting: one relay switch of a scene.
 */
public class JdqSettingModel {
    private int id;
    private int groupId;
    /**
     * Like every int field here it starts at 0, so an unset numid or switchValue reads as 0 rather
     * than failing.
     */
    private int numid;
    private int switchValue;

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

    public int getSwitchValue() {
        return switchValue;
    }

    public void setSwitchValue(int switchValue) {
        this.switchValue = switchValue;
    }
}
