package com.altenor.lamp.util;

import android.content.Context;
import android.content.Intent;

import com.altenor.lamp.activity.ChartActivity;
import com.altenor.lamp.activity.EquipmentActivity;
import com.altenor.lamp.activity.EquipmentSensorActivity;
import com.altenor.lamp.activity.EquipmentV2Activity;
import com.altenor.lamp.activity.EquipmentV3Activity;
import com.altenor.lamp.activity.EquipmentV3DActivity;
import com.altenor.lamp.activity.EquipmentV4Activity;
import com.altenor.lamp.activity.rgb.EquipmentRGBActivity;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.model.SceneSettingModel;

import java.util.ArrayList;
import java.util.List;

public class CurrencyUtil {
    /**
     * 蓝牙扫描时长(ms)
     */
    public static final long SCAN_PERIOD = 10000;

    /**
     * Each family's name constants with its version token. A longer name stands before the shorter
     * one it starts with ("SeaStarV2" and "SeaStarHome" before "SeaStar"), and a family's current
     * name before its old one.
     */
    private static String[][] families() {
        return new String[][]{
                {AtmOsApplication.V2Name, "V2"}, {AtmOsApplication.V2NameOld, "V2"},
                {AtmOsApplication.V3Name, "V3"}, {AtmOsApplication.V3NameOld, "V3"},
                {AtmOsApplication.V1Name, "V1"}, {AtmOsApplication.V1NameOld, "V1"},
                {AtmOsApplication.V3Name6, "SSEvS3"}, {AtmOsApplication.GL1Name, "SSE-GL1"},
                {AtmOsApplication.G1Name, "SSE-G1"}, {AtmOsApplication.V3DName, "V3D"},
                {AtmOsApplication.V4Name, "V4"}, {AtmOsApplication.SensorName, "sensor"},
                {AtmOsApplication.RGBWName, "RGBW"}, {AtmOsApplication.AMName, "SSE-AM"},
                {AtmOsApplication.AMNameOld, "SSE-Trans"}};
    }

    /**
     * Maps a BLE name to the version token stored as equipment.version. Any other name gives "未知".
     */
    public static String returnVersion(String bleName) {
        if (bleName != null) {
            for (String[] f : families()) {
                if (bleName.startsWith(f[0])) {
                    return f[1];
                }
            }
        }
        return "未知";
    }

    /**
     * QR fields: version is a version token as returnVersion gives it, name the name after the
     * family's name constant. Returns {version, name}; an unknown version gives {"未知", name}.
     */
    public static String[] returnVersionByQrCode(String version, String name) {
        for (String[] f : families()) {
            if (f[1].equals(version)) {
                return new String[]{version, f[0] + name};
            }
        }
        return new String[]{"未知", name};
    }

    /**
     * Opens the screen of the device family. The MAC is read from AtmOsApplication.mac; an
     * unknown version opens nothing.
     */
    public static void startActivity(Context ctx, String version) {
        Intent intent;
        if ("V1".equals(version)) {
            intent = new Intent(ctx, EquipmentActivity.class);
        } else if ("V2".equals(version)) {
            intent = new Intent(ctx, EquipmentV2Activity.class);
            intent.putExtra("equipmentType", 0);
        } else if ("SSE-G1".equals(version)) {
            intent = new Intent(ctx, EquipmentV2Activity.class);
            intent.putExtra("equipmentType", 1);
        } else if ("SSE-GL1".equals(version)) {
            intent = new Intent(ctx, EquipmentV2Activity.class);
            intent.putExtra("equipmentType", 2);
        } else if ("V3".equals(version)) {
            intent = new Intent(ctx, EquipmentV3Activity.class);
            intent.putExtra("equipmentType", 0);
        } else if ("SSEvS3".equals(version)) {
            intent = new Intent(ctx, EquipmentV3Activity.class);
            intent.putExtra("equipmentType", 1);
        } else if ("V3D".equals(version)) {
            intent = new Intent(ctx, EquipmentV3DActivity.class);
        } else if ("V4".equals(version)) {
            intent = new Intent(ctx, EquipmentV4Activity.class);
        } else if ("sensor".equals(version) || "Sensor".equals(version)) {
            intent = new Intent(ctx, EquipmentSensorActivity.class);
        } else if ("RGBW".equals(version)) {
            intent = new Intent(ctx, EquipmentRGBActivity.class);
        } else if ("SSE-AM".equals(version) || "SSE-Trans".equals(version)) {
            intent = new Intent(ctx, ChartActivity.class);
            intent.putExtra("mac", AtmOsApplication.mac);
        } else {
            return;
        }
        ctx.startActivity(intent);
    }

    /**
     * 判断星期是否重复: true when some day is '1' in both strings.
     */
    public static boolean dataIsCopy(char[] a, char[] b) {
        for (int i = 0; i < a.length && i < b.length; i++) {
            if (a[i] == '1' && b[i] == '1') {
                return true;
            }
        }
        return false;
    }

    /**
     * 教育照明: groups 7-10 and 23-24, each with numid 0-13 and then 254, the order the scene
     * frames are filled in. Every scene gets light 80 and 5000K; the 254 ("all") row stays unset.
     */
    public static List<SceneSettingModel> getJYZM() {
        int[] groups = {7, 8, 9, 10, 23, 24};
        List<SceneSettingModel> list = new ArrayList<>();
        for (int group : groups) {
            for (int j = 0; j < 15; j++) {
                SceneSettingModel model = new SceneSettingModel();
                model.setGroupId(group);
                if (j == 14) {
                    model.setNumid(254);
                    model.setLight("");
                    model.setTemperature("");
                } else {
                    model.setNumid(j);
                    model.setLight("80");
                    model.setTemperature("5000");
                }
                list.add(model);
            }
        }
        return list;
    }
}
