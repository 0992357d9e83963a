/*
 * Drives the screen of each lamp family listed here through Robolectric, using the Devices and Ui
 * helpers. For each family it counts the visible bottom-bar tabs and grid cells, and checks that
 * the first grid cell's title changes once connect() links the lamp. A second group repeats
 * early-leave paths per family: a duplicate launch, destroying a screen right after connecting,
 * and the back key. Two single tests cover one lamp's connection dropping another's link, and the
 * meter's start frame. The @After hook calls close() after each test, so whatever close() tears
 * down is torn down even when an assertion stops a test midway.
 */
package com.altenor.lamp.activity;

import static com.altenor.lamp.Devices.*;
import static com.altenor.lamp.Ui.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.altenor.lamp.R;
import com.altenor.lamp.activity.rgb.EquipmentRGBActivity;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.host.FakeLamp;
import com.altenor.lamp.host.Phone;
import com.altenor.lamp.model.EquipmentModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Each family's screen opens from the device list, shows its tabs and grid, and M01 connects. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    @After
    public void leave() {
        close();
    }


    /**
     * tabs and menus are the expected counts of visible bottom-bar items and grid cells; the title
     * of cell 0 must read ljsb before connecting and dklj after, which is how the test sees that
     * connect() took effect.
     */
    private void opensAndConnects(String name, String version, Class<? extends Activity> screen, int tabs, int menus) {
        Activity a = open(name, version, screen);
        BottomNavigationView nav = a.findViewById(R.id.main_bottom);
        // Only visible items are counted because the menu can hold more entries than a family
        // shows: V2 and G1 share EquipmentV2Activity yet expect 3 and 2 tabs, so the shown set
        // depends on the device opened, not only on the class.
        int shown = 0;
        for (int i = 0; i < nav.getMenu().size(); i++) {
            shown += nav.getMenu().getItem(i).isVisible() ? 1 : 0;
        }
        assertEquals(tabs, shown);
        assertEquals(menus, grid(a).getAdapter().getCount());
        assertEquals(a.getString(R.string.ljsb), title(a, 0));
        connect(a, name);
        assertEquals(a.getString(R.string.dklj), title(a, 0));
    }

    /**
     * Left early: a double tap on continue opens the screen twice and leaving both ends the first
     * after the second has cleared their shared service; another is left within a second of M01
     * reaching the lamp, still linked; back then closes the next one.
     */
    private void leftEarly(String name, String version, Class<? extends Activity> screen) {
        // The same intent is launched a second time, as a double tap would do, and close() then
        // leaves both instances; this part fails only if that throws.
        Intent again = open(name, version, screen).getIntent();
        launch(screen, again);
        close();
        // a lamp met before: its version is stored, so the connect dialog closes at once
        RuntimeEnvironment.getApplication().getSharedPreferences("atm_config", 0).edit()
                .putInt("V2Version" + Phone.lamp(name).mac, 2).commit();
        // A fresh instance on the stored intent; menu() taps the grid cell titled ljsb, and the
        // stored version lets the connection finish without waiting on a dialog.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, again).setup();
        menu(c.get(), R.string.ljsb);
        assertTrue(Phone.lamp(name).isConnected());
        c.pause().stop().destroy();
        // One second of main-looper time is idled after destroy, so work posted around the
        // connection runs against a destroyed screen; any exception there fails the test.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        c = Robolectric.buildActivity(screen, again).setup();
        // A back key on yet another instance must finish it.
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void v1LeftEarly() {
        leftEarly(AtmOsApplication.V1Name, "V1", EquipmentActivity.class);
    }

    @Test
    public void v2LeftEarly() {
        leftEarly(AtmOsApplication.V2Name, "V2", EquipmentV2Activity.class);
    }

    @Test
    public void v3LeftEarly() {
        leftEarly(AtmOsApplication.V3Name, "V3", EquipmentV3Activity.class);
    }

    @Test
    public void v3dLeftEarly() {
        leftEarly(AtmOsApplication.V3DName, "V3D", EquipmentV3DActivity.class);
    }

    @Test
    public void v4LeftEarly() {
        leftEarly(AtmOsApplication.V4Name, "V4", EquipmentV4Activity.class);
    }

    @Test
    public void sensorLeftEarly() {
        leftEarly(AtmOsApplication.SensorName, "sensor", EquipmentSensorActivity.class);
    }

    @Test
    public void rgbwLeftEarly() {
        leftEarly(AtmOsApplication.RGBWName, "RGBW", EquipmentRGBActivity.class);
    }

    @Test
    public void v1() {
        opensAndConnects(AtmOsApplication.V1Name, "V1", EquipmentActivity.class, 2, 6);
    }

    @Test
    public void v2() {
        opensAndConnects(AtmOsApplication.V2Name, "V2", EquipmentV2Activity.class, 3, 12);
    }

    @Test
    public void g1() {
        // G1 and GL1 reuse EquipmentV2Activity but expect fewer tabs and cells than V2: 2/11 and
        // 1/10 against 3/12.
        opensAndConnects(AtmOsApplication.G1Name, "SSE-G1", EquipmentV2Activity.class, 2, 11);
    }

    @Test
    public void gl1() {
        opensAndConnects(AtmOsApplication.GL1Name, "SSE-GL1", EquipmentV2Activity.class, 1, 10);
    }

    @Test
    public void v3() {
        opensAndConnects(AtmOsApplication.V3Name, "V3", EquipmentV3Activity.class, 2, 9);
    }

    @Test
    public void vs3() {
        opensAndConnects(AtmOsApplication.V3Name6, "SSEvS3", EquipmentV3Activity.class, 2, 9);
    }

    @Test
    public void v3d() {
        opensAndConnects(AtmOsApplication.V3DName, "V3D", EquipmentV3DActivity.class, 2, 3);
    }

    @Test
    public void v4() {
        opensAndConnects(AtmOsApplication.V4Name, "V4", EquipmentV4Activity.class, 3, 14);
    }

    @Test
    public void sensor() {
        opensAndConnects(AtmOsApplication.SensorName, "sensor", EquipmentSensorActivity.class, 2, 12);
    }

    @Test
    public void rgbw() {
        opensAndConnects(AtmOsApplication.RGBWName, "RGBW", EquipmentRGBActivity.class, 2, 2);
    }

    @Test
    public void anotherLampReleasesTheFirstLampsLink() {
        // The first screen stays linked to the V3 lamp while the V1 lamp is saved in the device
        // database and reached from the main list.
        FakeLamp first = connect(open(AtmOsApplication.V3Name, "V3", EquipmentV3Activity.class), AtmOsApplication.V3Name);
        FakeLamp second = Phone.lamp(AtmOsApplication.V1Name);
        EquipmentModel m = new EquipmentModel();
        m.setName(second.name);
        m.setMac(second.mac);
        m.setVersion("V1");
        new CacheTaskDb(RuntimeEnvironment.getApplication()).addEquipment(m);
        // Starts from IndexActivity and follows it to MainActivity, whose list rows carry the
        // continue buttons.
        MainActivity main = follow(launch(IndexActivity.class, null), MainActivity.class);
        ListView list = main.findViewById(R.id.new_pending_work_list_list_lvLines);
        // Index 1 relies on the V1 entry being listed second.
        tap(row(list, 1).findViewById(R.id.continue_btn));
        connect(follow(main, EquipmentActivity.class), AtmOsApplication.V1Name);
        // Connecting the V1 lamp must have dropped the V3 lamp's link.
        assertFalse(first.isConnected());
    }

    @Test
    public void meter() {
        ChartActivity a = open(AtmOsApplication.AMName, "SSE-AM", ChartActivity.class);
        FakeLamp lamp = Phone.lamp(AtmOsApplication.AMName);
        // Only the first two bytes of the start frame are checked here; MeterTest pins the whole
        // frame.
        tap(a.findViewById(R.id.dongwu_lock_btnBack));
        assertTrue(frames(lamp, 1));
        assertEquals("43 01", last(lamp).substring(0, 5));
    }
}
