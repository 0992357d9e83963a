/*
 * Robolectric tests drive the lamp-control screen against a FakeLamp. Each test opens a device
 * from the list, connects, and checks the exact frames the lamp receives, the toasts shown, and
 * what lands in SharedPreferences and the CacheTaskDb. ready() is the usual entry: open2()
 * connects, the test waits for the first frame, and a version reply is fed back before any menu is
 * used. Frames are compared as hex strings through from(), last() and f(), counting from an index
 * k taken just before the action so earlier traffic is ignored. V2SceneTest reuses an instance of
 * this class for its helpers and database.
 */
package com.altenor.lamp.activity;

import static com.altenor.lamp.Devices.*;
import static com.altenor.lamp.Ui.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.host.FakeLamp;
import com.altenor.lamp.host.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The V2 lamp (and its SSE-G1 / SSE-GL1 kinds) from the device list: grid jobs on the home tab. */
@RunWith(RobolectricTestRunner.class)
public class V2LampTest {
    /**
     * Calls the shared close() helper after every test. JUnit runs this method only when this
     * class is the one under test, so V2SceneTest has its own.
     */
    @After
    public void leave() {
        close();
    }

    /**
     * These hold the screen and its fake lamp, both set by open2(). They stay null until a test
     * calls open2() or ready().
     */
    EquipmentV2Activity a;
    FakeLamp lamp;
    /**
     * The database is built from the Robolectric application when the instance is created. Tests
     * use it both to seed rows and to check what the screens stored.
     */
    final CacheTaskDb db = new CacheTaskDb(RuntimeEnvironment.getApplication());

    /** Opens the lamp from the device list and connects it (M01). */
    void open2(String name, String version) {
        a = open(name, version, EquipmentV2Activity.class);
        // connect() returns the FakeLamp whose frames list and notify() the tests use to read what
        // was sent and to feed replies.
        lamp = connect(a, name);
    }

    /** Connects and answers the version query as a V2_5_0 lamp. */
    void ready(String name, String version) {
        open2(name, version);
        // Waits for the first frame, the version query "44 01 45" that
        // connectAsksVersionAndDisconnects checks, so the reply is not fed in before the screen
        // asks.
        assertTrue(frames(lamp, 1));
        lamp.notify(frame(0x44, 0x01, 'V', '2', '_', '5', '_', '0'));
        // Lets the screen handle the reply before the caller opens menus.
        Phone.idle();
    }

    /**
     * Opens the private "atm_config" settings file. Tests read it to check what the screens saved,
     * under keys built from a prefix plus the lamp's mac.
     */
    static SharedPreferences sp() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("atm_config", Context.MODE_PRIVATE);
    }

    /** The frames the lamp receives from index k on, once n of them have come. */
    List<String> from(int k, int n) {
        // Fails unless k+n frames arrive. The returned list then holds every frame from k on, so
        // comparing it with n expected frames also proves nothing extra was sent by then.
        assertTrue(frames(lamp, k + n));
        List<String> l = new ArrayList<>();
        for (int i = k; i < lamp.frames.size(); i++) {
            l.add(hex(lamp.frames.get(i)));
        }
        return l;
    }

    /** The last n frames the lamp received, once it has at least n. */
    List<String> last(int n) {
        // from(0, n) waits for at least n frames and converts all of them, and subList keeps the
        // tail. For example, 20 frames and n = 13 give indexes 7 to 19.
        List<String> l = from(0, n);
        return l.subList(l.size() - n, l.size());
    }

    /**
     * Builds an expected frame as hex of frame(b). The literal expected strings here end with the
     * low byte of the sum of the bytes before it, e.g. 43+04+FF+FF+64 = 0x2A9 gives "43 04 FF FF
     * 64 A9".
     */
    static String f(int... b) {
        return hex(frame(b));
    }

    @Test
    public void connectAsksVersionAndDisconnects() {
        open2(AtmOsApplication.V2Name, "V2");
        // The version query is the only frame sent after connecting. The one-item list shows
        // nothing else went out before the reply.
        assertEquals(Arrays.asList("44 01 45"), from(0, 1));
        lamp.notify(frame(0x44, 0x01, 'V', '2', '_', '5', '_', '0'));
        Phone.idle();
        // After the V2_5_0 reply, the value 2 is stored per lamp under "V2Version"+mac and in the
        // static v2Version.
        assertEquals(2, sp().getInt("V2Version" + lamp.mac, -1));
        assertEquals(2, AtmOsApplication.v2Version);
        menu(a, R.string.set_light_temp);
        // The group spinner has 15 entries. lightAndTemperaturePerGroup shows that the last one,
        // at position 14, is "ALL".
        assertEquals(15, ((Spinner) dialog().findViewById(R.id.activity_update_scene_v2_light_sp)).getCount());
        tap(dialog().findViewById(R.id.input_light_temp_v2_cancel_bt));
        menu(a, R.string.dklj);
        // The disconnect entry must drop the link within 3 seconds. After that the toast, the
        // title at position 0 and the cleared static mDevice are checked.
        assertTrue(Phone.waitFor(() -> !lamp.isConnected(), 3000));
        assertEquals(a.getString(R.string.lydklj), toast());
        assertEquals(a.getString(R.string.ljsb), title(a, 0));
        assertNull(EquipmentV2Activity.mDevice);
    }

    @Test
    public void lightAndTemperaturePerGroup() {
        ready(AtmOsApplication.V2Name, "V2");
        menu(a, R.string.set_light_temp);
        View d = dialog();
        Spinner groups = d.findViewById(R.id.activity_update_scene_v2_light_sp);
        assertEquals("ALL", groups.getItemAtPosition(14));
        // k marks the frames already sent, so from(k, 2) sees only the two set commands.
        int k = lamp.frames.size();
        // Group position 2 goes out as byte 0x03 and "ALL" at position 14 as 0xFF, as the expected
        // frames show.
        groups.setSelection(2);
        type(d, R.id.input_light_temp_v2_light_et, "50");
        tap(d.findViewById(R.id.input_light_temp_v2_light_bt));
        groups.setSelection(14);
        // The temperature 3000 is sent as 30, the value divided by 100, while brightness 50 goes
        // out unchanged.
        type(d, R.id.input_light_temp_v2_temp_et, "3000");
        tap(d.findViewById(R.id.input_light_temp_v2_temp_bt));
        assertEquals(Arrays.asList(f(0x43, 0x04, 0x03, 0xFF, 50), f(0x43, 0x05, 0xFF, 0xFF, 30)), from(k, 2));
        // Each row gives the input, the string resource name of the expected toast, and "t" when
        // the temperature field is used. Empty fields are refused, as are brightness 101 or eleven
        // digits and temperature 2600 or 6001.
        String[][] refused = {{"", "qsrld", ""}, {"101", "ldqzfw", ""}, {"", "qsrsw", "t"}, {"2600", "swqzfw", "t"},
                {"6001", "swqzfw", "t"}, {"12345678901", "ldqzfw", ""}};
        for (String[] r : refused) {
            boolean temp = r[2].equals("t");
            type(d, temp ? R.id.input_light_temp_v2_temp_et : R.id.input_light_temp_v2_light_et, r[0]);
            tap(d.findViewById(temp ? R.id.input_light_temp_v2_temp_bt : R.id.input_light_temp_v2_light_bt));
            assertEquals(a.getString(a.getResources().getIdentifier(r[1], "string", a.getPackageName())), toast());
        }
        // Waits a fixed 300 ms, since the lambda is never true. Any late frame from a refused
        // input would then show up in the count check below.
        Phone.waitFor(() -> false, 300);
        assertEquals(k + 2, lamp.frames.size());
    }

    @Test
    public void syncClockAllOnOffAndReset() {
        ready(AtmOsApplication.V2Name, "V2");
        int k = lamp.frames.size();
        java.util.Calendar c = java.util.Calendar.getInstance();
        menu(a, R.string.reset_time);
        // The clock frame starts 43 01, then year modulo 2000, then Calendar's DAY_OF_WEEK minus
        // one (Sunday 1 becomes 0), then the zero-based MONTH plus one (January 0 becomes 1). Only
        // this prefix is compared.
        assertTrue(from(k, 1).get(0).startsWith(hex(new byte[]{0x43, 0x01, (byte) (c.get(java.util.Calendar.YEAR) % 2000),
                (byte) (c.get(java.util.Calendar.DAY_OF_WEEK) - 1), (byte) (c.get(java.util.Calendar.MONTH) + 1)})));
        // Light on and light off send the same opcode with brightness 0x64 (100) and 0x00 for all
        // groups (FF FF). The reset entry is confirmed with its sc button and sends 43 0B.
        menu(a, R.string.kgd);
        press(dialog(), a.getString(R.string.kd));
        menu(a, R.string.kgd);
        press(dialog(), a.getString(R.string.gd));
        menu(a, R.string.reset_equipment);
        press(dialog(), a.getString(R.string.sc));
        // Starting at k + 1 skips the clock frame at index k.
        assertEquals(Arrays.asList("43 04 FF FF 64 A9", "43 04 FF FF 00 45", "43 0B 4E"), from(k + 1, 3));
    }

    @Test
    public void groupsSelectAndRename() {
        ready(AtmOsApplication.V2Name, "V2");
        int k = lamp.frames.size();
        menu(a, R.string.set_group);
        View d = dialog();
        // Choosing button 3 and OK sends group byte 0x03 followed by FF.
        tap(d.findViewById(R.id.fragment_work_task_v2_group_line_3_bt));
        tap(d.findViewById(R.id.fragment_work_task_v2_group_line_ok_bt));
        assertEquals(Arrays.asList(f(0x43, 0x06, 0x03, 0xFF)), from(k, 1));
        // A long press on button 3 opens a rename dialog. Its positive button is matched by its
        // literal label.
        d.findViewById(R.id.fragment_work_task_v2_group_line_3_bt).performLongClick();
        Phone.idle();
        firstEdit(dialog()).setText("Desk");
        press(dialog(), "确定");
        // The name is kept under "groupName"+mac+2, so button 3 maps to the zero-based index 2.
        // That is also the spinner position where the name shows up below.
        assertEquals("Desk", sp().getString("groupName" + lamp.mac + 2, null));
        assertEquals("Desk", text(d, R.id.fragment_work_task_v2_group_line_3_bt));
        tap(d.findViewById(R.id.fragment_work_task_v2_group_line_no_bt));
        menu(a, R.string.set_light_temp);
        assertEquals("Desk", ((Spinner) dialog().findViewById(R.id.activity_update_scene_v2_light_sp)).getItemAtPosition(2));
    }

    @Test
    public void renameLamp() {
        ready(AtmOsApplication.V2Name, "V2");
        int k = lamp.frames.size();
        menu(a, R.string.clean_cash);
        EditText name = firstEdit(dialog());
        // A 15-character name is refused with cccd and an empty one with qsrmc. Neither sends a
        // frame, since from(k, 1) below holds only the accepted name.
        name.setText("ABCDEFGHIJKLMNO");
        press(dialog(), a.getString(R.string.queding));
        assertEquals(a.getString(R.string.cccd), toast());
        name.setText("");
        press(dialog(), a.getString(R.string.queding));
        assertEquals(a.getString(R.string.qsrmc), toast());
        name.setText("\u706F1");
        press(dialog(), a.getString(R.string.queding));
        // The name goes out as UTF-8 after its byte length. U+706F takes the three bytes E7 81 AF,
        // and '1' adds one more, so the length byte is 4.
        assertEquals(Arrays.asList(f(0x43, 0x1B, 4, 0xE7, 0x81, 0xAF, '1')), from(k, 1));
        assertEquals(a.getString(R.string.fsxxcg), toast());
        // The stored equipment name gets "SSEv2" in front of what was typed.
        assertEquals("SSEv2\u706F1", db.queryEquipments().get(0).getName());
    }

    @Test
    public void resetLocalSceneData() {
        ready(AtmOsApplication.V2Name, "V2");
        // Changes the first local scene row so the reset has a value to clear.
        com.altenor.lamp.model.SceneSettingModel m = db.queryAllSceneSetting().get(0);
        m.setLight("50");
        db.updateSceneSettingByGroupAndnum(m);
        menu(a, R.string.reset_app);
        // Polls up to 5 seconds for the success toast before checking the rows.
        assertTrue(Phone.waitFor(() -> a.getString(R.string.czcg).equals(toast()), 5000));
        // After the reset the light field is the empty string and the table still holds 120 rows,
        // so values are cleared rather than rows deleted.
        assertEquals("", db.queryAllSceneSetting().get(0).getLight());
        assertEquals(120, db.queryAllSceneSetting().size());
    }

    @Test
    public void readScenesFromLamp() {
        ready(AtmOsApplication.V2Name, "V2");
        int k = lamp.frames.size();
        menu(a, R.string.get_scene_setting);
        // Reading scenes sends 44 0D with no payload.
        assertEquals(Arrays.asList("44 0D 51"), from(k, 1));
        // In this reply 0x32 and 0x1E appear as 50 and 30 in the dialog text. After OK, the row
        // for card 7, numid 0, takes light "50" and temperature "3000", while numid 1 stays empty.
        lamp.notify(frame(0x44, 0x0D, 0x00, 0x02, 0x10, 0x32, 0x1E, 0x20, 0xFE, 0xFE));
        Phone.idle();
        View d = shown(R.id.dialog_ok);
        String shown = text(d, R.id.double_input_dialog_one_tv);
        assertTrue(shown, shown.contains(a.getString(R.string.liangdu) + ":50" + a.getString(R.string.sewen) + ":30."));
        tap(d.findViewById(R.id.dialog_ok));
        assertTrue(Phone.waitFor(() -> "50".equals(scene(7, 0).getLight()), 5000));
        assertEquals("3000", scene(7, 0).getTemperature());
        assertEquals("", scene(7, 1).getLight());
        tap(d.findViewById(R.id.dialog_close));
        menu(a, R.string.get_scene_setting);
        // A reply with only 0x08 after the opcode makes the dialog show the wqjsz text instead of
        // values.
        lamp.notify(frame(0x44, 0x0D, 0x08));
        Phone.idle();
        assertTrue(text(shown(R.id.dialog_ok), R.id.double_input_dialog_one_tv).contains(a.getString(R.string.wqjsz)));
    }

    /**
     * Searches every scene row for a matching group id and numid, and returns null if none
     * matches.
     */
    com.altenor.lamp.model.SceneSettingModel scene(int card, int numid) {
        for (com.altenor.lamp.model.SceneSettingModel m : db.queryAllSceneSetting()) {
            if (m.getGroupId() == card && m.getNumid() == numid) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void readAlarmsAndTimersFromLamp() {
        ready(AtmOsApplication.V2Name, "V2");
        // An older alarm for the same mac is stored first. After the import exactly one alarm
        // remains, so the imported set replaces it instead of being added.
        com.altenor.lamp.model.V2AlarmModel old = new com.altenor.lamp.model.V2AlarmModel();
        old.setTime("06:00");
        old.setDay("1000000");
        old.setLight("10");
        old.setTemperature("");
        old.setMac(lamp.mac);
        db.addV2Alarm(old);
        int k = lamp.frames.size();
        menu(a, R.string.get_alarm_setting);
        assertEquals(Arrays.asList("44 0E 52"), from(k, 1));
        // Two replies are fed in: 44 0E carries one alarm and 44 12 one scene timer. The dialog
        // then shows the day string "1111100".
        lamp.notify(frame(0x44, 0x0E, 0x01, 0x07, 0x05, 0x9F, 0x32, 0x1E));
        lamp.notify(frame(0x44, 0x12, 0x01, 0x4B, 0x00, 0x9F));
        Phone.idle();
        View d = shown(R.id.dialog_ok);
        assertTrue(text(d, R.id.double_input_dialog_one_tv).contains("1111100"));
        tap(d.findViewById(R.id.dialog_ok));
        // Polls until the timer row is written, then checks both tables.
        assertTrue(Phone.waitFor(() -> db.queryV2Scene(lamp.mac).size() == 1, 5000));
        List<com.altenor.lamp.model.V2AlarmModel> alarms = db.queryV2Alarms(lamp.mac);
        assertEquals(1, alarms.size());
        // The alarm's 0x32 and 0x1E come back as light "50" and temperature "3000". The timer
        // reads as 09:00 with scene 3.
        assertEquals("07:05 1111100 50 3000", alarms.get(0).getTime() + " " + alarms.get(0).getDay() + " "
                + alarms.get(0).getLight() + " " + alarms.get(0).getTemperature());
        com.altenor.lamp.model.SceneSqlModel t = db.queryV2Scene(lamp.mac).get(0);
        assertEquals("09:00 1111100 3", t.getTime() + " " + t.getDay() + " " + t.getScene());
    }

    DebugActivity debug(String name, String version) {
        // Reaches the debug screen from a ready lamp through the rdebug menu entry. follow()
        // returns the DebugActivity that was started.
        ready(name, version);
        menu(a, R.string.rdebug);
        return follow(a, DebugActivity.class);
    }

    @Test
    public void debugSwitchesAndActions() {
        DebugActivity d = debug(AtmOsApplication.G1Name, "SSE-G1");
        // The debug screen's query is already the last frame when debug() returns, so k is the
        // size minus one.
        int k = lamp.frames.size() - 1;
        assertEquals(Arrays.asList("44 5F A3"), from(k, 1));
        // The reply 0x01, 0x07 turns the rtc switch on and shows 7 as the send count. The switch
        // is polled for up to 3 seconds.
        lamp.notify(frame(0x44, 0x5F, 0x01, 0x07));
        assertTrue(Phone.waitFor(((com.suke.widget.SwitchButton) d.findViewById(R.id.switch_button_rtc))::isChecked, 3000));
        assertEquals("7", text(d.getWindow().getDecorView(), R.id.send_count_tv));
        // Six switches are toggled and seven rows tapped, the log row twice. The last row,
        // czsb_rl, opens a dialog confirmed with sc, and together they give the 13 frames checked
        // in order with last(13).
        int[] switches = {R.id.switch_button_log, R.id.switch_button_jdqsn, R.id.switch_button_ajbg, R.id.switch_cjqh,
                R.id.switch_button_rtc, R.id.switch_button_jdq};
        for (int id : switches) {
            ((com.suke.widget.SwitchButton) d.findViewById(id)).toggle(false);
            Phone.idle();
        }
        int[] rows = {R.id.activity_debug_v2_logkg_tv, R.id.activity_debug_v2_logkg_tv, R.id.activity_debug_v2_jhyjms_tv,
                R.id.activity_debug_v2_jdqsn_tv, R.id.activity_debug_v2_ajbgxs_tv, R.id.clear_g1_rl, R.id.czsb_rl};
        for (int id : rows) {
            tap(d.findViewById(id));
        }
        assertEquals(d.getString(R.string.gb), text(d.getWindow().getDecorView(), R.id.activity_debug_v2_jdqsn_tv));
        press(dialog(), d.getString(R.string.sc));
        assertEquals(Arrays.asList(f(0x44, 0x09), f(0x43, 0x15, 1), f(0x43, 0x16, 0), f(0x44, 0x1E, 1), f(0x43, 0x1F, 0),
                f(0x43, 0x21, 1), f(0x44, 0x09), f(0x44, 0x0A), f(0x43, 0x0C), f(0x43, 0x15, 0), f(0x43, 0x16, 0),
                f(0x43, 0x1F), f(0x43, 0x0B)), last(13));
        // The log flag ends true and the rtc flag false in settings, each keyed by its name plus
        // the mac.
        assertTrue(sp().getBoolean("debug_log" + lamp.mac, false));
        assertFalse(sp().getBoolean("debug_rtc" + lamp.mac, true));
    }

    @Test
    public void debugDialogsAndReadings() {
        DebugActivity d = debug(AtmOsApplication.V2Name, "V2");
        View s = d.getWindow().getDecorView();
        // The clear_g1_rl row is hidden for the V2 kind. debugSwitchesAndActions taps it on an
        // SSE-G1.
        assertEquals(View.GONE, d.findViewById(R.id.clear_g1_rl).getVisibility());
        int k = lamp.frames.size();
        // Each row gives the row id, the first and second inputs, and the expected toast name. An
        // empty first input is refused, as are 256 for szzjm and 21 first or 11 second for the
        // time spacing. Only the three fsxxcg rows send frames, as from(k, 6) shows.
        String[][] rows = {{"szzjm_rl", "", "2", "bkysrkz"}, {"szzjm_rl", "256", "2", "zjmfw"}, {"szzjm_rl", "1", "2", "fsxxcg"},
                {"szzjm2_rl", "3", "4", "fsxxcg"}, {"setting_time_space_rl", "21", "2", "sjsrfw"},
                {"setting_time_space_rl", "5", "11", "jgsrfw"}, {"setting_time_space_rl", "5", "2", "fsxxcg"}};
        for (String[] r : rows) {
            tap(d.findViewById(d.getResources().getIdentifier(r[0], "id", d.getPackageName())));
            View in = shown(R.id.double_input_dialog_ok_bt);
            type(in, R.id.double_input_dialog_one_et, r[1]);
            type(in, R.id.double_input_dialog_two_et, r[2]);
            tap(in.findViewById(R.id.double_input_dialog_ok_bt));
            assertEquals(d.getString(d.getResources().getIdentifier(r[3], "string", d.getPackageName())), toast());
        }
        // The send-count dialog refuses 151 and "1#" with a literal toast, and sends 100 as
        // f(0x43, 0x23, 100).
        tap(d.findViewById(R.id.szfscs_rl));
        firstEdit(dialog()).setText("151");
        press(dialog(), "确定");
        assertEquals("参数不合法", toast());
        firstEdit(dialog()).setText("1#");
        press(dialog(), "确定");
        assertEquals("参数不合法", toast());
        firstEdit(dialog()).setText("100");
        press(dialog(), "确定");
        // The two reading rows send 44 01 and 44 05 without payload.
        tap(d.findViewById(R.id.activity_debug_v2_get_soft_edi_rl));
        tap(d.findViewById(R.id.activity_debug_v2_get_host_num_rl));
        assertEquals(Arrays.asList(f(0x43, 0x0D, 1, 2), f(0x43, 0x13, 3, 4), f(0x43, 0x14, 5, 2), f(0x43, 0x23, 100), "44 01 45",
                "44 05 49"), from(k, 6));
        // The echoed count, the version text and the bytes 0x0A 0xFF fill the three fields as
        // "100", "V2_5_0" and "10,255". The two code bytes appear in decimal joined by a comma.
        lamp.notify(frame(0x43, 0x23, 100));
        lamp.notify(frame(0x44, 0x01, 'V', '2', '_', '5', '_', '0'));
        lamp.notify(frame(0x44, 0x05, 0x0A, 0xFF));
        Phone.idle();
        assertEquals("100 V2_5_0 10,255", text(s, R.id.send_count_tv) + " " + text(s, R.id.activity_debug_v2_softversion_tv)
                + " " + text(s, R.id.activity_debug_v2_maincode_tv));
        // These two arrays are sent without frame(), and the final check shows the main code field
        // still reads "10,255".
        lamp.notify(new byte[]{0x44, 0x05, 0x0B});
        lamp.notify(new byte[]{0x44, 0x5F, 0x01});
        Phone.idle();
        // With the log dialog open, a 44 05 frame carrying "OK" ends up in the dialog text and not
        // in the main code field.
        tap(d.findViewById(R.id.activity_debug_v2_show_log_rl));
        lamp.notify(frame(0x44, 0x05, 'O', 'K'));
        Phone.idle();
        assertTrue(text(shown(R.id.dialog_close), R.id.double_input_dialog_one_tv).contains("OK"));
        assertEquals("10,255", text(s, R.id.activity_debug_v2_maincode_tv));
    }
}
