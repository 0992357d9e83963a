/*
 * Robolectric tests for the start screens. IndexActivity hands off to MainActivity, which lists
 * the lamps saved in CacheTaskDb. SearchActivity finds lamps by Bluetooth scan or QR code and
 * stores them after a code prompt. Each test calls Phone.setUp to prepare the fake phone and its
 * lamps, seeds the database or preferences directly, drives the screens through the Ui helpers,
 * and checks lists, toasts, dialogs, stored rows and started activities. The After hook closes
 * whatever the test opened, and the weak-reference test depends on that close releasing the
 * screen.
 */
package com.altenor.lamp.activity;

import static com.altenor.lamp.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.ListView;

import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.host.FakeLamp;
import com.altenor.lamp.host.Phone;
import com.altenor.lamp.model.EquipmentModel;
import com.google.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    @After
    public void leave() {
        close();
    }

    /**
     * The Robolectric application, shared by the screens under test. The database below writes the
     * same store they read, so rows saved here appear in their lists.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final CacheTaskDb db = new CacheTaskDb(ctx);

    /**
     * Stores one device row without any screen. The version decides the row's state column: "V2"
     * is shown as is, while "sensor" is shown as R.string.cgq (see the last check of the first
     * test).
     */
    private void save(String name, String mac, String version) {
        EquipmentModel m = new EquipmentModel();
        m.setName(name);
        m.setMac(mac);
        m.setVersion(version);
        db.addEquipment(m);
    }

    /**
     * IndexActivity must finish at once. follow then returns the MainActivity it started, so every
     * test using start goes through the real entry path.
     */
    private MainActivity start() {
        Activity index = launch(IndexActivity.class, null);
        assertTrue(index.isFinishing());
        return follow(index, MainActivity.class);
    }

    /**
     * MainActivity and SearchActivity use the same list view id, so this one helper serves both
     * screens.
     */
    private ListView list(Activity a) {
        return a.findViewById(R.id.new_pending_work_list_list_lvLines);
    }

    @Test
    public void startBuildsMenusAndListsSavedDevices() {
        Phone.setUp(true);
        save("SSEv2-1", "5A:00:00:00:00:03", "V2");
        save("SSE-MS-2", "5A:00:00:00:00:0C", "sensor");
        MainActivity main = start();
        // Starting the app also fills the current user's menu map: six entries under G01, with M19
        // last under G05.
        assertEquals(6, AtmOsApplication.currUser.getMenuMap().get("G01").size());
        assertEquals("M19", last(AtmOsApplication.currUser.getMenuMap().get("G05")).getNo());
        ListView list = list(main);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the first saved device and shows its name, MAC and version in separate views.
        android.view.View row = row(list, 0);
        assertEquals("SSEv2-1", text(row, R.id.new_pending_work_list_list_line_gdbh_tv));
        assertEquals("5A:00:00:00:00:03", text(row, R.id.new_pending_work_list_list_line_ssyh_tv));
        assertEquals("V2", text(row, R.id.state));
        assertEquals(ctx.getString(R.string.cgq), text(row(list, 1), R.id.state));
    }

    private static <T> T last(List<T> l) {
        return l.get(l.size() - 1);
    }

    @Test
    public void aClosedScreenIsNotHeldByTheApp() {
        Phone.setUp(true);
        // Only a weak reference is kept. After close and up to five gc passes, the activity must
        // be collectable, so anything that still holds MainActivity fails the assertion.
        WeakReference<MainActivity> main = new WeakReference<>(start());
        close();
        for (int i = 0; i < 5 && main.get() != null; i++) {
            System.gc();
        }
        assertNull(main.get());
    }

    @Test
    public void deleteRemovesRowAndVersionPreference() {
        Phone.setUp(true);
        save("SSEv2-1", "5A:00:00:00:00:03", "V2");
        save("SSEv1-2", "5A:00:00:00:00:01", "V1");
        // The version preference key is "V2Version" followed by the MAC. Deleting that device from
        // the list must remove this key along with the database row.
        ctx.getSharedPreferences("atm_config", 0).edit().putString("V2Version5A:00:00:00:00:03", "2").commit();
        MainActivity main = start();
        tap(row(list(main), 0).findViewById(R.id.delete_btn));
        assertEquals(1, list(main).getAdapter().getCount());
        assertEquals("SSEv1-2", text(row(list(main), 0), R.id.new_pending_work_list_list_line_gdbh_tv));
        assertEquals(1, db.queryEquipments().size());
        assertFalse(ctx.getSharedPreferences("atm_config", 0).contains("V2Version5A:00:00:00:00:03"));
    }

    @Test
    public void clearDataEmptiesTheStore() {
        Phone.setUp(true);
        save("SSEv2-1", "5A:00:00:00:00:03", "V2");
        ctx.getSharedPreferences("lapm_config", 0).edit().putString("isPassword", "yes").commit();
        // MainActivity is built directly with setup(), which skips IndexActivity; the isPassword
        // preference is set beforehand.
        org.robolectric.android.controller.ActivityController<MainActivity> c =
                Robolectric.buildActivity(MainActivity.class).setup();
        tap(c.get().findViewById(R.id.clear));
        // The clear button deletes the syd.db file in the app's databases folder.
        assertFalse(new File(ctx.getFilesDir().getParentFile(), "databases/syd.db").exists());
        // The list only shows the emptied store once the screen pauses and resumes, which makes it
        // reload.
        c.pause().resume();
        assertEquals(0, list(c.get()).getAdapter().getCount());
        // After clearing, adding a scanned lamp still opens the code dialog.
        tap(row(list(scanned()), 0).findViewById(R.id.add_btn));
        assertNotNull(dialog());
    }

    @Test
    public void privacyNoticeShowsItsText() {
        Phone.setUp(true);
        MainActivity main = start();
        tap(main.findViewById(R.id.ysxy_tv));
        assertNotNull(byText(dialog(), "隐私协议"));
        tap(dialog(), "取消");
        assertNull(dialog());
    }

    @Test
    public void openingASavedDeviceNeedsStorageThenStartsItsScreen() {
        // With setUp(false) the storage permission is not held yet. The first tap on continue
        // requests it with code 321, and Robolectric shows the request as a started
        // REQUEST_PERMISSIONS activity; no device screen opens.
        Phone.setUp(false);
        save("SSEv1-2", "5A:00:00:00:00:01", "V1");
        MainActivity main = start();
        tap(row(list(main), 0).findViewById(R.id.continue_btn));
        ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        assertEquals(321, req.requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is delivered by hand after the grant and produces the hqqxcg toast. Only the
        // second tap sets AtmOsApplication.mac and starts EquipmentActivity.
        main.onRequestPermissionsResult(321, req.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ctx.getString(R.string.hqqxcg), toast());
        tap(row(list(main), 0).findViewById(R.id.continue_btn));
        assertEquals("5A:00:00:00:00:01", AtmOsApplication.mac);
        assertEquals(EquipmentActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void belowAndroid6ASavedDeviceOpensAtOnce() {
        Phone.setUp(true);
        save("SSEv1-2", "5A:00:00:00:00:01", "V1");
        MainActivity main = start();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 22 (LOLLIPOP_MR1), which has no runtime permissions, so the tap
        // opens the device at once. The finally block restores the real value so later tests are
        // not affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            tap(row(list(main), 0).findViewById(R.id.continue_btn));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(EquipmentActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens SearchActivity and taps the add icon, which shows the popup that offers search and QR
     * scan.
     */
    private SearchActivity search() {
        SearchActivity s = launch(SearchActivity.class, null);
        tap(s.findViewById(R.id.add_iv));
        return s;
    }

    /**
     * Starts a scan, then makes every fake lamp and one foreign device advertise, and runs the
     * queued work with Phone.idle.
     */
    private SearchActivity scanned() {
        SearchActivity s = search();
        tap(popup(), ctx.getString(R.string.ss));
        for (FakeLamp l : Phone.lamps) {
            l.advertise();
        }
        Phone.foreign.advertise();
        Phone.idle();
        return s;
    }

    @Test
    public void scanListsLampsOnceStrongestFirstAndStops() {
        Phone.setUp(true);
        SearchActivity s = scanned();
        // A repeated advertisement from lamp 3 must not add a second row, and the foreign device
        // gets no row, so the count equals the number of lamps.
        Phone.lamps.get(3).advertise();
        Phone.idle();
        ListView list = list(s);
        assertEquals(Phone.lamps.size(), list.getAdapter().getCount());
        android.view.View first = row(list, 0);
        assertEquals("SSEv1-10", text(first, R.id.new_pending_work_list_list_line_gdbh_tv));
        // The scan list shows the MAC without colons and the signal as a positive number. The
        // first row is the strongest lamp.
        assertEquals("5A0000000001", text(first, R.id.new_pending_work_list_list_line_ssyh_tv));
        assertEquals("60", text(first, R.id.new_pending_work_list_list_line_rssi_tv));
        assertEquals("V1", text(first, R.id.state));
        StringBuilder versions = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            versions.append(text(row(list, i), R.id.state)).append(' ');
        }
        assertEquals("V1 V1 V2 V2 SSE-G1 SSE-GL1 V3 V3 SSEvS3 V3D V4 " + ctx.getString(R.string.cgq)
                + " RGBW SSE-AM SSE-Trans ", versions.toString());
        // Cancelling stops the scan: no LE callbacks remain and the popup offers search again. A
        // new search empties the list within 100 ms.
        tap(popup(), ctx.getString(R.string.quxiao));
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        assertNotNull(byText(popup(), ctx.getString(R.string.ss)));
        tap(popup(), ctx.getString(R.string.ss));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0, list.getChildCount());
    }

    /**
     * Fills the open dialog's first field and confirms it.
     */
    private void enterCode(String code) {
        firstEdit(dialog()).setText(code);
        tap(dialog(), ctx.getString(R.string.queding));
    }

    @Test
    public void addAsksTheCodeOnceAndStoresEachDeviceOnce() {
        Phone.setUp(true);
        SearchActivity s = scanned();
        tap(row(list(s), 0).findViewById(R.id.add_btn));
        // A wrong code is refused with mmcw and stores nothing; the right code stores the first
        // row's lamp. Adding the same lamp again opens no dialog, shows gsbyjtj, and leaves one
        // row.
        enterCode("111111");
        assertEquals(ctx.getString(R.string.mmcw), toast());
        assertEquals(0, db.queryEquipments().size());
        enterCode("123432");
        assertEquals(ctx.getString(R.string.sbtjcg), toast());
        assertEquals("SSEv1-10", db.queryEquipments().get(0).getName());
        tap(row(list(s), 0).findViewById(R.id.add_btn));
        assertNull(dialog());
        assertEquals(ctx.getString(R.string.gsbyjtj), toast());
        assertEquals(1, db.queryEquipments().size());
    }

    @Test
    public void addAndManageStoresAndOpensTheScreen() {
        Phone.setUp(true);
        SearchActivity s = scanned();
        // The manage button on row 1 stores that lamp with its version, sets AtmOsApplication.mac
        // and opens EquipmentActivity in one step.
        tap(row(list(s), 1).findViewById(R.id.add_manage_btn));
        enterCode("123432");
        assertEquals("SeaStar-11", db.queryEquipments().get(0).getName());
        assertEquals("V1", db.queryEquipments().get(0).getVersion());
        assertEquals("5A:00:00:00:00:02", AtmOsApplication.mac);
        assertEquals(EquipmentActivity.class.getName(),
                shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Taps the QR item and takes the intent SearchActivity started for a result. It runs
     * CaptureActivity with that intent, types the text and confirms, then hands the capture result
     * back and idles.
     */
    private void scanQr(SearchActivity s, String text) {
        tap(popup(), ctx.getString(R.string.sys));
        Intent intent = shadowOf(s).getNextStartedActivityForResult().intent;
        CaptureActivity cam = launch(CaptureActivity.class, intent);
        firstEdit(screen(cam)).setText(text);
        tap(screen(cam), "确定");
        shadowOf(s).receiveResult(intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        Phone.idle();
    }

    @Test
    public void addByQrStoresNameVersionAndMac() {
        Phone.setUp(true);
        SearchActivity s = search();
        // Fields are separated by ",,,". The stored name SSEv2-77 is built from the V2 and -77
        // fields rather than the first field, and the MAC comes from the last field.
        scanQr(s, "seastar4416,,,V2,,,-77,,,5A000000000D,,,5A:00:00:00:00:0D");
        assertEquals(ctx.getString(R.string.sbtjcg), toast());
        EquipmentModel m = db.queryEquipments().get(0);
        assertEquals("SSEv2-77", m.getName());
        assertEquals("V2", m.getVersion());
        assertEquals("5A:00:00:00:00:0D", m.getMac());
        // This code differs in its first and fourth fields. It is refused with ewmjxcw and the
        // store keeps one row.
        scanQr(s, "other,,,V2,,,-77,,,x,,,5A:00:00:00:00:0E");
        assertEquals(ctx.getString(R.string.ewmjxcw), toast());
        assertEquals(1, db.queryEquipments().size());
    }

    @Test
    public void storageAnswerOfTheManageRequestIsRead() {
        Phone.setUp(false);
        SearchActivity s = search();
        // The storage answer is the second entry. A denied location entry in front of it must not
        // hide the granted storage result, which still gives hqqxcg.
        String[] both = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        s.onRequestPermissionsResult(322, both,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(ctx.getString(R.string.hqqxcg), toast());
    }
}
