/*
 * Tests the light sensor's grid screen, its data tab, and the DebugSensorActivity pages opened
 * from grid titles. Each check is made against the fake lamp's received frames and the atm_config
 * preferences. sensor() opens and connects the screen and sets seen, a cursor into lamp.frames
 * that next() advances by one frame. Each test therefore calls sensor() first and reads frames in
 * the order they were sent. Mode pages store sensor_set_type; once it is set, other mode pages
 * refuse to open until reset() clears it. The later tests feed refused input, which must send
 * nothing.
 */
package com.altenor.lamp.activity;

import static com.altenor.lamp.Devices.*;
import static com.altenor.lamp.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.host.FakeLamp;
import com.altenor.lamp.host.Phone;
import com.altenor.lamp.model.EquipmentModel;
import com.altenor.lamp.model.V2AlarmModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The SSE-MS light sensor: its grid, its data tab, its mode and debug pages and its alarms. */
@RunWith(RobolectricTestRunner.class)
public class SensorTest {
    @After
    public void leave() {
        close();
    }

    private EquipmentSensorActivity a;
    private FakeLamp lamp;
    /**
     * Index of the next frame next() returns; set after connecting, so connect frames are never
     * read as a test's own.
     */
    private int seen;

    /** Opens the sensor from the device list and connects it with M01. */
    private void sensor() {
        a = open(AtmOsApplication.SensorName, "sensor", EquipmentSensorActivity.class);
        lamp = connect(a, AtmOsApplication.SensorName);
        seen = lamp.frames.size();
    }

    /** The next frame the lamp received. */
    private String next() {
        // Waits until frame seen exists, then returns it as hex and moves seen on by one.
        assertTrue("no frame " + seen, frames(lamp, seen + 1));
        return hex(lamp.frames.get(seen++));
    }

    private void nothingSent() {
        // Idles first, so a queued send would land before the count is compared.
        Phone.idle();
        assertEquals(seen, lamp.frames.size());
    }

    private SharedPreferences prefs() {
        return a.getSharedPreferences("atm_config", 0);
    }

    private String s(int id) {
        return a.getString(id);
    }

    private DebugSensorActivity page(String title) {
        // One activity class serves every mode page and the debug page; the grid title chosen
        // decides which rows it shows.
        menu(a, title);
        return follow(a, DebugSensorActivity.class);
    }

    private void back(Activity page) {
        // The page is finished and reenter is called on the grid screen before preferences are
        // read or the next menu tap is made.
        page.finish();
        reenter(a);
    }

    /** Long-presses a row, types the value into the edit dialog and confirms; returns the dialog. */
    private View edit(View row, String value) {
        // Returns the dialog so callers can type again after a refusal; dataTabThresholds shows
        // that a refused dialog stays showing.
        row.performLongClick();
        Phone.idle();
        View d = dialog();
        firstEdit(d).setText(value);
        tap(d, "确定");
        return d;
    }

    /** The ids of the rows a debug page shows, in order. */
    private static String rows(DebugSensorActivity d) {
        // Walks the siblings of btnBack from index 1, so child 0 is never listed, and strips the
        // activity_debug_v2_ prefix; only VISIBLE rows count, which is how each mode page's row
        // set is checked.
        ViewGroup list = (ViewGroup) d.findViewById(R.id.btnBack).getParent();
        StringBuilder b = new StringBuilder();
        for (int i = 1; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE) {
                b.append(b.length() == 0 ? "" : " ")
                        .append(d.getResources().getResourceEntryName(v.getId()).replace("activity_debug_v2_", ""));
            }
        }
        return b.toString();
    }

    private void reset() {
        DebugSensorActivity m09 = page(s(R.string.rdebug));
        tap(m09.findViewById(R.id.activity_debug_v2_clear_equipment_rl));
        assertEquals("43 11 54", next());
        back(m09);
        // Read with default 0, so this passes only if -1 is actually stored after the clear.
        assertEquals(-1, prefs().getInt("sensor_set_type", 0));
    }

    private void dataTab() {
        ((BottomNavigationView) a.findViewById(R.id.main_bottom)).setSelectedItemId(R.id.navigation_dashboard);
        Phone.idle();
    }

    @Test
    public void connectAndDisconnect() {
        sensor();
        assertTrue(lamp.isConnected());
        assertEquals(s(R.string.dklj), title(a, 0));
        // While connected, back only toasts qxdklylj and keeps the screen; after disconnecting,
        // the same key finishes it.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(s(R.string.qxdklylj), toast());
        assertFalse(a.isFinishing());
        menu(a, R.string.dklj);
        assertTrue(Phone.waitFor(() -> EquipmentSensorActivity.mDevice == null, 3000));
        assertFalse(lamp.isConnected());
        assertEquals(s(R.string.lydklj), toast());
        assertEquals(s(R.string.ljsb), title(a, 0));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void lightAndColourTemperaturePerGroup() {
        sensor();
        menu(a, R.string.set_light_temp);
        View d = dialog();
        Spinner group = d.findViewById(R.id.activity_update_scene_v2_light_sp);
        // Sixteen group entries; the default group gives 01 in the first frame, and index 15 gives
        // FF in the second.
        assertEquals(16, group.getCount());
        ((EditText) d.findViewById(R.id.input_light_temp_v2_light_et)).setText("50");
        tap(d, "设置亮度");
        assertEquals("43 04 01 FF 32 79", next());
        group.setSelection(15);
        ((EditText) d.findViewById(R.id.input_light_temp_v2_temp_et)).setText("4000");
        tap(d, "设置色温");
        assertEquals("43 05 FF FF 28 6E", next());
    }

    @Test
    public void groupsAndGroupNames() {
        sensor();
        menu(a, R.string.set_group);
        View d = dialog();
        tap(d, "3");
        tap(d, "确定");
        assertEquals("43 06 03 FF 4B", next());
        assertEquals(s(R.string.fsxxcg), toast());
        tap(d, "ALL");
        tap(d, "确定");
        assertEquals("43 06 FF FF 47", next());
        edit(byText(d, "3"), "Hall");
        assertNotNull(byText(d, "Hall"));
        // Renaming button "3" stores the name under groupName + mac + 2, and the light dialog's
        // spinner then shows it at position 2, so group buttons map to zero-based indexes.
        assertEquals("Hall", prefs().getString("groupName" + AtmOsApplication.mac + 2, null));
        menu(a, R.string.set_light_temp);
        assertEquals("Hall", ((Spinner) dialog().findViewById(R.id.activity_update_scene_v2_light_sp)).getItemAtPosition(2));
    }

    @Test
    public void renameSensor() {
        sensor();
        menu(a, R.string.clean_cash);
        View d = dialog();
        firstEdit(d).setText("abc");
        tap(d, "确定");
        // "abc" goes out as a length byte 03 followed by its ASCII codes 61 62 63; the database
        // name is asserted to gain the SSE-MS prefix.
        assertEquals("43 1B 03 61 62 63 87", next());
        assertEquals(s(R.string.fsxxcg), toast());
        EquipmentModel m = new CacheTaskDb(a).queryEquipments().get(0);
        assertEquals(lamp.mac + " SSE-MSabc", m.getMac() + " " + m.getName());
    }

    /** Each mode page shows its rows and each row sends its frame; a page that set a mode locks the others until reset. */
    @Test
    public void modePagesSendTheirRowsAndLockTheirMode() {
        sensor();
        // Each entry holds the page title, the sensor_set_type expected after leaving, the visible
        // row ids in order, and the frames sent by tapping those rows in that order, joined by |.
        String[][] pages = {
                {"单组恒照度", "0", "heng_zhao_rl zhdodujiaozhun_rl sdzh_rl hzdcj_rl",
                        "43 0B F4 01 43|43 09 00 00 4C|43 20 00 63"},
                {"多组恒照度", "-1", "zhdodujiaozhun_rl hzdcj_rl hzd_group_rl", "43 09 00 00 4C"},
                {s(R.string.hwd), "1", "min_zhao_rl heng_wen_rl zhdodujiaozhun_rl sdzh_rl",
                        "43 12 C8 00 1D|43 0C 01 0F 5F|43 09 00 00 4C|43 20 00 63"},
                {s(R.string.rgld), "2", "ldwrzxld_rl ldwrzdld_rl ldys24_rl ldys58_rl sdzh_rl",
                        "43 16 0A 63|43 21 0A 6E|43 1F 00 00 62|43 1A 00 00 5D|43 20 00 63"},
                {s(R.string.thld), "3", "zhdodujiaozhun_rl htdlzdz_rl sdzh_rl", "43 09 00 00 4C|43 1C 64 00 C3|43 20 00 63"},
                {s(R.string.yxclld), "4", "ldys24_rl ldys58_rl gyldscyxxhsn_rl", "43 1F 00 00 62|43 1A 00 00 5D|43 1D 60"}};
        for (String[] p : pages) {
            DebugSensorActivity d = page(p[0]);
            assertEquals(p[2], rows(d));
            StringBuilder sent = new StringBuilder();
            for (String row : p[2].split(" ")) {
                // Rows starting with hzd are not tapped here, so pages holding them list fewer
                // frames than rows.
                if (!row.startsWith("hzd")) {
                    tap(d.findViewById(d.getResources().getIdentifier("activity_debug_v2_" + row, "id", a.getPackageName())));
                    sent.append(sent.length() == 0 ? "" : "|").append(next());
                }
            }
            assertEquals(p[3], sent.toString());
            back(d);
            // Read with default -1, so the multi-group page, which expects -1, passes whether the
            // key is absent or stored as -1.
            assertEquals(Integer.parseInt(p[1]), prefs().getInt("sensor_set_type", -1));
            if (!p[1].equals("-1")) {
                // Probes the lock from a different page so a page never tries to reopen itself;
                // the refused menu must toast msbf plus the locking page's title and start no
                // activity.
                String other = p[0].equals("单组恒照度") ? s(R.string.hwd) : "单组恒照度";
                menu(a, other);
                assertEquals(s(R.string.msbf) + p[0], toast());
                assertNull(shadowOf(a).getNextStartedActivity());
                // Clears the lock so the next page in the table can set its own mode; the order of
                // the table matters only through this shared preference.
                reset();
            }
        }
    }

    @Test
    public void editParameterThenSendIt() {
        sensor();
        DebugSensorActivity d = page(s(R.string.hwd));
        View row = d.findViewById(R.id.activity_debug_v2_heng_wen_rl);
        // Editing stores the value and shows it but sends nothing; only tapping the row sends, and
        // that tap is what sets mode 1.
        edit(row, "-5");
        assertEquals(s(R.string.gxcg), toast());
        assertEquals("-5", text(d.getWindow().getDecorView(), R.id.activity_debug_v2_heng_wen_tv));
        assertEquals(-5, prefs().getInt("sensor_temp", 0));
        nothingSent();
        tap(row);
        assertEquals("43 0C 02 05 56", next());
        assertEquals(1, prefs().getInt("sensor_set_type", -1));
    }

    @Test
    public void multiGroupConstantIlluminance() {
        sensor();
        DebugSensorActivity d = page("多组恒照度");
        tap(d.findViewById(R.id.activity_debug_v2_hzd_group_rl));
        View g = dialog();
        for (String b : new String[]{"1", "3", "8", "9", "11"}) {
            tap(g, b);
        }
        ((EditText) g.findViewById(R.id.activity_scene_setting_v2_line_zdz_et)).setText("600");
        tap(g, "确定");
        // Groups 1, 3, 8, 9 and 11 with value 600 give this frame; 600 is 0x0258, sent low byte
        // first as 58 02.
        assertEquals("43 1E 05 85 58 02 45", next());
        back(d);
        // The multi-group page stores mode 5, which then locks the single-group page.
        assertEquals(5, prefs().getInt("sensor_set_type", -1));
        menu(a, "单组恒照度");
        assertEquals(s(R.string.msbf) + "多组恒照度", toast());
    }

    @Test
    public void sceneSelectAtoH() {
        sensor();
        DebugSensorActivity d = page("单组恒照度");
        ((Spinner) d.findViewById(R.id.activity_debug_v2_hzdcj_tv)).setSelection(2);
        tap(d.findViewById(R.id.activity_debug_v2_hzdcj_rl));
        // Spinner index 2 appears as 03 in the frame.
        assertEquals("43 22 03 68", next());
    }

    @Test
    public void debugPage() {
        sensor();
        DebugSensorActivity d = page(s(R.string.rdebug));
        assertEquals("log_open_close_rl manage_sensor_rl szzjm_rl get_host_num_rl get_soft_edi_rl alarm_rl clear_time_rl clear_equipment_rl", rows(d));
        ((SwitchButton) d.findViewById(R.id.switch_button_log)).toggle();
        // Each debug switch both sends its frame and stores its state under a key suffixed with
        // AtmOsApplication.mac.
        assertEquals("43 17 5A", next());
        assertTrue(prefs().getBoolean("debug_log" + AtmOsApplication.mac, false));
        ((SwitchButton) d.findViewById(R.id.switch_manage_sensor)).toggle();
        assertEquals("43 22 01 66", next());
        assertTrue(prefs().getBoolean("manage_sensor" + AtmOsApplication.mac, false));
        tap(d.findViewById(R.id.activity_debug_v2_get_host_num_rl));
        assertEquals("43 0E 51", next());
        // The reply bytes 0x0A and 0x14 are 10 and 20, shown as "10,20"; the set dialog below
        // sends the same two values back.
        lamp.notify(new byte[]{0x43, 0x0E, 0x0A, 0x14});
        Phone.idle();
        assertEquals("10,20", text(d.getWindow().getDecorView(), R.id.activity_debug_v2_maincode_tv));
        tap(d.findViewById(R.id.szzjm_rl));
        View code = dialog();
        ((EditText) code.findViewById(R.id.double_input_dialog_one_et)).setText("10");
        ((EditText) code.findViewById(R.id.double_input_dialog_two_et)).setText("20");
        tap(code, "确定");
        assertEquals("43 0D 0A 14 6E", next());
        tap(d.findViewById(R.id.activity_debug_v2_clear_time_rl));
        String time = next();
        // Twenty-nine characters is ten bytes as spaced hex (10 × 2 + 9 spaces); only the command
        // and the year byte, year % 2000 in two hex digits, are fixed, since the rest follows the
        // clock.
        assertEquals(29, time.length());
        assertEquals(String.format("43 01 %02X", Calendar.getInstance().get(Calendar.YEAR) % 2000), time.substring(0, 8));
        tap(d.findViewById(R.id.activity_debug_v2_clear_equipment_rl));
        assertEquals("43 11 54", next());
        tap(d.findViewById(R.id.activity_debug_v2_get_soft_edi_rl));
        assertEquals("44 01 45", next());
        // The version reply carries ASCII characters after its two header bytes, shown as the text
        // "1.2".
        lamp.notify(new byte[]{0x44, 0x01, '1', '.', '2'});
        Phone.idle();
        assertEquals("1.2", text(d.getWindow().getDecorView(), R.id.activity_debug_v2_softversion_tv));
        tap(d.findViewById(R.id.activity_debug_v2_alarm_rl));
        follow(d, SensorAlarmClockActivity.class);
    }

    @Test
    public void dataTabReadsAndLivePush() {
        sensor();
        dataTab();
        // Each entry holds the id prefix for the _ll button and _tv field, the request frame, the
        // reply the lamp sends back, and the text expected; a renamed layout id makes
        // getIdentifier return 0.
        String[][] reads = {{"temp", "43 0A 4D", "43 0A 00 05", "-5"}, {"radar", "43 14 57", "43 14 02 00", s(R.string.ld24) + " " + s(R.string.wr)},
                {"zhao", "43 07 4A", "43 07 E8 03", "1000"}, {"light", "43 08 4B", "43 08 50", "80"}};
        for (String[] r : reads) {
            tap(a.findViewById(a.getResources().getIdentifier(r[0] + "_ll", "id", a.getPackageName())));
            assertEquals(r[1], next());
            assertEquals(s(R.string.fsxxcg), toast());
            lamp.notify(bytes(r[2]));
            Phone.idle();
            assertEquals(r[3], text(a.getWindow().getDecorView(), a.getResources().getIdentifier(r[0] + "_tv", "id", a.getPackageName())));
        }
        tap(a.getWindow().getDecorView(), s(R.string.kslb));
        assertEquals("43 15 58", next());
        // One live-push frame refreshes all four fields at once.
        lamp.notify(bytes("43 15 2C 01 01 1A 50 01 01"));
        Phone.idle();
        View v = a.getWindow().getDecorView();
        assertEquals("300 26 80 " + s(R.string.ld58) + s(R.string.yr), text(v, R.id.zhao_tv) + " " + text(v, R.id.temp_tv) + " "
                + text(v, R.id.light_tv) + " " + text(v, R.id.radar_tv));
        tap(v, s(R.string.gblb));
        assertEquals("43 19 5C", next());
        // After stopping, the start_over button reads kslb again.
        assertEquals(s(R.string.kslb), text(v, R.id.start_over));
    }

    private static byte[] bytes(String hex) {
        // Parses space-separated hex; for example "E8" becomes 232 and then (byte) -24.
        String[] p = hex.split(" ");
        byte[] b = new byte[p.length];
        for (int i = 0; i < p.length; i++) {
            b[i] = (byte) Integer.parseInt(p[i], 16);
        }
        return b;
    }

    @Test
    public void dataTabThresholds() {
        sensor();
        dataTab();
        a.findViewById(R.id.temp_ll).performLongClick();
        Phone.idle();
        tap(popup(), "恒温度(被照物)");
        View d = dialog();
        // The dialog opens on the stored default, 15.
        assertEquals("15", firstEdit(d).getText().toString());
        firstEdit(d).setText("71");
        tap(d, "确定");
        assertEquals("温度值更新失败，范围:-20～70", toast());
        // A refused value keeps the dialog showing for another try.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // "-" and an 11-digit number beyond int range get the same range toast as 71.
        for (String notANumber : new String[]{"-", "12345678901"}) {
            firstEdit(d).setText(notANumber);
            tap(d, "确定");
            assertEquals("温度值更新失败，范围:-20～70", toast());
        }
        firstEdit(d).setText("30");
        tap(d, "确定");
        assertEquals("温度值更新成功", toast());
        // Only the accepted value reaches preferences; none of the refusals above changed
        // sensor_temp.
        assertEquals(30, prefs().getInt("sensor_temp", 0));
        a.findViewById(R.id.radar_ll).performLongClick();
        Phone.idle();
        tap(popup(), "感应雷达输出有线信号使能");
        assertEquals("43 1D 60", next());
    }

    @Test
    public void alarms() {
        sensor();
        DebugSensorActivity d = page(s(R.string.rdebug));
        tap(d.findViewById(R.id.activity_debug_v2_alarm_rl));
        SensorAlarmClockActivity list = follow(d, SensorAlarmClockActivity.class);
        View v = list.getWindow().getDecorView();
        tap(v, "发送");
        // With no alarms stored, send only toasts nzzsfsyt.
        assertEquals(s(R.string.nzzsfsyt), toast());
        tap(v, "添加");
        UpdateAlarmV2Activity u = follow(list, UpdateAlarmV2Activity.class);
        tap(u.findViewById(R.id.activity_update_alarm_v2_time));
        TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets 7:30 on the picker and confirms it through its positive button.
        t.updateTime(7, 30);
        tap(t.getButton(DialogInterface.BUTTON_POSITIVE));
        tap(u.findViewById(R.id.activity_update_alarm_v2_day));
        View days = dialog();
        for (int z : new int[]{R.string.z2, R.string.z4, R.string.z5, R.string.z6, R.string.z7}) {
            tap(days, s(z));
        }
        tap(days, "确定");
        ((EditText) u.findViewById(R.id.activity_update_alarm_v2_light_et)).setText("50");
        ((EditText) u.findViewById(R.id.activity_update_alarm_v2_temp_et)).setText("4000");
        tap(u.findViewById(R.id.activity_update_alarm_v2_tev_save));
        assertEquals(s(R.string.tjcg), toast());
        assertTrue(u.isFinishing());
        reenter(list);
        ListView lv = list.findViewById(R.id.new_pending_work_list_list_lvLines);
        View row = row(lv, 0);
        // The double space before 4000 comes from the row's own texts, not from the join; after
        // taps on the other five days, the row lists z1 and z3.
        assertEquals("07:30 50 " + s(R.string.z1) + " " + s(R.string.z3) + "  4000", text(row, R.id.alarm_clock_config_v2_line_time) + " "
                + text(row, R.id.alarm_clock_config_v2_line_light) + " " + text(row, R.id.alarm_clock_config_v2_line_day) + " "
                + text(row, R.id.alarm_clock_config_v2_line_temp));
        tap(v, "发送");
        // 07 1E is 7:30 in hex and 32 is the light value 50.
        assertEquals("43 02 01 07 1E 85 32 28 4A", next());
        // The toast can arrive after the frame, so it is polled for up to 3 s.
        assertTrue(Phone.waitFor(() -> s(R.string.fsxxcg).equals(toast()), 3000));
        tap(row.findViewById(R.id.setting_btn));
        u = follow(list, UpdateAlarmV2Activity.class);
        EditText light = u.findViewById(R.id.activity_update_alarm_v2_light_et);
        // The settings button reopens the editor prefilled with the saved values; saving again
        // updates the row instead of adding one.
        assertEquals("50", light.getText().toString());
        light.setText("60");
        tap(u.findViewById(R.id.activity_update_alarm_v2_tev_save));
        assertEquals(s(R.string.gxcg), toast());
        reenter(list);
        row = row(lv, 0);
        assertEquals("60", text(row, R.id.alarm_clock_config_v2_line_light));
        tap(row.findViewById(R.id.delete_btn));
        assertEquals(s(R.string.sccg), toast());
        // Deleting the only alarm empties the list adapter.
        assertEquals(0, lv.getAdapter().getCount());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void gridDialogsRefuseEmptyAndOutOfRangeInput() {
        sensor();
        menu(a, R.string.set_light_temp);
        View d = dialog();
        EditText light = d.findViewById(R.id.input_light_temp_v2_light_et);
        EditText temp = d.findViewById(R.id.input_light_temp_v2_temp_et);
        // Each case holds the input, the button tapped and the toast expected; 12345678901 is
        // beyond int range yet gets the range toast.
        String[][] cases = {{"", "设置亮度", s(R.string.qsrld)}, {"101", "设置亮度", s(R.string.ldqzfw)},
                {"12345678901", "设置亮度", s(R.string.ldqzfw)}, {"", "设置色温", s(R.string.qsrsw)}, {"2699", "设置色温", s(R.string.swqzfw)}, {"6001", "设置色温", s(R.string.swqzfw)}};
        for (String[] c : cases) {
            (c[1].equals("设置亮度") ? light : temp).setText(c[0]);
            tap(d, c[1]);
            assertEquals(c[2], toast());
        }
        menu(a, R.string.clean_cash);
        View name = dialog();
        tap(name, "确定");
        assertEquals(s(R.string.qsrmc), toast());
        // Fifteen characters are refused with cccd.
        firstEdit(name).setText("abcdefghijklmno");
        tap(name, "确定");
        assertEquals(s(R.string.cccd), toast());
        // None of the refusals in this test may reach the lamp.
        nothingSent();
    }

    @Test
    public void parameterEditsRefuseEmptyAndOutOfRange() {
        sensor();
        DebugSensorActivity d = page(s(R.string.hwd));
        View row = d.findViewById(R.id.activity_debug_v2_heng_wen_rl);
        View dlg = edit(row, "");
        assertEquals(s(R.string.bkysrkz), toast());
        firstEdit(dlg).setText("71");
        tap(dlg, "确定");
        assertEquals(s(R.string.szfw) + " -20～70", toast());
        firstEdit(dlg).setText("2#");
        tap(dlg, "确定");
        assertEquals(s(R.string.szfw) + " -20～70", toast());
        // Default 15 is passed, so this holds whether the key is absent or still 15; either way
        // the refusals stored nothing.
        assertEquals(15, prefs().getInt("sensor_temp", 15));
        tap(dlg, "取消");
        row = d.findViewById(R.id.activity_debug_v2_sdzh_rl);
        dlg = edit(row, "10");
        // This row accepts 0–9 or 255; 255 goes out as FF.
        assertEquals(s(R.string.szfw) + " 0-9或者255", toast());
        firstEdit(dlg).setText("255");
        tap(dlg, "确定");
        tap(row);
        assertEquals("43 20 FF 62", next());
    }

    /** The single-screen sensor page refuses text that is not a number like an out-of-range one. */
    @Test
    public void sensorPageParameterEditRefusesSymbols() {
        Phone.setUp(true);
        SensorActivitya p = launch(SensorActivitya.class, null);
        p.findViewById(R.id.light).performLongClick();
        Phone.idle();
        tap(popup(), p.getString(R.string.cssz));
        View dlg = dialog();
        firstEdit(dlg).setText("5#");
        tap(dlg, "确定");
        // "5#" gets the same range toast as an out-of-range number.
        assertEquals(p.getString(R.string.szfw) + " 0-2000", toast());
    }

    /** M17's radar rows lock mode 4 (the branch once tested M15 twice). */
    @Test
    public void wiredRadarRowsLockItsMode() {
        sensor();
        DebugSensorActivity d = page(s(R.string.yxclld));
        // One row tap is enough to store mode 4; the rgld page must then be refused with msbf plus
        // this page's title.
        tap(d.findViewById(R.id.activity_debug_v2_ldys58_rl));
        assertEquals("43 1A 00 00 5D", next());
        back(d);
        assertEquals(4, prefs().getInt("sensor_set_type", -1));
        menu(a, s(R.string.rgld));
        assertEquals(s(R.string.msbf) + s(R.string.yxclld), toast());
    }

    @Test
    public void multiGroupRefusalsAndAll() {
        sensor();
        DebugSensorActivity d = page("多组恒照度");
        tap(d.findViewById(R.id.activity_debug_v2_hzd_group_rl));
        View g = dialog();
        EditText value = g.findViewById(R.id.activity_scene_setting_v2_line_zdz_et);
        tap(g, "确定");
        assertEquals(s(R.string.bkysrkz), toast());
        value.setText("2001");
        tap(g, "确定");
        assertEquals(s(R.string.szfw) + " 0-2000", toast());
        // Both refusals must leave the frame list untouched.
        nothingSent();
        tap(g, "1");
        tap(g, "ALL");
        value.setText("600");
        tap(g, "确定");
        // ALL after 1 replaces the single pick: the group bytes are 80 00, where 1, 3, 8, 9 and 11
        // gave 05 85.
        assertEquals("43 1E 80 00 58 02 3B", next());
    }

    @Test
    public void moreThanTwelveAlarmsAreNotSent() {
        sensor();
        CacheTaskDb db = new CacheTaskDb(a);
        // Thirteen alarms for this lamp are written straight into the database, one over twelve;
        // send must refuse with nzzdfsset and send nothing.
        for (int i = 0; i < 13; i++) {
            V2AlarmModel m = new V2AlarmModel();
            m.setTime("7:" + i);
            m.setDay("1000000");
            m.setLight("50");
            m.setTemperature("");
            m.setMac(lamp.mac);
            db.addV2Alarm(m);
        }
        DebugSensorActivity d = page(s(R.string.rdebug));
        tap(d.findViewById(R.id.activity_debug_v2_alarm_rl));
        SensorAlarmClockActivity list = follow(d, SensorAlarmClockActivity.class);
        tap(list.getWindow().getDecorView(), "发送");
        assertEquals(s(R.string.nzzdfsset), toast());
        nothingSent();
    }
}
