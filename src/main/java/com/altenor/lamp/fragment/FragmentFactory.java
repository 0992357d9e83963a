/*
 * Maps a tab index to a new fragment for one device variant: the plain, V2, V3, V3D, Sensor and
 * RGB methods each build their own set of fragments. Each method creates a fresh fragment on every
 * call and hands its Context on to it. Any index a method has no case for gives null, so callers
 * must check the result. The V3, V3D, Sensor and RGB methods have no case 2 at all.
 */
package com.altenor.lamp.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.altenor.lamp.fragment.rgb.SceneRGBFragment;
import com.altenor.lamp.fragment.rgb.WorkTaskRGBFragment;

public class FragmentFactory {

    
    /**
     * Index 1 gives the work-task page and 2 the alarm-clock page; no other index yields a
     * fragment here.
     */
    public static Fragment getInstanceByIndex(int index, Context ctx) {
        switch (index) {
            case 1:
                return new WorkTaskFragment(ctx);
            case 2:
                return new AlarmClockFragment(ctx);
        }
        return null;
    }

    /**
     * Only the work-task page (index 1) receives num; indexes 2 and 3 build their fragments from
     * ctx alone.
     */
    public static Fragment getInstanceByIndexV2(int index, Context ctx   , int num) {
        switch (index) {
            case 1:
                return new WorkTaskV2Fragment(ctx, num);
            case 2:
                return new AlarmClockV2Fragment(ctx);
            case 3:
                return new SceneV2Fragment(ctx);
        }
        return null;
    }

    public static Fragment getInstanceByIndexV4(int index, Context ctx) {
        switch (index) {
            case 1:
                return new WorkTaskV4Fragment(ctx);
            case 2:
                return new AlarmClockV4Fragment(ctx);
            case 3:
                return new SceneV4Fragment(ctx);
        }
        return null;
    }

    /**
     * Unlike the V2 method, number goes to both fragments, and index 2 returns null.
     */
    public static Fragment getInstanceByIndexV3(int index, Context ctx, int number) {
        switch (index) {
            case 1:
                return new WorkTaskV3Fragment(ctx, number);
            case 3:
                return new SceneV3Fragment(ctx, number);
        }
        return null;
    }

    public static Fragment getInstanceByIndexV3D(int index, Context ctx) {
        switch (index) {
            case 1:
                return new WorkTaskV3DFragment(ctx);
            case 3:
                return new SceneV3DFragment(ctx);
        }
        return null;
    }

   

    /**
     * Index 3 gives the sensor-data page rather than a scene page.
     */
    public static Fragment getInstanceByIndexSensor(int index, Context ctx) {
        switch (index) {
            case 1:
                return new WorkTaskSensorFragment(ctx);
            case 3:
                return new SensorDataFragment(ctx);
        }
        return null;
    }

    

  

    /**
     * Index 2 and every other index besides 1 and 3 give null.
     */
    public static Fragment getInstanceByIndexRGB(int index, Context ctx) {
        switch (index) {
            case 1:
                return new WorkTaskRGBFragment(ctx);
            case 3:
                return new SceneRGBFragment(ctx);
        }
        return null;
    }

}
