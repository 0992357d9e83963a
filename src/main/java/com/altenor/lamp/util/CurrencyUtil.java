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
     * Maps a BLE name to the version token stored as equipment.version. Longer names are tested
     * before the shorter ones they start with, e.g. "SeaStarV2" and "SeaStarHome" before
     * "SeaStar". Any other name gives "未知".
     */
    public static String returnVersion(String bleName) {
        if (bleName == null) {
            return "未知";
        }
        if (bleName.startsWith(AtmOsApplication.V2NameOld) || bleName.startsWith(AtmOsApplication.V2Name)) {
            return "V2";
        } else if (bleName.startsWith(AtmOsApplication.V3NameOld) || bleName.startsWith(AtmOsApplication.V3Name)) {
            return "V3";
        } else if (bleName.startsWith(AtmOsApplication.V1NameOld) || bleName.startsWith(AtmOsApplication.V1Name)) {
            return "V1";
        } else if (bleName.startsWith(AtmOsApplication.V3Name6)) {
            return "SSEvS3";
        } else if (bleName.startsWith(AtmOsApplication.GL1Name)) {
            return "SSE-GL1";
        } else if (bleName.startsWith(AtmOsApplication.G1Name)) {
            return "SSE-G1";
        } else if (bleName.startsWith(AtmOsApplication.V3DName)) {
            return "V3D";
        } else if (bleName.startsWith(AtmOsApplication.V4Name)) {
            return "V4";
        } else if (bleName.startsWith(AtmOsApplication.SensorName)) {
            return "sensor";
        } else if (bleName.startsWith(AtmOsApplication.RGBWName)) {
            return "RGBW";
        } else if (bleName.startsWith(AtmOsApplication.AMName)) {
            return "SSE-AM";
        } else if (bleName.startsWith(AtmOsApplication.AMNameOld)) {
            return "SSE-Trans";
        }
        return "未知";
    }

    /**
     * QR fields: f1 is a version token as returnVersion gives it, f2 the name after the family's
     * name constant. Returns {version, name}; an unknown f1 gives {"未知", f2}.
     */
    public static String[] returnVersionByQrCode(String f1, String f2) {
        String name;
        if ("V1".equals(f1)) {
            name = AtmOsApplication.V1Name;
        } else if ("V2".equals(f1)) {
            name = AtmOsApplication.V2Name;
        } else if ("SSE-G1".equals(f1)) {
            name = AtmOsApplication.G1Name;
        } else if ("SSE-GL1".equals(f1)) {
            name = AtmOsApplication.GL1Name;
        } else if ("V3".equals(f1)) {
            name = AtmOsApplication.V3Name;
        } else if ("SSEvS3".equals(f1)) {
            name = AtmOsApplication.V3Name6;
        } else if ("V3D".equals(f1)) {
            name = AtmOsApplication.V3DName;
        } else if ("V4".equals(f1)) {
            name = AtmOsApplication.V4Name;
        } else if ("sensor".equals(f1)) {
            name = AtmOsApplication.SensorName;
        } else if ("RGBW".equals(f1)) {
            name = AtmOsApplication.RGBWName;
        } else if ("SSE-AM".equals(f1)) {
            name = AtmOsApplication.AMName;
        } else if ("SSE-Trans".equals(f1)) {
            name = AtmOsApplication.AMNameOld;
        } else {
            return new String[]{"未知", f2};
        }
        return new String[]{f1, name + f2};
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
