/*
 * Drives the V4 lamp's screens under Robolectric the way a user would, then checks what the lamp,
 * the database and the screen show. Each test calls openV4 first, which saves the lamp, opens it
 * from the device list and fills the fields a, lamp and db, and may also connect. Taps go through
 * the Ui and Devices helpers. Frames the lamp received are read back in order with sent(i) as hex
 * strings whose last byte is the checksum. Lamp replies are pushed with lamp.notify and followed
 * by Phone.idle so the screen can handle them before anything is asserted.
 */
package com.altenor.lamp.activity;

import static com.altenor.lamp.Devices.*;
import static com.altenor.lamp.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.host.FakeLamp;
import com.altenor.lamp.host.Phone;
import com.altenor.lamp.model.FastModel;
import com.altenor.lamp.model.SceneSettingModel;
import com.altenor.lamp.model.SceneSqlModel;
import com.altenor.lamp.model.V2AlarmModel;
import com.altenor.lamp.util.HttpUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Calendar;
import java.util.List;

/** The V4 lamp's jobs, from the device list through its screens, DataService, the stand-in lamp and cloud server. */
@RunWith(RobolectricTestRunner.class)
public class V4LampTest {
    /**
     * Set by openV4. s, tip and every menu helper read strings and views through it, so each test
     * must call openV4 before using any of them.
     */
    private EquipmentV4Activity a;
    private FakeLamp lamp;
    private CacheTaskDb db;

    /**
     * JUnit runs this after every test, whether the test passed or failed.
     */
    @After
    public void leave() {
        // Ui.close runs here, so every test starts again from Devices.open.
        close();
    }

    private void openV4(boolean connect) {
        a = open(AtmOsApplication.V4Name, "V4", EquipmentV4Activity.class);
        db = new CacheTaskDb(a);
        // A connecting test waits in Devices.connect until the lamp is connected, then idles the
        // main looper for a further 1500 ms. Tests that only touch the database or the cloud just
        // look the lamp up, and it receives no frames.
        lamp = connect ? connect(a, AtmOsApplication.V4Name) : Phone.lamp(AtmOsApplication.V4Name);
    }

    /** Frame i the lamp received, waiting for it. */
    private String sent(int i) {
        // Waits up to 8000 ms until i + 1 frames have arrived. Index 0 is the first frame sent
        // after the connection.
        assertTrue("frame " + i, frames(lamp, i + 1));
        return hex(lamp.frames.get(i));
    }

    /** The frame head, then the text's bytes, then the checksum. */
    private static String f(String text, int... head) {
        // Each char becomes one int and is then cut to a byte by frame's cast. For example,
        // f("Lamp", 0x43, 0x1B, 4) gives 43 1B 04 4C 61 6D 70 EC.
        int[] b = new int[head.length + text.length()];
        System.arraycopy(head, 0, b, 0, head.length);
        for (int i = 0; i < text.length(); i++) {
            b[head.length + i] = text.charAt(i);
        }
        return hex(frame(b));
    }

    private static void toastIs(String text) {
        // Waits up to 5 s for the newest toast to equal text. On failure the message shows both
        // the expected and the actual toast.
        assertTrue(text + " / " + toast(), Phone.waitFor(() -> text.equals(toast()), 5000));
        // Clearing the toasts means a later toastIs with the same text cannot pass on this old
        // toast.
        ShadowToast.reset();
    }

    private String s(int res) {
        // Reads the string through the activity, so it only works after openV4.
        return a.getString(res);
    }

    /** The showing dialog holding the view id (the newest first). */
    /** Whether a tip dialog showing the text is open. */
    private static boolean tip(String text) {
        // Looks at every dialog Robolectric recorded as shown. Only a QMUITipDialog that is still
        // showing counts, and only if its decor view holds a view with the text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof QMUITipDialog && d.isShowing() && byText(d.getWindow().getDecorView(), text) != null) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void connectAndDisconnect() {
        openV4(true);
        // While the lamp is connected, the first grid item offers to disconnect.
        assertEquals(s(R.string.dklj), title(a, 0));
        menu(a, R.string.dklj);
        // After the disconnect the first item goes back to the connect title within 3 s, and the
        // static mDevice is cleared.
        assertTrue(Phone.waitFor(() -> s(R.string.ljsb).equals(title(a, 0)), 3000));
        assertEquals(s(R.string.lydklj), toast());
        assertFalse(lamp.isConnected());
        assertNull(EquipmentV4Activity.mDevice);
    }

    @Test
    public void lightAndTemperaturePerGroup() {
        openV4(true);
        menu(a, R.string.set_light_temp);
        View d = dialog();
        tap(d.findViewById(R.id.input_light_temp_v2_light_bt));
        // The first tap, with the field still empty, asks for a brightness value.
        toastIs(s(R.string.qsrld));
        type(d, R.id.input_light_temp_v2_light_et, "101");
        tap(d.findViewById(R.id.input_light_temp_v2_light_bt));
        toastIs(s(R.string.ldqzfw));
        // An eleven-digit entry gets the same range toast as 101.
        type(d, R.id.input_light_temp_v2_light_et, "12345678901");
        tap(d.findViewById(R.id.input_light_temp_v2_light_bt));
        toastIs(s(R.string.ldqzfw));
        type(d, R.id.input_light_temp_v2_light_et, "50");
        tap(d.findViewById(R.id.input_light_temp_v2_light_bt));
        // 50 goes out as 0x32. The checksum is 0x43 + 0x04 + 0x01 + 0xFF + 0x32 = 0x179, whose low
        // byte is 79.
        assertEquals("43 04 01 FF 32 79", sent(0));
        ((Spinner) d.findViewById(R.id.activity_update_scene_v2_light_sp)).setSelection(9);
        type(d, R.id.input_light_temp_v2_temp_et, "6100");
        tap(d.findViewById(R.id.input_light_temp_v2_temp_bt));
        // 6100 is rejected with the colour temperature range toast.
        toastIs(s(R.string.swqzfw));
        type(d, R.id.input_light_temp_v2_temp_et, "4000");
        tap(d.findViewById(R.id.input_light_temp_v2_temp_bt));
        // After spinner position 9 is picked, 4000 K is sent as 40 behind FF FF.
        assertEquals(hex(frame(0x43, 0x05, 0xFF, 0xFF, 40)), sent(1));
    }

    @Test
    public void syncClock() {
        openV4(true);
        menu(a, R.string.reset_time);
        Calendar c = Calendar.getInstance();
        String f = sent(0);
        // 29 characters is ten bytes: 2 × 10 digits plus 9 spaces.
        assertEquals(29, f.length());
        // Only the first six bytes are compared (17 characters), since the time bytes after them
        // could change between sending and checking. Day of week is Calendar's value minus one, so
        // Sunday is 0, and the month is 1-based.
        assertEquals(hex(new byte[]{0x43, 0x01, (byte) (c.get(Calendar.YEAR) % 2000), (byte) (c.get(Calendar.DAY_OF_WEEK) - 1),
                (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH)}), f.substring(0, 17));
    }

    private SceneSettingV4Activity scenes() {
        menu(a, R.string.set_scene);
        return follow(a, SceneSettingV4Activity.class);
    }

    /** Long press on a card opens the popup. */
    private static void hold(Activity s, int card) {
        // Idling lets the long press's popup appear before popup() looks for it.
        s.findViewById(card).performLongClick();
        Phone.idle();
    }

    /** A touch outside the popup closes it. */
    private static void away() {
        // Dismisses the newest PopupWindow Robolectric tracks, in place of a touch outside it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        Phone.idle();
    }

    @Test
    public void scenePreviewEditAndSend() {
        openV4(true);
        SceneSettingV4Activity sa = scenes();
        tap(sa.findViewById(R.id.group_a_cv));
        // Tapping card A sends 43 12 00 plus checksum 0x55 and turns A's name red.
        assertEquals("43 12 00 55", sent(0));
        assertEquals(sa.getColor(R.color.color_red), ((TextView) sa.findViewById(R.id.group_a_name_tv)).getCurrentTextColor());
        toastIs(s(R.string.fsxxcg));
        hold(sa, R.id.group_a_cv);
        tap(popup(), s(R.string.zsz));
        View d = shown(R.id.activity_scene_setting_v2_line_setting_bt);
        tap(d.findViewById(R.id.activity_scene_setting_v2_line_2_bt));
        type(d, R.id.activity_scene_setting_v2_line_light_et, "50");
        type(d, R.id.activity_scene_setting_v2_line_temp_et, "4000");
        tap(d.findViewById(R.id.activity_scene_setting_v2_line_setting_bt));
        toastIs(s(R.string.szcg));
        SceneSettingModel m = db.queryAllSceneSetting().stream()
                .filter(x -> x.getGroupId() == 7 && x.getNumid() == 1).findFirst().get();
        assertEquals("50/4000", m.getLight() + "/" + m.getTemperature());
        tap(d.findViewById(R.id.activity_scene_setting_v2_line_ok_bt));
        // the 10 lines of scene A (numid 0..8 and ALL) go out 5 per frame
        assertTrue(sent(1).startsWith("43 07 05 "));
        assertTrue(sent(2).startsWith("43 07 05 "));
        // The edited line can land in either frame, and its 50 and 4000 show up as 32 28.
        assertTrue(sent(1).contains("2F 32 28") || sent(2).contains("2F 32 28"));
        toastIs(s(R.string.fsxxcg));
        // After the frames are sent, the line dialog hides within 3 s.
        assertTrue(Phone.waitFor(() -> !d.isShown(), 3000));
    }

    @Test
    public void sceneWithNoLinesIsNotSent() {
        openV4(false);
        // Removes every scene_setting row of group 8, which card B uses, before the screen loads.
        db.getWritableDatabase().execSQL("delete from scene_setting where groupid = ?", new Object[]{8});
        SceneSettingV4Activity sa = scenes();
        hold(sa, R.id.group_b_cv);
        tap(popup(), s(R.string.zsz));
        tap(shown(R.id.activity_scene_setting_v2_line_ok_bt).findViewById(R.id.activity_scene_setting_v2_line_ok_bt));
        // The empty scene gets a toast and no loading tip is shown, so nothing is sent.
        toastIs(s(R.string.zsszytsj));
        assertFalse(tip(s(R.string.zhengzaijiazai)));
    }

    @Test
    public void fastSwitchForThePreviewedCard() {
        openV4(true);
        SceneSettingV4Activity sa = scenes();
        hold(sa, R.id.group_a_cv);
        tap(popup(), s(R.string.ksg));
        // The fast switch before any card is previewed only asks for a scene to be set first.
        toastIs(s(R.string.qxszcj));
        away();
        tap(sa.findViewById(R.id.group_a_cv));
        assertEquals("43 12 00 55", sent(0));
        hold(sa, R.id.group_a_cv);
        tap(popup(), s(R.string.ksg));
        // The fast switch is only sent after card A was previewed. The frame is 43 1C, group 0,
        // value 1, checksum 0x43 + 0x1C + 0 + 1 = 0x60.
        assertEquals("43 1C 00 01 60", sent(1));
        // The lamp's echo of the same bytes is what triggers the success toast, swaps the popup
        // label to ksk and saves the row.
        lamp.notify(frame(0x43, 0x1C, 0, 1));
        toastIs(s(R.string.gxcg));
        assertNotNull(byText(popup(), s(R.string.ksk)));
        List<FastModel> rows = db.queryAllFastModel(lamp.mac);
        assertEquals(1, rows.size());
        assertEquals("0/1", rows.get(0).getGroupId() + "/" + rows.get(0).getSwitchValue());
        tap(popup(), s(R.string.ksk));
        assertEquals("43 1C 00 00 5F", sent(2));
        lamp.notify(frame(0x43, 0x1C, 0, 0));
        toastIs(s(R.string.gxcg));
        rows = db.queryAllFastModel(lamp.mac);
        // The same group-0 row now holds switch value 0.
        assertEquals("0/0", rows.get(0).getGroupId() + "/" + rows.get(0).getSwitchValue());
        away();
        hold(sa, R.id.group_b_cv);
        tap(popup(), s(R.string.ksg));
        // Once card A is the previewed one, card B's fast switch is refused.
        toastIs(s(R.string.ksmsydqcjbf));
    }

    @Test
    public void groupsSelectSendAndRename() {
        openV4(true);
        menu(a, R.string.set_group);
        View d = dialog();
        tap(d.findViewById(R.id.fragment_work_task_v2_group_line_3_bt));
        tap(d.findViewById(R.id.fragment_work_task_v2_group_line_ok_bt));
        assertEquals(hex(frame(0x43, 0x06, 0x03, 0xFF)), sent(0));
        d.findViewById(R.id.fragment_work_task_v2_group_line_10_bt).performLongClick();
        Phone.idle();
        firstEdit(dialog()).setText("Hall");
        tap(dialog(), "确定");
        // The new name shows on the button while the group dialog is still open.
        assertEquals("Hall", text(d, R.id.fragment_work_task_v2_group_line_10_bt));
        tap(d.findViewById(R.id.fragment_work_task_v2_group_line_no_bt));
        // another tab and back: the grid's screen and its group dialog are built anew
        tap(a.findViewById(R.id.navigation_notifications));
        tap(a.findViewById(R.id.navigation_home));
        menu(a, R.string.set_group);
        // The rebuilt dialog still shows Hall, so the name outlives the dialog that set it.
        assertEquals("Hall", text(dialog(), R.id.fragment_work_task_v2_group_line_10_bt));
    }

    @Test
    public void renameTheLamp() {
        openV4(true);
        menu(a, R.string.clean_cash);
        View e = dialog();
        // OK with an empty field asks for a name.
        tap(e, s(R.string.queding));
        toastIs(s(R.string.qsrmc));
        firstEdit(e).setText("ABCDEFGHIJKLMNO");
        tap(e, s(R.string.queding));
        // Fifteen letters are refused with the length toast.
        toastIs(s(R.string.cccd));
        firstEdit(e).setText("Lamp");
        tap(e, s(R.string.queding));
        // The length byte 04 is followed by the ASCII codes of Lamp. The sum 0x1EC keeps EC.
        assertEquals("43 1B 04 4C 61 6D 70 EC", sent(0));
        toastIs(s(R.string.fsxxcg));
        // The saved name is the typed one behind the prefix SSEv4.
        assertEquals("SSEv4Lamp", db.queryEquipments().get(0).getName());
    }

    @Test
    public void resetLocalSceneData() {
        openV4(false);
        SceneSettingModel m = new SceneSettingModel();
        m.setGroupId(7);
        m.setNumid(0);
        m.setLight("80");
        m.setTemperature("3000");
        // Gives one row values so the reset can be seen clearing it.
        db.updateSceneSettingByGroupAndnum(m);
        menu(a, R.string.reset_app);
        toastIs(s(R.string.czcg));
        List<SceneSettingModel> all = db.queryAllSceneSetting();
        // The row count stays 120, and every light and temperature, including the row set above,
        // becomes empty.
        assertEquals(120, all.size());
        assertTrue(all.stream().allMatch(x -> x.getLight().isEmpty() && x.getTemperature().isEmpty()));
    }

    @Test
    public void allOnAllOff() {
        openV4(true);
        menu(a, R.string.kgd);
        // The parent of the label is tapped, meaning the row that holds the text rather than the
        // text itself.
        tap((View) byText(dialog(), s(R.string.kd)).getParent());
        // On is brightness 100 (0x64) for FF FF. The sum 0x2A9 keeps A9.
        assertEquals("43 04 FF FF 64 A9", sent(0));
        menu(a, R.string.kgd);
        tap((View) byText(dialog(), s(R.string.gd)).getParent());
        // Off is brightness 0. The sum 0x245 keeps 45.
        assertEquals("43 04 FF FF 00 45", sent(1));
    }

    @Test
    public void readScenesFromTheLampAndSave() {
        openV4(true);
        SceneSettingModel kept = new SceneSettingModel();
        kept.setGroupId(8);
        kept.setNumid(3);
        kept.setLight("80");
        kept.setTemperature("3000");
        // Group 8, numid 3 is set before the read so it can be checked afterwards.
        db.updateSceneSettingByGroupAndnum(kept);
        menu(a, R.string.get_scene_setting);
        // The read request is 44 0D with checksum 0x51.
        assertEquals("44 0D 51", sent(0));
        lamp.notify(frame(0x44, 0x0D, 0, 1, 0x1F, 0x32, 0x41));
        Phone.idle();
        View d = shown(R.id.dialog_ok);
        // The reply is shown for confirmation before anything is saved, and its text names id:1.
        assertTrue(text(d, R.id.double_input_dialog_one_tv).contains("id:1"));
        tap(d.findViewById(R.id.dialog_ok));
        // Saving runs in the background, so the test waits up to 5 s for group 7, numid 0 to read
        // 50 and 6500.
        assertTrue(Phone.waitFor(() -> db.queryAllSceneSetting().stream().anyMatch(x -> x.getGroupId() == 7
                && x.getNumid() == 0 && "50".equals(x.getLight()) && "6500".equals(x.getTemperature())), 5000));
        // The row the reply did not cover keeps its earlier value.
        assertTrue(db.queryAllSceneSetting().stream().anyMatch(x -> x.getGroupId() == 8 && x.getNumid() == 3 && "80".equals(x.getLight())));
    }

    @Test
    public void readAlarmsAndSceneTimersAndSave() {
        openV4(true);
        menu(a, R.string.get_alarm_setting);
        assertEquals("44 0E 52", sent(0));
        // One alarm reply with hour 7, minute 30, brightness 50 and temperature 40, followed by
        // one scene-timer reply.
        lamp.notify(frame(0x44, 0x0E, 1, 7, 30, 0x81, 50, 40));
        lamp.notify(frame(0x44, 0x12, 1, 0x3A, 30, 0x81));
        Phone.idle();
        tap(shown(R.id.dialog_ok).findViewById(R.id.dialog_ok));
        // Both saves finish in the background. The scene row appearing is the signal the test
        // waits on.
        assertTrue(Phone.waitFor(() -> db.queryV2Scene(lamp.mac).size() == 1, 5000));
        V2AlarmModel al = db.queryV2Alarms(lamp.mac).get(0);
        // 7 and 30 become 07:30, and 40 is stored as 4000. The day byte 0x81 is stored as 1000000.
        assertEquals("07:30 1000000 50 4000", al.getTime() + " " + al.getDay() + " " + al.getLight() + " " + al.getTemperature());
        SceneSqlModel sc = db.queryV2Scene(lamp.mac).get(0);
        assertEquals("07:30 1000000 2", sc.getTime() + " " + sc.getDay() + " " + sc.getScene());
    }

    /** Takes the scanner the screen started, reads the text with it and hands the result back. */
    private void scan(String qr) {
        // Takes the intent the screen started for a result and runs the scanner activity with it.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        CaptureActivity c = launch(CaptureActivity.class, r.intent);
        firstEdit(screen(c)).setText(qr);
        tap(screen(c), "确定");
        // Hands the scanner's result code and intent back to the screen, as the system does when
        // the scanner finishes.
        shadowOf(a).receiveResult(r.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        Phone.idle();
    }

    @Test
    public void registerInTheCloud() {
        openV4(false);
        menu(a, R.string.zc);
        View d = shown(R.id.type_sp);
        Spinner types = d.findViewById(R.id.type_sp);
        // The type list is loaded from the server, and the test waits up to 5 s for its three
        // entries.
        assertTrue(Phone.waitFor(() -> types.getCount() == 3, 5000));
        assertEquals("SSE V4 灯", types.getItemAtPosition(1));
        View ok = d.findViewById(R.id.double_input_dialog_ok_bt);
        // Each OK tap reports the first missing field, in this order: type, name, then number.
        tap(ok);
        toastIs(s(R.string.qxzsblx));
        types.setSelection(1);
        tap(ok);
        toastIs(s(R.string.qsrsbmc));
        type(d, R.id.double_input_dialog_1_et, "Desk");
        tap(ok);
        toastIs(s(R.string.qsmsbbh));
        tap(d.findViewById(R.id.double_input_dialog_2_et));
        scan("other,,,1,,,ABC,,,0A:1B:2C:3D:4E:5F");
        // A code whose first field is not seastar4416 is refused as a parse error.
        toastIs(s(R.string.ewmjxcw));
        tap(d.findViewById(R.id.double_input_dialog_2_et));
        scan("seastar4416,,,1,,,ABC,,,0A:1B:2C:3D:4E:5F,,,01:02:03:04:05:06");
        // The MAC field of the code fills the number field in lower case, without colons.
        assertEquals("0a1b2c3d4e5f", text(d, R.id.double_input_dialog_2_et));
        tap(ok);
        toastIs("注册成功");
        tap(ok);
        // Registering the same number again is refused by the server.
        toastIs("设备编号已注册");
    }

    @Test
    public void registerWithNoTypeListAsksForAType() {
        openV4(false);
        // Port 1 on the local host refuses the connection, so the type request fails.
        HttpUtil.URL = "http://127.0.0.1:1/";
        menu(a, R.string.zc);
        View d = shown(R.id.type_sp);
        assertTrue(Phone.waitFor(() -> toast() != null && toast().startsWith("GetEquipmentTypeNetworkError"), 5000));
        type(d, R.id.double_input_dialog_1_et, "Desk");
        type(d, R.id.double_input_dialog_2_et, "0a1b2c3d4e5f");
        tap(d.findViewById(R.id.double_input_dialog_ok_bt));
        // With no type list, OK still asks for a type even though name and number are filled in.
        toastIs(s(R.string.qxzsblx));
    }

    @Test
    public void wifiSetup() {
        String ssid = "HomeNetwork-2.4G-abc";
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // 2412 MHz is a 2.4 GHz channel.
        shadowOf(info).setFrequency(2412);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        openV4(true);
        menu(a, R.string.pw);
        View d = shown(R.id.double_input_dialog_ok_bt);
        // The dialog fills in the SSID of the network the phone is on.
        assertEquals(ssid, text(d, R.id.double_input_dialog_one_et));
        tap(d.findViewById(R.id.double_input_dialog_ok_bt));
        toastIs("密码不可以为空");
        type(d, R.id.double_input_dialog_two_et, "secret12");
        tap(d.findViewById(R.id.double_input_dialog_ok_bt));
        // a name over 16 goes in two parts, each with 2 * length + part
        assertEquals(f(ssid.substring(0, 16), 0x43, 0x1D, 40), sent(0));
        assertEquals(f(ssid.substring(16), 0x43, 0x1D, 41), sent(1));
        // The 8-character password fits one frame, with 2 × 8 = 16.
        assertEquals(f("secret12", 0x43, 0x1E, 16), sent(2));
        toastIs("设置成功");
        // After the success toast, a connecting tip appears within 2 s.
        assertTrue(Phone.waitFor(() -> tip(s(R.string.zzpw)), 2000));
        // Reply 44 15 01 replaces the connecting tip with the success tip.
        lamp.notify(frame(0x44, 0x15, 1));
        Phone.idle();
        assertTrue(tip("Wi-Fi链接成功"));
        assertFalse(tip(s(R.string.zzpw)));
        // Reply 44 15 00 shows the failure tip.
        lamp.notify(frame(0x44, 0x15, 0));
        Phone.idle();
        assertTrue(tip("Wi-Fi链接失败"));
    }

    /** Picks 07:30 in the picker the time row opens, and Monday only in the day sheet (all days at first). */
    private static void timeAndDay(Activity u, int timeRow, int dayRow) {
        tap(u.findViewById(timeRow));
        // The time row opens a TimePickerDialog, and the newest dialog is taken to be it.
        TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
        t.updateTime(7, 30);
        tap(t.getButton(DialogInterface.BUTTON_POSITIVE));
        tap(u.findViewById(dayRow));
        View d = dialog();
        for (int day : new int[]{R.id.antivity_update_alarm_line_2, R.id.antivity_update_alarm_line_3, R.id.antivity_update_alarm_line_4,
                R.id.antivity_update_alarm_line_5, R.id.antivity_update_alarm_line_6, R.id.antivity_update_alarm_line_7}) {
            tap(d.findViewById(day));
        }
        tap(d.findViewById(R.id.antivity_update_alarm_line_true));
    }

    @Test
    public void alarmsTab() {
        openV4(true);
        tap(a.findViewById(R.id.navigation_notifications));
        tap(a.findViewById(R.id.add_tev));
        UpdateAlarmV2Activity u = follow(a, UpdateAlarmV2Activity.class);
        timeAndDay(u, R.id.activity_update_alarm_v2_time, R.id.activity_update_alarm_v2_day);
        type(u.getWindow().getDecorView(), R.id.activity_update_alarm_v2_light_et, "50");
        type(u.getWindow().getDecorView(), R.id.activity_update_alarm_v2_temp_et, "4000");
        tap(u.findViewById(R.id.activity_update_alarm_v2_tev_save));
        toastIs(s(R.string.tjcg));
        // The list is read only after reenter, which implies it is not refreshed while the edit
        // screen is open.
        reenter(a);
        ListView list = a.findViewById(R.id.new_pending_work_list_list_lvLines);
        assertEquals("07:30", text(row(list, 0), R.id.alarm_clock_config_v2_line_time));
        tap(a.findViewById(R.id.alarm_clock_config_setting_tv));
        // 07 1E is 07:30 and 32 28 is 50 and 40. The sum 0x146 keeps 46.
        assertEquals("43 02 01 07 1E 81 32 28 46", sent(0));
        toastIs(s(R.string.fsxxcg));
        tap(row(list, 0).findViewById(R.id.setting_btn));
        u = follow(a, UpdateAlarmV2Activity.class);
        type(u.getWindow().getDecorView(), R.id.activity_update_alarm_v2_light_et, "60");
        tap(u.findViewById(R.id.activity_update_alarm_v2_tev_save));
        toastIs(s(R.string.gxcg));
        reenter(a);
        assertEquals("60", text(row(list, 0), R.id.alarm_clock_config_v2_line_light));
        tap(row(list, 0).findViewById(R.id.delete_btn));
        toastIs(s(R.string.sccg));
        assertEquals(0, list.getAdapter().getCount());
        tap(a.findViewById(R.id.alarm_clock_config_setting_tv));
        // Sending with no alarms left gives a toast instead of a frame.
        toastIs(s(R.string.nzzsfsyt));
    }

    @Test
    public void sceneTimersTab() {
        openV4(true);
        tap(a.findViewById(R.id.navigation_dashboard));
        tap(a.findViewById(R.id.add_tev));
        UpdateSceneV2Activity u = follow(a, UpdateSceneV2Activity.class);
        timeAndDay(u, R.id.activity_update_scene_v2_time, R.id.activity_update_scene_v2_day);
        ((Spinner) u.findViewById(R.id.activity_update_scene_v2_light_sp)).setSelection(2);
        tap(u.findViewById(R.id.activity_update_scene_v2_tev_save));
        toastIs(s(R.string.tjcg));
        reenter(a);
        ListView list = a.findViewById(R.id.new_pending_work_list_list_lvLines);
        // Spinner position 2 shows as scene C.
        assertEquals("C", text(row(list, 0), R.id.fragment_sence_v2_line_sence));
        tap(a.findViewById(R.id.alarm_clock_config_setting_tv));
        // The checksum is 0x43 + 0x0E + 0x01 + 0x3A + 0x1E + 0x81 = 0x12B, which keeps 2B.
        assertEquals("43 0E 01 3A 1E 81 2B", sent(0));
        toastIs(s(R.string.fsxxcg));
        tap(row(list, 0).findViewById(R.id.setting_btn));
        u = follow(a, UpdateSceneV2Activity.class);
        ((Spinner) u.findViewById(R.id.activity_update_scene_v2_light_sp)).setSelection(4);
        tap(u.findViewById(R.id.activity_update_scene_v2_tev_save));
        toastIs(s(R.string.gxcg));
        reenter(a);
        // Position 4 shows as E after the update.
        assertEquals("E", text(row(list, 0), R.id.fragment_sence_v2_line_sence));
        tap(row(list, 0).findViewById(R.id.delete_btn));
        toastIs(s(R.string.sccg));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void sceneTimersSentWhileLeavingStillReportSuccess() {
        openV4(true);
        SceneSqlModel m = new SceneSqlModel();
        m.setTime("07:30");
        m.setDay("1000000");
        m.setScene(2);
        m.setMac(lamp.mac);
        // The timer is put straight into the database, so the tab lists it without using the edit
        // screen.
        db.addV2Scene(m);
        tap(a.findViewById(R.id.navigation_dashboard));
        tap(a.findViewById(R.id.alarm_clock_config_setting_tv));
        assertEquals("43 0E 01 3A 1E 81 2B", sent(0));
        // The screens are closed after the frame went out but before the toast is checked.
        close();
        // The success toast still appears with the screens gone.
        toastIs(s(R.string.fsxxcg));
    }

    private DebugV4Activity debug() {
        menu(a, R.string.rdebug);
        return follow(a, DebugV4Activity.class);
    }

    /** Fills the debug screen's two-field dialog and taps OK. */
    private static void codes(String one, String two) {
        // Uses the newest showing dialog that holds the OK id.
        View d = shown(R.id.double_input_dialog_ok_bt);
        type(d, R.id.double_input_dialog_one_et, one);
        type(d, R.id.double_input_dialog_two_et, two);
        tap(d.findViewById(R.id.double_input_dialog_ok_bt));
    }

    @Test
    public void debugSwitchesAndCodes() {
        openV4(true);
        DebugV4Activity g = debug();
        ((SwitchButton) g.findViewById(R.id.switch_button_log)).toggle();
        // The log switch sends a 44 request, while the next two switches send 43 commands carrying
        // 01 and 00.
        assertEquals("44 09 4D", sent(0));
        ((SwitchButton) g.findViewById(R.id.switch_button_jdqsn)).toggle();
        assertEquals("43 15 01 59", sent(1));
        ((SwitchButton) g.findViewById(R.id.switch_button_ajbg)).toggle();
        assertEquals("43 16 00 59", sent(2));
        tap(g.findViewById(R.id.activity_debug_v2_jhyjms_tv));
        assertEquals("43 0C 4F", sent(3));
        tap(g.findViewById(R.id.szzjm_rl));
        codes("12", "");
        // An empty second field is refused before the range is checked.
        toastIs(s(R.string.bkysrkz));
        codes("12", "256");
        // 256 is refused, while 255 below is accepted.
        toastIs(s(R.string.zjmfw));
        codes("12", "255");
        // 12 and 255 are sent as 0C FF. The sum 0x15B keeps 5B.
        assertEquals("43 0D 0C FF 5B", sent(4));
        toastIs(s(R.string.fsxxcg));
        tap(g.findViewById(R.id.setting_time_space_rl));
        codes("21", "2");
        // 21 fails the first field's range and 11 fails the second's, while 5 and 2 pass both.
        toastIs(s(R.string.sjsrfw));
        codes("5", "11");
        toastIs(s(R.string.jgsrfw));
        codes("5", "2");
        assertEquals("43 14 05 02 5E", sent(5));
    }

    @Test
    public void debugRepliesLogResetAndQrCode() {
        openV4(true);
        FastModel fm = new FastModel();
        fm.setMac(lamp.mac);
        // A fast row for this lamp is added first so that the reset can be seen deleting it.
        db.addFastModel(fm);
        DebugV4Activity g = debug();
        tap(g.findViewById(R.id.activity_debug_v2_get_host_num_rl));
        assertEquals("44 05 49", sent(0));
        lamp.notify(frame(0x44, 0x05, 0x0C, 0xFF));
        Phone.idle();
        // The two data bytes 0C FF are shown in decimal as 12,255.
        assertEquals("12,255", text(g.getWindow().getDecorView(), R.id.activity_debug_v2_maincode_tv));
        lamp.notify(new byte[]{0x44, 0x05, 0x0D});
        Phone.idle();
        // A reply too short to hold both bytes leaves the shown value unchanged.
        assertEquals("12,255", text(g.getWindow().getDecorView(), R.id.activity_debug_v2_maincode_tv));
        tap(g.findViewById(R.id.activity_debug_v2_get_soft_edi_rl));
        assertEquals("44 01 45", sent(1));
        // The version reply carries its text right after 44 01, with no checksum byte.
        lamp.notify(new byte[]{0x44, 0x01, 'V', '1', '.', '0'});
        Phone.idle();
        assertEquals("V1.0", text(g.getWindow().getDecorView(), R.id.activity_debug_v2_softversion_tv));
        tap(g.findViewById(R.id.activity_debug_v2_show_log_rl));
        View log = shown(R.id.dialog_close);
        // Any raw bytes from the lamp are added to the open log dialog as text.
        lamp.notify("boot ok".getBytes());
        Phone.idle();
        assertTrue(text(log, R.id.double_input_dialog_one_tv).contains("boot ok"));
        tap(log.findViewById(R.id.dialog_close));
        tap(g.findViewById(R.id.czsb_rl));
        tap(dialog(), s(R.string.sc));
        // Confirming the reset sends 43 0B 4E and deletes this lamp's fast rows.
        assertEquals("43 0B 4E", sent(2));
        assertTrue(db.queryAllFastModel(lamp.mac).isEmpty());
        tap(g.findViewById(R.id.get_qrcode_rl));
        assertEquals("44 16 5A", sent(3));
        // The reply holds '1', then ABC, then two six-byte MACs, and frame() adds a checksum after
        // them.
        lamp.notify(frame(0x44, 0x16, '1', 'A', 'B', 'C', 0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F, 1, 2, 3, 4, 5, 6));
        Phone.idle();
        Bitmap b = ((BitmapDrawable) ((ImageView) shown(R.id.image).findViewById(R.id.image)).getDrawable()).getBitmap();
        // RGBLuminanceSource needs the bitmap's pixels as an ARGB int array, row by row.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            // The decoded text matches the code the register test scans: fields joined by ",,,"
            // with the MACs written as upper-case hex pairs.
            assertEquals("seastar4416,,,1,,,ABC,,,0A:1B:2C:3D:4E:5F,,,01:02:03:04:05:06", new QRCodeReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText());
        } catch (Exception e) {
            // The decoder's checked exceptions are wrapped so that a failure to read the code
            // fails the test.
            throw new AssertionError(e);
        }
    }
}
