/*
 * Plain holder for a pilot's name, type id and number, each with a getter and a setter; until set,
 * the type id is 0 and the strings are null.
 */
package com.altenor.lamp.model;

public class Pilot {
    private String pilotName;   //导航片名字
    private int pilotTypeId;   //导航片类型Id
    private String pilotNum;    //导航片编号

    public String getPilotName() {
        return pilotName;
    }

    public void setPilotName(String pilotName) {
        this.pilotName = pilotName;
    }

    public int getPilotTypeId() {
        return pilotTypeId;
    }

    public void setPilotTypeId(int pilotTypeId) {
        this.pilotTypeId = pilotTypeId;
    }

    public String getPilotNum() {
        return pilotNum;
    }

    public void setPilotNum(String pilotNum) {
        this.pilotNum = pilotNum;
    }
}
