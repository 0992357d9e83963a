/*
 * Robolectric tests for the V1 lamp screen, EquipmentActivity, and the UpdateAlarmActivity and
 * DebugV1Activity screens it opens. Each test opens the saved V1 device through the Devices
 * helpers, connects a FakeLamp, and compares the exact frames the lamp receives as hex strings. A
 * cursor into lamp.frames makes each check see only the frames sent since the previous one.
 * Replies are injected with lamp.notify and delivered with Phone.idle. In every outgoing frame
 * shown, the last byte is the low byte of the sum of the bytes before it: for example
 * 43+04+FF+FF+32 = 0x277 gives 77.
 */
package com.altenor.lamp.activity;

import static com.altenor.lamp.Devices.*;
import static com.altenor.lamp.Ui.*;
import static org.junit.Assert.*;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.host.FakeLamp;
import com.altenor.lamp.host.Phone;
import com.altenor.lamp.model.EquipmentModel;
import com.altenor.lamp.model.V1AlarmModel;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The V1 lamp's screen: each grid job, the alarm tab and its editor, and the debug screen. */
@RunWith(RobolectricTestRunner.class)
public class V1LampTest {
    @After
    public void leave() {
        close();
    }

    private static final String V1 = AtmOsApplication.V1Name;
    private final CacheTaskDb db = new CacheTaskDb(RuntimeEnvironment.getApplication());
    private EquipmentActivity a;
    private FakeLamp lamp;
    /**
     * Index in lamp.frames of the first frame not yet returned by sent(). connected() moves it
     * past the frames from connecting, so those never appear in checks.
     */
    private int seen;

    /** Opens the V1 lamp from the device list and connects it. */
    private void connected() {
        a = open(V1, "V1", EquipmentActivity.class);
        lamp = connect(a, V1);
        seen = lamp.frames.size();
    }

    private String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The frames the lamp received since the last call, as hex, one per line. */
    private String sent() {
        StringBuilder b = new StringBuilder();
        for (; seen < lamp.frames.size(); seen++) {
            b.append(b.length() == 0 ? "" : "\n").append(hex(lamp.frames.get(seen)));
        }
        return b.toString();
    }

    /**
     * Asserts that at least n frames have arrived past seen, then returns all new ones. An extra
     * frame therefore makes the string comparison fail instead of going unnoticed.
     */
    private String sent(int n) {
        assertTrue(frames(lamp, seen + n));
        return sent();
    }

    /** Types into the open dialog's first field and taps its OK. */
    private void enter(String text) {
        firstEdit(dialog()).setText(text);
        tap(dialog(), s(R.string.queding));
    }

    @Test
    public void connectRefusesBackAndDisconnects() {
        connected();
        assertEquals(s(R.string.dklj), title(a, 0));
        // While connected, back only shows the qxdklylj toast and keeps the screen open.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(s(R.string.qxdklylj), toast());
        assertFalse(a.isFinishing());
        // The lamp drops the link. After idle, the screen reports it and menu item 0 switches its
        // title from dklj to ljsb.
        lamp.drop();
        Phone.idle();
        assertEquals(s(R.string.lydklj), toast());
        assertEquals(s(R.string.ljsb), title(a, 0));
        connect(a, V1);
        // After reconnecting, the dklj menu item disconnects the lamp itself, and back then
        // finishes the screen.
        menu(a, R.string.dklj);
        assertFalse(lamp.isConnected());
        assertEquals(s(R.string.ljsb), title(a, 0));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void brightnessSendsValueAndRefusesEmptyAndOutOfRange() {
        connected();
        menu(a, R.string.v1_set_light);
        // Empty input, 101 and an eleven-digit value are each refused with a toast and send
        // nothing. 50 is sent as 0x32 in the fifth byte.
        enter("");
        assertEquals(s(R.string.qsrld), toast());
        enter("101");
        assertEquals(s(R.string.ldqzfw), toast());
        enter("12345678901");
        assertEquals(s(R.string.ldqzfw), toast());
        assertEquals("", sent());
        enter("50");
        assertEquals("43 04 FF FF 32 77", sent(1));
    }

    /**
     * Builds the expected time frame: year modulo 2000, Calendar's day of week minus one (so
     * Sunday gives 0), month plus one, then day, hour, minute and second.
     */
    private static String clock() {
        Calendar c = Calendar.getInstance();
        return hex(frame(0x43, 0x01, c.get(Calendar.YEAR) % 2000, c.get(Calendar.DAY_OF_WEEK) - 1,
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
    }

    @Test
    public void clockSyncSendsPhoneTime() {
        connected();
        String before = clock();
        menu(a, R.string.reset_time);
        String got = sent(1);
        // Snapshots are taken before and after the tap, so a second that ticks over between them
        // still matches one of the two.
        assertTrue(got, got.equals(before) || got.equals(clock()));
    }

    @Test
    public void renameSendsNameAndStoresIt() {
        connected();
        menu(a, R.string.clean_cash);
        enter("");
        assertEquals(s(R.string.qsrmc), toast());
        // Fifteen characters are refused with cccd.
        enter("ABCDEFGHIJKLMNO");
        assertEquals(s(R.string.cccd), toast());
        assertEquals("", sent());
        enter("Lamp 灯");
        // The name goes out with length byte 8: four letters, the space sent as '+', and the three
        // UTF-8 bytes of the last character. The stored name gains the SSEv1 prefix.
        assertEquals(hex(frame(0x43, 0x1B, 8, 'L', 'a', 'm', 'p', '+', 0xE7, 0x81, 0xAF)), sent(1));
        assertEquals(s(R.string.fsxxcg), toast());
        EquipmentModel m = db.queryEquipments().get(0);
        assertEquals("SSEv1Lamp 灯", m.getName());
    }

    @Test
    public void allOnAndAllOff() {
        connected();
        // The kgd menu's two items reuse the brightness command with 0x64 (100) and 0x00.
        menu(a, R.string.kgd);
        item(s(R.string.kd));
        assertEquals("43 04 FF FF 64 A9", sent(1));
        menu(a, R.string.kgd);
        item(s(R.string.gd));
        assertEquals("43 04 FF FF 00 45", sent(1));
    }

    /** Taps a menu dialog's item (the item view, not its text, takes the click). */
    private static void item(String text) {
        View v = byText(dialog(), text);
        while (!(v instanceof com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView)) {
            v = (View) v.getParent();
        }
        tap(v);
    }

    // ---- alarms ----

    private ListView alarms() {
        // The alarm tab's list uses the same view id as the start screens' lists.
        tap(a.findViewById(R.id.navigation_notifications));
        return a.findViewById(R.id.new_pending_work_list_list_lvLines);
    }

    /**
     * Writes an alarm row straight into the db for this lamp's MAC, bypassing the editor and
     * sending nothing to the lamp.
     */
    private void store(String time, String day, int light) {
        V1AlarmModel m = new V1AlarmModel();
        m.setTime(time);
        m.setDay(day);
        m.setLight(light);
        m.setMac(lamp.mac);
        assertTrue(db.addV1Alarm(m));
    }

    /** Picks the time in the editor's picker. */
    private static void pick(UpdateAlarmActivity u, int h, int m) {
        tap(u.findViewById(R.id.activity_update_alarm_time));
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(h, m);
        tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Toggles the named days in the day sheet and confirms it. */
    private static void days(UpdateAlarmActivity u, int... dayNames) {
        tap(u.findViewById(R.id.activity_update_alarm_day));
        View sheet = dialog();
        for (int d : dayNames) {
            tap(sheet, u.getString(d));
        }
        tap(sheet, u.getString(R.string.queding));
    }

    private UpdateAlarmActivity editor() {
        tap(a.findViewById(R.id.add_tev));
        return follow(a, UpdateAlarmActivity.class);
    }

    /**
     * Saves, then re-enters the lamp screen so it resumes after the editor closes and its list
     * shows the change.
     */
    private void save(UpdateAlarmActivity u) {
        tap(u.findViewById(R.id.activity_update_alarm_tev_save));
        reenter(a);
    }

    @Test
    public void alarmsAreAddedEditedAndDeleted() {
        connected();
        ListView list = alarms();
        UpdateAlarmActivity u = editor();
        pick(u, 7, 5);
        // The day sheet starts with every day set, so toggling z6 and z7 leaves the five days the
        // row lists.
        days(u, R.string.z6, R.string.z7);
        type(screen(u), R.id.activity_update_alarm_light_et, "50");
        save(u);
        assertEquals(s(R.string.tjcg), toast());
        assertTrue(u.isFinishing());
        View row = row(list, 0);
        assertEquals("07:05", text(row, R.id.alarm_clock_config_line_time));
        assertEquals("50", text(row, R.id.alarm_clock_config_line_light));
        assertEquals("周一 周二 周三 周四 周五 ", text(row, R.id.alarm_clock_config_line_day));

        tap(row.findViewById(R.id.setting_btn));
        u = follow(a, UpdateAlarmActivity.class);
        assertEquals("07:05", text(screen(u), R.id.activity_update_alarm_tev_time));
        // Toggling z7 again sets it back. The stored mask has one character per day in the row's
        // order, so a row missing only its sixth name gives "1111101".
        days(u, R.string.z7);
        type(screen(u), R.id.activity_update_alarm_light_et, "80");
        save(u);
        assertEquals(s(R.string.gxcg), toast());
        assertEquals(1, list.getAdapter().getCount());
        row = row(list, 0);
        assertEquals("80", text(row, R.id.alarm_clock_config_line_light));
        assertEquals("周一 周二 周三 周四 周五 周日 ", text(row, R.id.alarm_clock_config_line_day));
        assertEquals("1111101", db.queryV1Alarms(lamp.mac).get(0).getDay());

        tap(row.findViewById(R.id.delete_btn));
        assertEquals(s(R.string.sccg), toast());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, db.queryV1Alarms(lamp.mac).size());
        // Adding, editing and deleting alarms only touch the db and never send a frame to the
        // lamp.
        assertEquals("", sent());
    }

    @Test
    public void tabsShownAgainKeepTheirAlarmsAndBanner() {
        // The lamp is not connected here; the lamp object only supplies the MAC that store needs.
        a = open(V1, "V1", EquipmentActivity.class);
        lamp = Phone.lamp(V1);
        store("07:05", "1000000", 50);
        assertEquals(1, alarms().getAdapter().getCount());
        tap(a.findViewById(R.id.navigation_home));
        assertTrue(banner(a));
        assertEquals(1, alarms().getAdapter().getCount());
    }

    @Test
    public void alarmEditorRefusesBadInput() {
        connected();
        ListView list = alarms();
        store("07:05", "1000000", 50);
        UpdateAlarmActivity u = editor();
        // An untouched editor is refused with ldzbnwk and stays open.
        save(u);
        assertEquals(s(R.string.ldzbnwk), toast());
        assertFalse(u.isFinishing());
        u = editor();
        type(screen(u), R.id.activity_update_alarm_light_et, "101");
        save(u);
        assertEquals(s(R.string.ldqzfw), toast());
        u = editor();
        pick(u, 7, 5);
        // Toggling z2 to z7 leaves only the first day at 07:05, the same as the stored "1000000"
        // alarm, so it is refused with nzsjbkycf.
        days(u, R.string.z2, R.string.z3, R.string.z4, R.string.z5, R.string.z6, R.string.z7);
        type(screen(u), R.id.activity_update_alarm_light_et, "60");
        save(u);
        assertEquals(s(R.string.nzsjbkycf), toast());
        u = editor();
        // Toggling all seven days leaves none set: the sheet shows rqbkywk and stays open.
        days(u, R.string.z1, R.string.z2, R.string.z3, R.string.z4, R.string.z5, R.string.z6, R.string.z7);
        assertEquals(s(R.string.rqbkywk), toast());
        assertNotNull(dialog());
        // Seven more rows make eight. A ninth new alarm is refused with the limit message naming
        // 8, while editing an existing one still succeeds.
        for (int i = 1; i < 8; i++) {
            store("1" + i + ":00", "1111111", 10);
        }
        reenter(a);
        assertEquals(8, list.getAdapter().getCount());
        u = editor();
        type(screen(u), R.id.activity_update_alarm_light_et, "60");
        save(u);
        assertEquals(s(R.string.ldnzzdsz) + "8" + s(R.string.t), toast());
        assertEquals(8, db.queryV1Alarms(lamp.mac).size());
        tap(row(list, 0).findViewById(R.id.setting_btn));
        u = follow(a, UpdateAlarmActivity.class);
        type(screen(u), R.id.activity_update_alarm_light_et, "70");
        save(u);
        assertEquals(s(R.string.gxcg), toast());
    }

    @Test
    public void alarmsAreSentInOneOrTwoFramesAndRefusedWhenNoneOrOverEight() {
        connected();
        alarms();
        View send = a.findViewById(R.id.alarm_clock_config_setting_tv);
        tap(send);
        assertEquals(s(R.string.nzzsfsyt), toast());
        store("08:30", "1111100", 50);
        store("07:05", "0000011", 100);
        reenter(a);
        tap(send);
        // Alarms go out in time order, each as hour, minute, day byte and brightness, after a
        // count byte. Character i of the mask sets bit i and bit 7 is always set: "0000011" gives
        // 0x60|0x80 = 0xE0, "1111100" gives 0x1F|0x80 = 0x9F, and "1111111" gives 0xFF.
        assertEquals(hex(frame(0x43, 0x02, 2, 7, 5, 0xE0, 100, 8, 30, 0x9F, 50)), sent(1));
        for (int h = 9; h < 13; h++) {
            store(String.format("%02d:00", h), "1111111", 10);
        }
        reenter(a);
        tap(send);
        // With six alarms, command 0x02 carries the first four and command 0x03 the remaining two,
        // each with its own count byte.
        assertEquals(hex(frame(0x43, 0x02, 4, 7, 5, 0xE0, 100, 8, 30, 0x9F, 50, 9, 0, 0xFF, 10, 10, 0, 0xFF, 10))
                + "\n" + hex(frame(0x43, 0x03, 2, 11, 0, 0xFF, 10, 12, 0, 0xFF, 10)), sent(2));
        for (int h = 13; h < 16; h++) {
            store(String.format("%02d:00", h), "1111111", 10);
        }
        reenter(a);
        tap(send);
        // Nine alarms are refused with the editor's limit message and nothing is sent.
        assertEquals(s(R.string.ldnzzdsz) + "8" + s(R.string.t), toast());
        assertEquals("", sent());
    }

    // ---- debug ----

    private DebugV1Activity debug() {
        // Opening the debug screen sends the 44 5F read; this helper consumes that frame so tests
        // start from an empty sent().
        connected();
        menu(a, R.string.rdebug);
        DebugV1Activity d = follow(a, DebugV1Activity.class);
        assertEquals("44 5F A3", sent(1));
        return d;
    }

    /** The open dialog that holds the view (send tips may have opened after it). */
    private static final int OK = R.id.double_input_dialog_ok_bt;
    private static final int OK4 = R.id.double_input_dialog_ok_zdy_bt;

    /**
     * Sets each listed field to the value at the same position; there must be at least as many
     * values as ids.
     */
    private static void fill(View dialog, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(values[i]);
        }
    }

    private static final int[] CODE = {R.id.double_input_dialog_one_et, R.id.double_input_dialog_two_et};
    private static final int[] KEYS = {R.id.double_input_dialog_one_et, R.id.double_input_dialog_two_et,
            R.id.double_input_dialog_c_et, R.id.double_input_dialog_d_et};

    @Test
    public void debugReadsAndSetsRtcHostCodeKeysAndSendCount() {
        DebugV1Activity d = debug();
        // The reply 44 5F 1 7 turns the RTC switch on and shows 7 as the send count.
        lamp.notify(frame(0x44, 0x5F, 1, 7));
        Phone.idle();
        // the switch's animation reports the state set from the reply as a change too: drain it
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        sent();
        SwitchButton rtc = d.findViewById(R.id.switch_button_rtc);
        assertTrue(rtc.isChecked());
        assertEquals("7", text(screen(d), R.id.send_count_tv));
        // Switching RTC off sends 0x13 with 0 and stores false under "debug_rtc" plus the MAC in
        // atm_config.
        rtc.toggle();
        assertEquals(hex(frame(0x43, 0x13, 0)), sent(1));
        assertEquals(s(R.string.fsxxcg), toast());
        assertFalse(d.getSharedPreferences("atm_config", 0).getBoolean("debug_rtc" + lamp.mac, true));

        // The host-code read is 44 05. A reply of 12 and 200 is shown as "12,200".
        tap(d.findViewById(R.id.activity_debug_v2_get_host_num_rl));
        assertEquals("44 05 49", sent(1));
        lamp.notify(frame(0x44, 0x05, 12, 200));
        Phone.idle();
        assertEquals("12,200", text(screen(d), R.id.activity_debug_v2_maincode_tv));
        // three-byte replies lack the byte after the first value: nothing changes
        lamp.notify(new byte[]{0x44, 0x05, 13});
        lamp.notify(new byte[]{0x44, 0x5F, 0});
        Phone.idle();
        assertEquals("12,200", text(screen(d), R.id.activity_debug_v2_maincode_tv));
        tap(d.findViewById(R.id.szzjm_rl));
        // shown(OK) finds the open dialog that holds OK. Confirming sends 0x0D with both values
        // and closes the dialog.
        fill(shown(OK), CODE, "12", "200");
        tap(shown(OK).findViewById(OK));
        assertEquals(hex(frame(0x43, 0x0D, 12, 200)), sent(1));
        assertNull(shown(OK));

        // The key read is 44 14, and its reply fills the four fields. Changing the third to 50
        // sends all four back under 0x14.
        tap(d.findViewById(R.id.zdyajld));
        assertEquals("44 14 58", sent(1));
        lamp.notify(frame(0x44, 0x14, 10, 20, 30, 40));
        Phone.idle();
        assertEquals("40", text(shown(OK4), R.id.double_input_dialog_d_et));
        fill(shown(OK4), new int[]{R.id.double_input_dialog_c_et}, "50");
        tap(shown(OK4).findViewById(OK4));
        assertEquals(hex(frame(0x43, 0x14, 10, 20, 50, 40)), sent(1));
        assertNull(shown(OK4));

        tap(d.findViewById(R.id.szfscs_rl));
        // Setting 20 sends 0x23, and only the lamp's echoed 0x23 reply updates the shown count.
        enter("20");
        assertEquals(hex(frame(0x43, 0x23, 20)), sent(1));
        lamp.notify(frame(0x43, 0x23, 20));
        Phone.idle();
        assertEquals("20", text(screen(d), R.id.send_count_tv));
    }

    @Test
    public void debugRefusesEmptyAndOutOfRangeValues() {
        DebugV1Activity d = debug();
        tap(d.findViewById(R.id.szzjm_rl));
        View code = shown(OK);
        // An empty host-code field is refused with bkysrkz. 256 and an eleven-digit value are
        // refused with zjmfw.
        fill(code, CODE, "", "1");
        tap(code.findViewById(OK));
        assertEquals(s(R.string.bkysrkz), toast());
        fill(code, CODE, "256", "1");
        tap(code.findViewById(OK));
        assertEquals(s(R.string.zjmfw), toast());
        fill(code, CODE, "99999999999", "1");
        tap(code.findViewById(OK));
        assertEquals(s(R.string.zjmfw), toast());
        tap(code.findViewById(R.id.double_input_dialog_cancel_bt));

        tap(d.findViewById(R.id.zdyajld));
        assertEquals("44 14 58", sent(1));
        View keys = shown(OK4);
        // An empty fourth key field is refused, and so is 101.
        fill(keys, KEYS, "1", "2", "3", "");
        tap(keys.findViewById(OK4));
        assertEquals(s(R.string.bkysrkz), toast());
        fill(keys, KEYS, "1", "2", "3", "101");
        tap(keys.findViewById(OK4));
        assertEquals(s(R.string.zjmfw), toast());
        tap(keys.findViewById(R.id.double_input_dialog_cancel_zdy_bt));

        tap(d.findViewById(R.id.szfscs_rl));
        // A count of 151, a non-digit character and a negative value are each refused with the
        // same toast. Nothing is sent anywhere in this test beyond the opening read.
        enter("151");
        assertEquals("参数不合法", toast());
        enter("1#");
        assertEquals("参数不合法", toast());
        enter("-1");
        assertEquals("参数不合法", toast());
        assertEquals("", sent());
    }
}
