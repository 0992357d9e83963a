/*
 * Serializable holder for an equipment type's id and name, with plain getters and setters; because
 * it is Serializable, it can be put into intents or bundles.
 */
package com.altenor.lamp.model;

import java.io.Serializable;

/**
 * 云端设备类别
 */
public class CloudEquipmentTypeModel implements Serializable {

    int pilotTypeId;
    String pilotTypeName;

    public int getPilotTypeId() {
        return pilotTypeId;
    }

    public void setPilotTypeId(int pilotTypeId) {
        this.pilotTypeId = pilotTypeId;
    }

    public String getPilotTypeName() {
        return pilotTypeName;
    }

    public void setPilotTypeName(String pilotTypeName) {
        this.pilotTypeName = pilotTypeName;
    }
}
