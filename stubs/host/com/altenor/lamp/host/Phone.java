/*
 * The host side of a run: makes Robolectric stand in for the phone as the app meets it. Bluetooth
 * is on, the permissions are granted as a user grants them, DataService binds as Android binds it,
 * and a stand-in lamp of each family is in range, with one foreign device. The app's cloud address
 * (HttpUtil.URL) points at the stand-in cloud server, started once per JVM. Used by the start and
 * by the tests.
 */
package com.altenor.lamp.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.os.Looper;

import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.service.DataService;
import com.altenor.lamp.util.HttpUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class Phone {
    public static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    public static final List<FakeLamp> lamps = new ArrayList<>();
    public static FakeLamp foreign;

    /** Bluetooth on, DataService bindable and the lamps in range; permissions granted if asked. */
    public static void setUp(boolean grant) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        if (grant) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        DataService service = Robolectric.setupService(DataService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DataService.class), service.onBind(null));
        String[] names = {AtmOsApplication.V1Name, AtmOsApplication.V1NameOld, AtmOsApplication.V2Name,
                AtmOsApplication.V2NameOld, AtmOsApplication.G1Name, AtmOsApplication.GL1Name,
                AtmOsApplication.V3Name, AtmOsApplication.V3NameOld, AtmOsApplication.V3Name6,
                AtmOsApplication.V3DName, AtmOsApplication.V4Name, AtmOsApplication.SensorName,
                AtmOsApplication.RGBWName, AtmOsApplication.AMName, AtmOsApplication.AMNameOld};
        lamps.clear();
        for (int i = 0; i < names.length; i++) {
            lamps.add(new FakeLamp(names[i] + "-" + (i + 10), String.format("5A:00:00:00:00:%02X", i + 1), -40 - 3 * i));
        }
        foreign = new FakeLamp("Headset-1", "5A:00:00:00:00:FF", -30);
        HttpUtil.URL = cloud();
    }

    /** The stand-in cloud server's address; the server starts on the first call in this JVM. */
    public static synchronized String cloud() {
        String url = System.getProperty("lamp.cloud.url");
        if (url == null) {
            try {
                url = new CloudServer(0).url();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("lamp.cloud.url", url);
        }
        return url;
    }

    /** The lamp in range whose name is the given name constant plus its suffix. */
    public static FakeLamp lamp(String nameConstant) {
        for (FakeLamp l : lamps) {
            if (l.name.startsWith(nameConstant + "-")) {
                return l;
            }
        }
        throw new IllegalArgumentException(nameConstant);
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread run and the time pass until the condition holds (at most ms of real time). */
    public static boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
