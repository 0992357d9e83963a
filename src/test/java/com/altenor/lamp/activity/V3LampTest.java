/*
 * Robolectric tests for the V3 lamp screen, its debug screen and the six-button SSEvS3 variant,
 * driving the activities against a FakeLamp and asserting the hex frames the lamp receives, the
 * toasts and tips shown, and the rows and preferences stored. Most tests start through
 * connected(), which also answers the firmware query so version-dependent layouts are in place;
 * the lamp field then holds that fake for sent(), next() and fast(). The static helpers are shared
 * with V3DLampTest. Each complete frame the tests expect the lamp to receive ends with the low
 * byte of the sum of the bytes before it.
 */
package com.altenor.lamp.activity;

import static com.altenor.lamp.Devices.*;
import static com.altenor.lamp.Ui.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.host.FakeLamp;
import com.altenor.lamp.host.Phone;
import com.altenor.lamp.model.EquipmentModel;
import com.altenor.lamp.model.SceneSettingModel;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** The V3 lamp (and the six-button SSEvS3) from the device list: work tab, debug screen, scene tab. */
@RunWith(RobolectricTestRunner.class)
public class V3LampTest {
    /**
     * Set by connected() or connect(); sent(), next() and fast() read it, so they work only after
     * one of these has run in the test.
     */
    private FakeLamp lamp;

    @After
    public void leave() {
        close();
    }

    /** Opens the lamp, connects with M01 and answers the version query with the given firmware. */
    private EquipmentV3Activity connected(String name, String version, String firmware) {
        EquipmentV3Activity a = open(name, version, EquipmentV3Activity.class);
        lamp = connect(a, name);
        // The firmware reply is sent only after the version query 44 01 45 has gone out, and
        // Phone.idle() lets it be handled, so its effects are in place when connected() returns.
        assertTrue(Phone.waitFor(() -> sent().contains("44 01 45"), 5000));
        lamp.notify(reply(0x44, 0x01, firmware));
        Phone.idle();
        return a;
    }

    /**
     * Header bytes followed by one byte per character, each char cut to its low 8 bits, with no
     * sum byte added; reply(0x44, 0x01, "V3_1_5") gives 8 bytes.
     */
    static byte[] reply(int b0, int b1, String text) {
        byte[] f = new byte[2 + text.length()];
        f[0] = (byte) b0;
        f[1] = (byte) b1;
        for (int i = 0; i < text.length(); i++) {
            f[2 + i] = (byte) text.charAt(i);
        }
        return f;
    }

    List<String> sent() {
        List<String> l = new ArrayList<>();
        // Copies while holding the list's own monitor, so a writer that locks the same list cannot
        // change it mid-copy; each frame becomes the hex text the assertions compare.
        synchronized (lamp.frames) {
            for (byte[] f : lamp.frames) {
                l.add(hex(f));
            }
        }
        return l;
    }

    /** Waits for n more frames than were sent before and returns the new ones. */
    List<String> next(int before, int n, long ms) {
        // Fails with the whole frame list if fewer than before + n frames arrive within ms; frames
        // past the n asked for are left out of the result.
        assertTrue("frames " + sent(), Phone.waitFor(() -> lamp.frames.size() >= before + n, ms));
        return sent().subList(before, before + n);
    }

    /** Taps the nearest clickable view holding the text (QMUI menu items wrap their text). */
    /** Types into the QMUI edit dialog on top and confirms it. */
    static void enter(String text) {
        View d = dialog();
        // Used for every QMUI edit dialog in these tests, including enter("") to reach the
        // empty-input refusals.
        firstEdit(d).setText(text);
        press(d, "确定");
    }

    /** A user flips a SwitchButton; the change is reported when its animation ends. */
    static void flip(View sb) {
        ((SwitchButton) sb).toggle();
        // Advancing the main looper one second ends the toggle animation, so the change listener
        // has run and any frame it sends is present when the caller asserts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The user taps outside the open popup, which closes it. */
    static void outside() {
        // The idle runs the dismiss handling before the next long press opens a new popup.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        Phone.idle();
    }

    static SharedPreferences prefs(Context c) {
        // The tests read what the screens saved here, under keys such as V2Version plus the MAC,
        // groupName plus MAC and index, or v3nameD.
        return c.getSharedPreferences("atm_config", Context.MODE_PRIVATE);
    }

    static SceneSettingModel scene(int group, int numid) {
        // Returns the first row matching both group and line index, or null when none matches.
        for (SceneSettingModel m : new CacheTaskDb(RuntimeEnvironment.getApplication()).queryAllSceneSetting()) {
            if (m.getGroupId() == group && m.getNumid() == numid) {
                return m;
            }
        }
        return null;
    }

    /** The relay slots stored for a scene group, in order. */
    static List<Integer> relays(int group) {
        // Numids of the group's relay rows, ascending, so the result compares directly with SLOTS.
        return new CacheTaskDb(RuntimeEnvironment.getApplication()).queryAllJdqSetting().stream()
                .filter(m -> m.getGroupId() == group).map(m -> m.getNumid()).sorted().collect(Collectors.toList());
    }

    /**
     * The relay slots a scene group is expected to hold, checked for group 7 after connecting and
     * for group 26 after a reset.
     */
    static final List<Integer> SLOTS = List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 254);

    /** The tip on top shows the text. */
    static boolean tip(String text) {
        View d = dialog();
        // dialog() may give null when nothing is on top, which counts as no tip.
        return d != null && byText(d, text) != null;
    }

    private void sceneTab(Activity a) {
        tap(a.findViewById(R.id.navigation_dashboard));
    }

    @Test
    public void connectAsksVersionAndStoresItsLevel() {
        // Firmware V3_0_9 is stored as level 1 under V2Version plus the MAC; this level gives a
        // ten-entry group spinner ending in ALL and hides the tenth group button.
        EquipmentV3Activity a = connected(AtmOsApplication.V3Name, "V3", "V3_0_9");
        assertEquals(a.getString(R.string.dklj), title(a, 0));
        assertEquals(1, prefs(a).getInt("V2Version" + lamp.mac, -1));
        menu(a, R.string.set_light_temp);
        Spinner groups = dialog().findViewById(R.id.activity_update_scene_v2_light_sp);
        assertEquals(10, groups.getAdapter().getCount());
        assertEquals("ALL", groups.getAdapter().getItem(9));
        tap(dialog().findViewById(R.id.input_light_temp_v2_cancel_bt));
        menu(a, R.string.set_group);
        assertEquals(View.GONE, dialog().findViewById(R.id.fragment_work_task_v2_group_line_10_bt).getVisibility());
        tap(dialog().findViewById(R.id.fragment_work_task_v2_group_line_no_bt));
        // The dklj entry disconnects: the fake lamp loses the link, the title turns to ljsb and
        // the static mDevice is cleared.
        menu(a, R.string.dklj);
        assertFalse(lamp.isConnected());
        assertEquals(a.getString(R.string.ljsb), title(a, 0));
        assertNull(EquipmentV3Activity.mDevice);
    }

    @Test
    public void lightAndTemperatureOfAGroup() {
        // With V3_1_5 the spinner has 15 entries. Index 2 sends group byte 03, FF and light 0x32 =
        // 50; index 14, the last, sends FF FF and 4500 as 0x2D = 45, the temperature divided by
        // 100.
        EquipmentV3Activity a = connected(AtmOsApplication.V3Name, "V3", "V3_1_5");
        menu(a, R.string.set_light_temp);
        View d = dialog();
        Spinner groups = d.findViewById(R.id.activity_update_scene_v2_light_sp);
        assertEquals(15, groups.getAdapter().getCount());
        groups.setSelection(2);
        ((TextView) d.findViewById(R.id.input_light_temp_v2_light_et)).setText("50");
        tap(d.findViewById(R.id.input_light_temp_v2_light_bt));
        assertEquals("43 04 03 FF 32 7B", last(lamp));
        groups.setSelection(14);
        ((TextView) d.findViewById(R.id.input_light_temp_v2_temp_et)).setText("4500");
        tap(d.findViewById(R.id.input_light_temp_v2_temp_bt));
        assertEquals("43 05 FF FF 2D 73", last(lamp));
    }

    @Test
    public void workTabRefusals() {
        // Before connecting, the light menu only toasts 请先连接设备.
        EquipmentV3Activity a = open(AtmOsApplication.V3Name, "V3", EquipmentV3Activity.class);
        menu(a, R.string.set_light_temp);
        assertEquals("请先连接设备", toast());
        lamp = connect(a, AtmOsApplication.V3Name);
        menu(a, R.string.set_light_temp);
        View d = dialog();
        // From here on only frames starting 44 01 may appear, which the last line checks, so no
        // refused input reaches the lamp.
        int n = lamp.frames.size();
        TextView light = d.findViewById(R.id.input_light_temp_v2_light_et);
        TextView temp = d.findViewById(R.id.input_light_temp_v2_temp_et);
        tap(d.findViewById(R.id.input_light_temp_v2_light_bt));
        assertEquals(a.getString(R.string.qsrld), toast());
        // 101 and an eleven-digit number both get the ldqzfw range toast.
        light.setText("101");
        tap(d.findViewById(R.id.input_light_temp_v2_light_bt));
        assertEquals(a.getString(R.string.ldqzfw), toast());
        light.setText("12345678901");
        tap(d.findViewById(R.id.input_light_temp_v2_light_bt));
        assertEquals(a.getString(R.string.ldqzfw), toast());
        tap(d.findViewById(R.id.input_light_temp_v2_temp_bt));
        assertEquals(a.getString(R.string.qsrsw), toast());
        // 2600 and 6001 both lie outside the accepted range and get swqzfw.
        temp.setText("2600");
        tap(d.findViewById(R.id.input_light_temp_v2_temp_bt));
        assertEquals(a.getString(R.string.swqzfw), toast());
        temp.setText("6001");
        tap(d.findViewById(R.id.input_light_temp_v2_temp_bt));
        assertEquals(a.getString(R.string.swqzfw), toast());
        tap(d.findViewById(R.id.input_light_temp_v2_cancel_bt));
        menu(a, R.string.clean_cash);
        // An empty name gets qsrmc and fifteen letters get cccd.
        enter("");
        assertEquals(a.getString(R.string.qsrmc), toast());
        enter("abcdefghijklmno");
        assertEquals(a.getString(R.string.cccd), toast());
        assertTrue(sent().subList(n, sent().size()).stream().allMatch(f -> f.startsWith("44 01")));
    }

    @Test
    public void syncsTheClock() {
        EquipmentV3Activity a = connected(AtmOsApplication.V3Name, "V3", "V3_1_5");
        menu(a, R.string.bjsb);
        // Byte 2 holds the year % 2000 and bytes 4 and 5 the one-based month and the day of month;
        // the frame is 10 bytes, and its other bytes are not checked.
        Calendar now = Calendar.getInstance();
        String f = last(lamp);
        assertEquals(String.format("43 01 %02X", now.get(Calendar.YEAR) % 2000), f.substring(0, 8));
        assertEquals(String.format("%02X %02X", now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)), f.substring(12, 17));
        assertEquals(10, lamp.lastFrame().length);
    }

    @Test
    public void groupsSelectRenameAndRelayEnable() {
        EquipmentV3Activity a = connected(AtmOsApplication.V3Name, "V3", "V3_1_6");
        menu(a, R.string.set_group);
        View d = dialog();
        tap(d.findViewById(R.id.fragment_work_task_v2_group_line_3_bt));
        tap(d.findViewById(R.id.fragment_work_task_v2_group_line_ok_bt));
        assertEquals("43 06 03 FF 4B", last(lamp));
        tap(d.findViewById(R.id.fragment_work_task_v2_group_line_all_bt));
        tap(d.findViewById(R.id.fragment_work_task_v2_group_line_ok_bt));
        assertEquals("43 06 FF FF 47", last(lamp));
        // Renaming the twelfth group button saves it under groupName, the MAC and zero-based index
        // 11, and the light spinner then shows it at index 11.
        d.findViewById(R.id.fragment_work_task_v2_group_line_12_bt).performLongClick();
        enter("Hall");
        assertEquals("Hall", text(d, R.id.fragment_work_task_v2_group_line_12_bt));
        assertEquals("Hall", prefs(a).getString("groupName" + lamp.mac + "11", null));
        flip(d.findViewById(R.id.switch_button_a));
        assertEquals("43 15 01 59", last(lamp));
        assertEquals(a.getString(R.string.fsxxcg), toast());
        tap(d.findViewById(R.id.fragment_work_task_v2_group_line_no_bt));
        menu(a, R.string.set_light_temp);
        assertEquals("Hall", ((Spinner) dialog().findViewById(R.id.activity_update_scene_v2_light_sp)).getAdapter().getItem(11));
        tap(dialog().findViewById(R.id.input_light_temp_v2_cancel_bt));
        // Switching tabs and reopening the dialog still shows Hall on the twelfth button.
        sceneTab(a);
        tap(a.findViewById(R.id.navigation_home));
        menu(a, R.string.set_group);
        assertEquals("Hall", text(dialog(), R.id.fragment_work_task_v2_group_line_12_bt));
    }

    @Test
    public void renamesTheLamp() {
        EquipmentV3Activity a = connected(AtmOsApplication.V3Name, "V3", "V3_1_5");
        menu(a, R.string.clean_cash);
        enter("ab");
        // Length 02 then ASCII 61 62; the stored name is the prefix SSEv3 plus the typed text.
        assertEquals("43 1B 02 61 62 23", last(lamp));
        assertEquals(a.getString(R.string.fsxxcg), toast());
        EquipmentModel m = new CacheTaskDb(a).queryEquipments().get(0);
        assertEquals(lamp.mac + " SSEv3ab", m.getMac() + " " + m.getName());
    }

    @Test
    public void readsSavesAndResetsScenesAndSwitchesAll() {
        EquipmentV3Activity a = connected(AtmOsApplication.V3Name, "V3", "V3_1_5");
        // Group 7 already holds every slot in SLOTS right after connecting.
        assertEquals(SLOTS, relays(7));
        menu(a, R.string.get_scene_setting);
        assertEquals("44 0D 51", last(lamp));
        View d = shown(R.id.dialog_ok);
        lamp.notify(new byte[]{0x44, 0x0D, 0x00, 0x02, 0x10, 0x32, 0x1B, 0x2F, 0x28, (byte) 0xFE});
        Phone.idle();
        assertTrue(text(d, R.id.double_input_dialog_one_tv).contains(a.getString(R.string.liangdu) + ":50"));
        tap(d.findViewById(R.id.dialog_ok));
        assertTrue(Phone.waitFor(() -> { SceneSettingModel m = scene(7, 1); return m != null && "40".equals(m.getLight()); }, 5000));
        assertEquals("50", scene(7, 0).getLight());
        assertEquals("2700", scene(7, 0).getTemperature());
        assertEquals("", scene(7, 1).getTemperature());
        tap(d.findViewById(R.id.dialog_close));
        menu(a, R.string.reset_app);
        // The reset finishes later; after its czcg toast the scene lights are empty and group 26
        // holds the SLOTS relays.
        assertTrue(Phone.waitFor(() -> a.getString(R.string.czcg).equals(toast()), 5000));
        assertEquals("", scene(7, 0).getLight());
        assertEquals(SLOTS, relays(26));
        // kd and gd address every group (FF FF) with light 0x64 = 100 and 00 respectively.
        menu(a, R.string.kgd);
        press(dialog(), a.getString(R.string.kd));
        assertEquals("43 04 FF FF 64 A9", last(lamp));
        menu(a, R.string.kgd);
        press(dialog(), a.getString(R.string.gd));
        assertEquals("43 04 FF FF 00 45", last(lamp));
    }

    @Test
    public void debugScreen() {
        EquipmentV3Activity a = connected(AtmOsApplication.V3Name, "V3", "V3_1_5");
        menu(a, R.string.rdebug);
        DebugV3Activity g = follow(a, DebugV3Activity.class);
        // Opening the debug screen sends 43 23 00, and the lamp's answer 05 is shown as the send
        // count.
        assertEquals("43 23 00 66", last(lamp));
        lamp.notify(new byte[]{0x43, 0x23, 0x05});
        Phone.idle();
        assertEquals("5", text(g, R.id.send_count_tv));
        int n = lamp.frames.size();
        // Four switches and three taps must give seven frames in exactly the listed order; next()
        // waits for all seven.
        flip(g.findViewById(R.id.switch_button_log));
        flip(g.findViewById(R.id.switch_button_jdqsn));
        flip(g.findViewById(R.id.switch_button_ajbg));
        flip(g.findViewById(R.id.switch_diandong));
        tap(g.findViewById(R.id.activity_debug_v2_jhyjms_tv));
        tap(g.findViewById(R.id.activity_debug_v2_get_host_num_rl));
        tap(g.findViewById(R.id.activity_debug_v2_get_soft_edi_rl));
        assertEquals(List.of("44 09 4D", "43 15 01 59", "43 16 01 5A", "43 22 01 66", "43 0C 4F", "44 05 49", "44 01 45"),
                next(n, 7, 3000));
        assertTrue(prefs(g).getBoolean("debug_dd" + lamp.mac, false));
        // Host-number bytes 0A 14 show as 10,20; the later one-byte 44 05 reply leaves that text
        // as it was.
        lamp.notify(new byte[]{0x44, 0x05, 0x0A, 0x14});
        lamp.notify(reply(0x44, 0x01, "V3_1_5"));
        Phone.idle();
        assertEquals("10,20", text(g, R.id.activity_debug_v2_maincode_tv));
        assertEquals("V3_1_5", text(g, R.id.activity_debug_v2_softversion_tv));
        lamp.notify(new byte[]{0x44, 0x05, 0x0B});
        Phone.idle();
        assertEquals("10,20", text(g, R.id.activity_debug_v2_maincode_tv));
        // Each two-field row sends its values as bytes after its own command: 1 and 200 become 01
        // C8 under 0D, 3 and 4 go under 13, 5 and 3 under 14.
        codes(g, R.id.szzjm_rl, "1", "200");
        assertEquals("43 0D 01 C8 19", last(lamp));
        codes(g, R.id.szzjm2_rl, "3", "4");
        assertEquals("43 13 03 04 5D", last(lamp));
        codes(g, R.id.setting_time_space_rl, "5", "3");
        assertEquals("43 14 05 03 5F", last(lamp));
        tap(g.findViewById(R.id.szfscs_rl));
        n = lamp.frames.size();
        // 1* and -1 get 参数不合法 and add no frame; 100 then goes out as 0x64 under command 23, the
        // one sent with 00 when the screen opened.
        enter("1*");
        assertEquals("参数不合法", toast());
        enter("-1");
        assertEquals("参数不合法", toast());
        assertEquals(n, lamp.frames.size());
        enter("100");
        assertEquals("43 23 64 CA", last(lamp));
        // Confirming the czsb_rl row with sc sends 43 0B.
        tap(g.findViewById(R.id.czsb_rl));
        press(dialog(), g.getString(R.string.sc));
        assertEquals("43 0B 4E", last(lamp));
    }

    /**
     * Serves the three two-value rows of the debug screen; the dialog is taken as the one on top
     * after the row is tapped.
     */
    private void codes(Activity g, int row, String one, String two) {
        tap(g.findViewById(row));
        View d = dialog();
        ((TextView) d.findViewById(R.id.double_input_dialog_one_et)).setText(one);
        ((TextView) d.findViewById(R.id.double_input_dialog_two_et)).setText(two);
        tap(d.findViewById(R.id.double_input_dialog_ok_bt));
    }

    @Test
    public void sceneTabActivatesAndSwitchesSets() {
        EquipmentV3Activity a = connected(AtmOsApplication.V3Name, "V3", "V3_1_5");
        sceneTab(a);
        // The tab asks 44 18 for the fast flags; the answer 0x81 has bits 0 and 7 set, matching
        // the markers of A and H shown while B's stays hidden.
        assertEquals("44 18 5C", last(lamp));
        lamp.notify(new byte[]{0x44, 0x18, (byte) 0x81});
        Phone.idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.fast_a_tv).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.fast_b_tv).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fast_h_tv).getVisibility());
        // Scene buttons send 43 12 with their index, 01 for B, and the tapped label turns red.
        tap(a.findViewById(R.id.b_bt));
        assertEquals("43 12 01 56", last(lamp));
        assertEquals(Color.RED, ((TextView) a.findViewById(R.id.b_tv)).getCurrentTextColor());
        assertEquals(a.getString(R.string.fsxxcg), toast());
        // The scene switch sends 44 1E 01 and shows the second set, whose H button sends index 07.
        flip(a.findViewById(R.id.switch_scene));
        assertEquals("44 1E 01 63", last(lamp));
        assertEquals(View.GONE, a.findViewById(R.id.a_bt).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.h_bt).getVisibility());
        tap(a.findViewById(R.id.h_bt));
        assertEquals("43 12 07 5C", last(lamp));
    }

    @Test
    public void editsTheLinesOfASceneAndSendsThem() {
        EquipmentV3Activity a = connected(AtmOsApplication.V3Name, "V3", "V3_1_5");
        sceneTab(a);
        a.findViewById(R.id.a_bt).performLongClick();
        press(popup(), a.getString(R.string.szfz));
        View d = dialog();
        tap(d.findViewById(R.id.activity_scene_setting_v2_line_2_bt));
        ((TextView) d.findViewById(R.id.activity_scene_setting_v2_line_light_et)).setText("50");
        ((TextView) d.findViewById(R.id.activity_scene_setting_v2_line_temp_et)).setText("3000");
        tap(d.findViewById(R.id.activity_scene_setting_v2_line_setting_bt));
        assertEquals(a.getString(R.string.tjcg), toast());
        assertEquals("50", scene(7, 1).getLight());
        assertEquals("3000", scene(7, 1).getTemperature());
        int n = lamp.frames.size();
        tap(d.findViewById(R.id.activity_scene_setting_v2_line_ok_bt));
        // OK sends three 19-byte frames, each 56 characters of hex with single spaces (19 × 3 −
        // 1); light 0x32 and 3000 as 0x1E appear among them.
        List<String> frames = next(n, 3, 10000);
        assertTrue(frames.stream().allMatch(f -> f.startsWith("43 07 05 ") && f.length() == 19 * 3 - 1));
        assertTrue(String.join(" ", frames).contains("2F 32 1E"));
        assertTrue(String.join(" ", frames).contains("10 FE FE"));
        assertTrue(Phone.waitFor(() -> a.getString(R.string.fsxxcg).equals(toast()), 3000));
    }

    @Test
    public void relaysOfAScene() {
        EquipmentV3Activity a = connected(AtmOsApplication.V3Name, "V3", "V3_1_5");
        sceneTab(a);
        a.findViewById(R.id.b_bt).performLongClick();
        press(popup(), a.getString(R.string.szjdq));
        View d = dialog();
        // Relay A starts on; the count is taken after the flip and its gxcg toast, so the one
        // frame expected is the OK's.
        assertTrue(((SwitchButton) d.findViewById(R.id.switch_button_a)).isChecked());
        flip(d.findViewById(R.id.switch_button_a));
        assertEquals(a.getString(R.string.gxcg), toast());
        int n = lamp.frames.size();
        tap(d.findViewById(R.id.activity_jdq_setting_v3_line_ok_bt));
        assertEquals(List.of("43 1E 00 01 01 01 64"), next(n, 1, 3000));
    }

    @Test
    public void eachFailureTipShowsItsOwnText() {
        EquipmentV3Activity a = connected(AtmOsApplication.V3Name, "V3", "V3_1_5");
        sceneTab(a);
        int n = lamp.frames.size();
        // The send-all run starts, and after its first frame the link is dropped, so the tip reads
        // fssb; a scene tap afterwards shows sbydkqcxlj instead.
        tap(a.findViewById(R.id.allset_bt));
        next(n, 1, 5000);
        lamp.drop();
        assertTrue(Phone.waitFor(() -> tip(a.getString(R.string.fssb)), 5000));
        tap(a.findViewById(R.id.b_bt));
        assertTrue(tip(a.getString(R.string.sbydkqcxlj)));
    }

    @Test
    public void fastModeConfirmedByTheLamp() {
        EquipmentV3Activity a = connected(AtmOsApplication.V3Name, "V3", "V3_1_5");
        sceneTab(a);
        // The lamp reports no fast flags, so no fast marker is on at the start.
        lamp.notify(new byte[]{0x44, 0x18, 0x00});
        Phone.idle();
        a.findViewById(R.id.c_bt).performLongClick();
        // With no scene tapped yet, fast on C gets qxszcj; after C is tapped, the same entry on D
        // gets ksmsydqcjbf instead.
        press(popup(), a.getString(R.string.ksg));
        assertEquals(a.getString(R.string.qxszcj), toast());
        outside();
        tap(a.findViewById(R.id.c_bt));
        a.findViewById(R.id.d_bt).performLongClick();
        press(popup(), a.getString(R.string.ksg));
        assertEquals(a.getString(R.string.ksmsydqcjbf), toast());
        outside();
        // Fast on C sends 43 1C 02 01; after the lamp echoes it, the marker shows and group 2 is
        // stored as 1.
        fastC(a, R.string.ksg, 1, "43 1C 02 01 62");
        assertEquals(View.VISIBLE, a.findViewById(R.id.fast_c_tv).getVisibility());
        assertEquals(a.getString(R.string.gxcg), toast());
        assertEquals(1, fast(2));
        outside();
        // While C is fast, its szfz entry is refused.
        a.findViewById(R.id.c_bt).performLongClick();
        press(popup(), a.getString(R.string.szfz));
        assertEquals("设置场景参数请先关闭快速!", toast());
        outside();
        // ksk sends 00, hides the marker and stores 0.
        fastC(a, R.string.ksk, 0, "43 1C 02 00 61");
        assertEquals(View.GONE, a.findViewById(R.id.fast_c_tv).getVisibility());
        assertEquals(0, fast(2));
    }

    /** Picks the fast entry of C's menu, checks the frame sent and has the lamp confirm it. */
    private void fastC(Activity a, int entry, int on, String frame) {
        // Counting before the long press lets next() see only this choice's frame; the echo 43 1C
        // 02 on stands for the lamp's confirmation and carries no sum byte.
        int n = lamp.frames.size();
        a.findViewById(R.id.c_bt).performLongClick();
        press(popup(), a.getString(entry));
        assertEquals(List.of(frame), next(n, 1, 3000));
        lamp.notify(new byte[]{0x43, 0x1C, 0x02, (byte) on});
        Phone.idle();
    }

    /** The stored fast flag of a button of the connected lamp. */
    private int fast(int group) {
        // group is the zero-based button index, 2 being C; get() throws when the lamp has no row
        // for it.
        return new CacheTaskDb(RuntimeEnvironment.getApplication()).queryAllFastModel(lamp.mac).stream()
                .filter(m -> m.getGroupId() == group).findFirst().get().getSwitchValue();
    }

    @Test
    public void renamesASceneButton() {
        EquipmentV3Activity a = connected(AtmOsApplication.V3Name, "V3", "V3_1_5");
        sceneTab(a);
        a.findViewById(R.id.d_bt).performLongClick();
        // Class gets cccd and an empty name gets qsrmc; Read is shown on both the eight- and
        // six-button labels of D and saved under v3nameD.
        press(popup(), a.getString(R.string.ggmc));
        enter("Class");
        assertEquals(a.getString(R.string.cccd), toast());
        enter("");
        assertEquals(a.getString(R.string.qsrmc), toast());
        enter("Read");
        assertEquals("Read", text(a, R.id.d_tv));
        assertEquals("Read", text(a, R.id.d_6_tv));
        assertEquals("Read", prefs(a).getString("v3nameD", null));
    }

    @Test
    public void sendsAllStoredScenes() {
        EquipmentV3Activity a = connected(AtmOsApplication.V3Name, "V3", "V3_0_9");
        sceneTab(a);
        int n = lamp.frames.size();
        tap(a.findViewById(R.id.allset_bt));
        // Sending all stored scenes gives 16 frames, two per group 07 to 0A and 17 to 1A, each
        // with 05 after the group byte.
        List<String> frames = next(n, 16, 50000);
        String[] groups = {"07", "07", "08", "08", "09", "09", "0A", "0A", "17", "17", "18", "18", "19", "19", "1A", "1A"};
        for (int i = 0; i < 16; i++) {
            assertTrue(frames.get(i), frames.get(i).startsWith("43 " + groups[i] + " 05 "));
        }
        assertTrue(Phone.waitFor(() -> a.getString(R.string.fsxxcg).equals(toast()), 5000));
    }

    @Test
    public void sendsTheEducationLightingPreset() {
        EquipmentV3Activity a = connected(AtmOsApplication.V3Name, "V3", "V3_0_9");
        sceneTab(a);
        int n = lamp.frames.size();
        tap(a.findViewById(R.id.alarm_clock_config_setting_tv));
        // The preset sends 12 frames; the first is checked whole, ending in sum byte 14, the low
        // byte of 0x414.
        press(popup(), "教育照明");
        List<String> frames = next(n, 12, 40000);
        assertEquals("43 07 05 1F 50 32 2F 50 32 3F 50 32 4F 50 32 5F 50 32 14", frames.get(0));
        assertTrue(frames.get(11), frames.get(11).startsWith("43 18 05 6F 50 32 7F 50 32 8F 50 32 9F 50 32 F0 FE FE"));
        assertTrue(Phone.waitFor(() -> a.getString(R.string.fsxxcg).equals(toast()), 5000));
    }

    @Test
    public void tabsComeBackWhenTheScreenIsMadeAgain() {
        // Opened without connecting; the home tab is left showing, and the recreated activity
        // shows the banner and, on the scene tab, the six-button layout in place of A.
        EquipmentV3Activity a = open(AtmOsApplication.V3Name6, "SSEvS3", EquipmentV3Activity.class);
        sceneTab(a);
        tap(a.findViewById(R.id.navigation_home));
        EquipmentV3Activity b = recreate(a);
        assertTrue(banner(b));
        sceneTab(b);
        assertTrue(b.findViewById(R.id.a_6_bt).isShown());
        assertEquals(View.GONE, b.findViewById(R.id.a_bt).getVisibility());
    }

    @Test
    public void sixButtonLampShowsItsLayoutAndActivatesScenes() {
        // The six-button layout hides the eight-button A and the set switch; E and F send indexes
        // 04 and 05.
        EquipmentV3Activity a = connected(AtmOsApplication.V3Name6, "SSEvS3", "V3_1_5");
        sceneTab(a);
        assertEquals(View.GONE, a.findViewById(R.id.a_bt).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.switch_scene).getVisibility());
        for (int id : new int[]{R.id.a_6_bt, R.id.b_6_bt, R.id.c_6_bt, R.id.d_6_bt, R.id.e_6_bt, R.id.f_6_bt}) {
            assertTrue(a.findViewById(id).isShown());
        }
        tap(a.findViewById(R.id.e_6_bt));
        assertEquals("43 12 04 59", last(lamp));
        assertEquals(Color.RED, ((TextView) a.findViewById(R.id.e_6_tv)).getCurrentTextColor());
        tap(a.findViewById(R.id.f_6_bt));
        assertEquals("43 12 05 5A", last(lamp));
    }

    /** A template row's setting button opens the value dialog with the stored values of scene A. */
    @Test
    public void sceneTemplateRowShowsStoredValues() {
        Phone.setUp(true);
        CacheTaskDb db = new CacheTaskDb(RuntimeEnvironment.getApplication());
        db.getWritableDatabase().execSQL("insert into scene_template(name) values ('晚间')");
        db.getWritableDatabase().execSQL("update scene_setting set light = '40', temperature = '3000' where groupid = 7 and numid = 0");
        SceneTemplateActivity t = launch(SceneTemplateActivity.class, null);
        tap(row(t.findViewById(R.id.list_lv), 0).findViewById(R.id.setting_btn));
        View d = shown(R.id.activity_scene_setting_v2_line_light_et);
        assertEquals("40 3000", text(d, R.id.activity_scene_setting_v2_line_light_et) + " "
                + text(d, R.id.activity_scene_setting_v2_line_temp_et));
    }
}
