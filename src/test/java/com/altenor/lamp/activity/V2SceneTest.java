/*
 * Robolectric tests cover the scene-card screen and the alarm and scene-timer tabs of a connected
 * lamp. They run on a V2LampTest instance and share its ready(), from() and database. Each test
 * opens the scene screen through scenes() or a bottom tab through tab(), and alarm() and timer()
 * can seed rows for the V2 lamp's mac beforehand. Editors are driven through pick() and days(),
 * and results are checked through toasts, list rows after reenter(), and the frames the lamp
 * receives.
 */
package com.altenor.lamp.activity;

import static com.altenor.lamp.Devices.*;
import static com.altenor.lamp.Ui.*;
import static com.altenor.lamp.activity.V2LampTest.*;
import static org.junit.Assert.*;

import android.view.View;

import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.host.Phone;
import com.altenor.lamp.model.FastModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

/** V2 scene cards (M04), and the alarm and scene-timer tabs. */
@RunWith(RobolectricTestRunner.class)
public class V2SceneTest {
    @After
    public void leave() {
        close();
    }

    /**
     * In the helper instance, a and lamp stay null until t.ready() runs. Its db is the one all
     * seeding and checks go through.
     */
    final V2LampTest t = new V2LampTest();

    SceneSettingV2Activity scenes(String name, String version) {
        // Connects via ready() and follows the set_scene menu entry to the SceneSettingV2Activity
        // that was started.
        t.ready(name, version);
        menu(t.a, R.string.set_scene);
        return follow(t.a, SceneSettingV2Activity.class);
    }

    /** Long-presses a card, first touching outside a popup that is open. */
    static void hold(View card) {
        // Dismisses the last popup Robolectric recorded, if any, before the long press.
        android.widget.PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p != null) {
            p.dismiss();
        }
        card.performLongClick();
        Phone.idle();
    }

    /** Whether the screen shows its loading tip. */
    static boolean loading(android.app.Activity screen) {
        // Walks each shown dialog's context through ContextWrapper base contexts until it reaches
        // the screen or a non-wrapper. Only dialogs of this screen that are showing and contain
        // the zhengzaijiazai text count.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            android.content.Context c = d.getContext();
            while (c instanceof android.content.ContextWrapper && c != screen) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            if (c == screen && d.isShowing() && byText(d.getWindow().getDecorView(), screen.getString(R.string.zhengzaijiazai)) != null) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sceneCardsActivateAndFastMode() {
        // Frame 0 is the version query sent by ready(), so the scene screen's frames start at
        // index 1.
        int k = 1;
        SceneSettingV2Activity s = scenes(AtmOsApplication.G1Name, "SSE-G1");
        // Opening the screen sends 44 18, and card A starts with its literal default name.
        assertEquals(Arrays.asList("44 18 5C"), t.from(k, 1));
        assertEquals("阅读模式", text(s.getWindow().getDecorView(), R.id.group_a_name_tv));
        // The reply byte 0x80 shows the fast mark on card A, while card C's stays hidden.
        t.lamp.notify(frame(0x44, 0x18, 0x80));
        Phone.idle();
        assertEquals(View.VISIBLE, s.findViewById(R.id.fast_a_tv).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.fast_c_tv).getVisibility());
        // Fast mode on C is refused with qxszcj before C has been activated.
        hold(s.findViewById(R.id.group_c_cv));
        press(popup(), s.getString(R.string.ksg));
        assertEquals(s.getString(R.string.qxszcj), toast());
        // Tapping C sends 43 12 with 0x02, paints C's name red and shows fsxxcg. The lamp's echo
        // then leaves no loading tip.
        tap(s.findViewById(R.id.group_c_cv));
        assertEquals(Arrays.asList("43 12 02 57"), t.from(k + 1, 1));
        assertEquals(s.getResources().getColor(R.color.color_red), ((android.widget.TextView) s.findViewById(R.id.group_c_name_tv)).getCurrentTextColor());
        assertEquals(s.getString(R.string.fsxxcg), toast());
        t.lamp.notify(frame(0x43, 0x12, 0x02));
        Phone.idle();
        assertFalse(loading(s));
        // Card D's menu has no rename entry, and its fast item is refused with a different text.
        hold(s.findViewById(R.id.group_d_cv));
        assertNull(byText(popup(), s.getString(R.string.ggmc)));
        press(popup(), s.getString(R.string.ksg));
        assertEquals(s.getString(R.string.ksmsydqcjbf), toast());
        hold(s.findViewById(R.id.group_c_cv));
        press(popup(), s.getString(R.string.ksg));
        // Once C is active, fast mode sends 43 1C 02 01. The echo gives gxcg and shows C's fast
        // mark, and zsz on the popup is then refused with a literal text.
        assertEquals(Arrays.asList(f(0x43, 0x1C, 0x02, 0x01)), t.from(k + 2, 1));
        t.lamp.notify(frame(0x43, 0x1C, 0x02, 0x01));
        Phone.idle();
        assertEquals(s.getString(R.string.gxcg), toast());
        assertEquals(View.VISIBLE, s.findViewById(R.id.fast_c_tv).getVisibility());
        press(popup(), s.getString(R.string.zsz));
        assertEquals("设置场景参数请先关闭快速!", toast());
        boolean on = false;
        // The fast state is also stored: a row for group 2 with switch value 1 must exist for this
        // mac.
        for (FastModel m : t.db.queryAllFastModel(t.lamp.mac)) {
            on |= m.getGroupId() == 2 && m.getSwitchValue() == 1;
        }
        assertTrue(on);
    }

    @Test
    public void sceneCardsEditSendAndRename() {
        SceneSettingV2Activity s = scenes(AtmOsApplication.V2Name, "V2");
        hold(s.findViewById(R.id.group_a_cv));
        press(popup(), s.getString(R.string.zsz));
        View d = shown(R.id.activity_scene_setting_v2_line_ok_bt);
        // OK before any values are set is refused with zsszytsj and shows no loading tip.
        tap(d.findViewById(R.id.activity_scene_setting_v2_line_ok_bt));
        assertEquals(s.getString(R.string.zsszytsj), toast());
        assertFalse(loading(s));
        // Brightness 101 and temperature 2600 are refused with literal range texts, while 50 and
        // 3000 are accepted with szcg.
        type(d, R.id.activity_scene_setting_v2_line_light_et, "101");
        tap(d.findViewById(R.id.activity_scene_setting_v2_line_setting_bt));
        assertEquals("亮度设置范围 0-100", toast());
        type(d, R.id.activity_scene_setting_v2_line_light_et, "50");
        type(d, R.id.activity_scene_setting_v2_line_temp_et, "2600");
        tap(d.findViewById(R.id.activity_scene_setting_v2_line_setting_bt));
        assertEquals("色温设置范围 2700-6000", toast());
        type(d, R.id.activity_scene_setting_v2_line_temp_et, "3000");
        tap(d.findViewById(R.id.activity_scene_setting_v2_line_setting_bt));
        assertEquals(s.getString(R.string.szcg), toast());
        int k = t.lamp.frames.size();
        // OK sends exactly three frames, each starting 43 07 05. The run 1F 32 1E carries 0x32
        // (50) and 0x1E (3000 divided by 100).
        tap(d.findViewById(R.id.activity_scene_setting_v2_line_ok_bt));
        List<String> sent = t.from(k, 3);
        assertEquals(3, sent.size());
        for (String fr : sent) {
            assertTrue(fr, fr.startsWith("43 07 05"));
        }
        assertTrue(String.join(" ", sent).contains("1F 32 1E"));
        // The editor must close within 3 seconds after sending.
        assertTrue(Phone.waitFor(() -> shown(R.id.activity_scene_setting_v2_line_ok_bt) == null, 3000));
        hold(s.findViewById(R.id.group_a_cv));
        press(popup(), s.getString(R.string.ggmc));
        // A five-character name is refused with cccd. Two characters are accepted and stored under
        // "v2nameA" with the card letter and a dot in front, "A.书房".
        firstEdit(dialog()).setText("书房客厅卧");
        press(dialog(), s.getString(R.string.queding));
        assertEquals(s.getString(R.string.cccd), toast());
        firstEdit(dialog()).setText("书房");
        press(dialog(), s.getString(R.string.queding));
        assertEquals("书房", text(s.getWindow().getDecorView(), R.id.group_a_name_tv));
        assertEquals("A.书房", sp().getString("v2nameA", null));
    }

    /** Opens a tab of the connected lamp's screen. */
    EquipmentV2Activity tab(int item) {
        // Connects, switches the bottom navigation to the item, and lets the tab settle before
        // returning the screen.
        t.ready(AtmOsApplication.V2Name, "V2");
        ((com.google.android.material.bottomnavigation.BottomNavigationView) t.a.findViewById(R.id.main_bottom)).setSelectedItemId(item);
        Phone.idle();
        return t.a;
    }

    static void pick(android.app.Activity u, int row, int h, int m) {
        // Taps the time row, takes the newest dialog as a TimePickerDialog, sets the hour and
        // minute, and confirms with the positive button.
        tap(u.findViewById(row));
        android.app.TimePickerDialog d = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(h, m);
        tap(d.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
    }

    /** Taps the day buttons (1..7) in the days sheet and confirms. */
    static void days(android.app.Activity u, int row, int... day) {
        tap(u.findViewById(row));
        View sheet = shown(R.id.antivity_update_alarm_line_true);
        int[] ids = {R.id.antivity_update_alarm_line_1, R.id.antivity_update_alarm_line_2, R.id.antivity_update_alarm_line_3,
                R.id.antivity_update_alarm_line_4, R.id.antivity_update_alarm_line_5, R.id.antivity_update_alarm_line_6,
                R.id.antivity_update_alarm_line_7};
        // Day numbers are 1-based indexes into ids, so a value outside 1..7 throws
        // ArrayIndexOutOfBoundsException.
        for (int d : day) {
            tap(sheet.findViewById(ids[d - 1]));
        }
        tap(sheet.findViewById(R.id.antivity_update_alarm_line_true));
    }

    void alarm(String time, String day) {
        // Seeds an alarm with light "10" and an empty temperature. The mac comes from Phone.lamp,
        // so this works before tab() has set t.lamp.
        com.altenor.lamp.model.V2AlarmModel m = new com.altenor.lamp.model.V2AlarmModel();
        m.setTime(time);
        m.setDay(day);
        m.setLight("10");
        m.setTemperature("");
        m.setMac(Phone.lamp(AtmOsApplication.V2Name).mac);
        t.db.addV2Alarm(m);
    }

    void timer(String time, String day, int scene) {
        // Seeds a scene timer for the V2 lamp's mac, with the given scene index, in the same way.
        com.altenor.lamp.model.SceneSqlModel m = new com.altenor.lamp.model.SceneSqlModel();
        m.setTime(time);
        m.setDay(day);
        m.setScene(scene);
        m.setMac(Phone.lamp(AtmOsApplication.V2Name).mac);
        t.db.addV2Scene(m);
    }

    static android.widget.ListView list(android.app.Activity a) {
        return a.findViewById(R.id.new_pending_work_list_list_lvLines);
    }

    @Test
    public void alarmsAddSendEditDelete() {
        Phone.setUp(true);
        EquipmentV2Activity a = tab(R.id.navigation_notifications);
        tap(a.findViewById(R.id.add_tev));
        UpdateAlarmV2Activity u = follow(a, UpdateAlarmV2Activity.class);
        // The alarm is set to 07:05, and after tapping days 6 and 7 the row lists only z1 to z5.
        pick(u, R.id.activity_update_alarm_v2_time, 7, 5);
        days(u, R.id.activity_update_alarm_v2_day, 6, 7);
        type(u.getWindow().getDecorView(), R.id.activity_update_alarm_v2_light_et, "50");
        type(u.getWindow().getDecorView(), R.id.activity_update_alarm_v2_temp_et, "3000");
        tap(u.findViewById(R.id.activity_update_alarm_v2_tev_save));
        assertEquals(u.getString(R.string.tjcg), toast());
        assertTrue(u.isFinishing());
        // The screen is re-entered before the list is read, so the saved row is shown.
        reenter(a);
        View row = row(list(a), 0);
        assertEquals("07:05 50 3000", text(row, R.id.alarm_clock_config_v2_line_time) + " "
                + text(row, R.id.alarm_clock_config_v2_line_light) + " " + text(row, R.id.alarm_clock_config_v2_line_temp));
        assertEquals(u.getString(R.string.z1) + " " + u.getString(R.string.z2) + " " + u.getString(R.string.z3) + " "
                + u.getString(R.string.z4) + " " + u.getString(R.string.z5) + " ", text(row, R.id.alarm_clock_config_v2_line_day));
        int k = t.lamp.frames.size();
        tap(a.findViewById(R.id.alarm_clock_config_setting_tv));
        // The frame holds count 01, time 07 05, the day byte 9F, then 0x32 (50), 0x1E (3000/100)
        // and the sum byte 41. V2LampTest reads the same day byte back as "1111100".
        assertEquals(Arrays.asList("43 02 01 07 05 9F 32 1E 41"), t.from(k, 1));
        assertTrue(Phone.waitFor(() -> a.getString(R.string.fsxxcg).equals(toast()), 4000));
        // Clearing brightness while the temperature stays 3000 is accepted with gxcg, and the row
        // then shows an empty light.
        tap(row.findViewById(R.id.setting_btn));
        UpdateAlarmV2Activity e = follow(a, UpdateAlarmV2Activity.class);
        assertEquals("50", text(e.getWindow().getDecorView(), R.id.activity_update_alarm_v2_light_et));
        type(e.getWindow().getDecorView(), R.id.activity_update_alarm_v2_light_et, "");
        tap(e.findViewById(R.id.activity_update_alarm_v2_tev_save));
        assertEquals(e.getString(R.string.gxcg), toast());
        reenter(a);
        row = row(list(a), 0);
        assertEquals("", text(row, R.id.alarm_clock_config_v2_line_light));
        // Deleting empties both the list and the stored alarms for this mac.
        tap(row.findViewById(R.id.delete_btn));
        assertEquals(a.getString(R.string.sccg), toast());
        assertEquals(0, list(a).getCount());
        assertTrue(t.db.queryV2Alarms(t.lamp.mac).isEmpty());
    }

    @Test
    public void alarmEditorRefuses() {
        Phone.setUp(true);
        // Sets up twelve alarms from 10:00 to 21:00 on every day, plus a scene timer at 08:00 on
        // day "1000000".
        for (int h = 10; h < 22; h++) {
            alarm(h + ":00", "1111111");
        }
        timer("08:00", "1000000", 0);
        EquipmentV2Activity a = tab(R.id.navigation_notifications);
        tap(a.findViewById(R.id.add_tev));
        UpdateAlarmV2Activity u = follow(a, UpdateAlarmV2Activity.class);
        View v = u.getWindow().getDecorView();
        // Empty fields, brightness 101 and temperature 2600 are each refused, matched by toast
        // prefix. A valid 50 is refused too because twelve alarms exist, and the full text carries
        // "12" before the t string.
        String[][] cases = {{"", "", "ldhswzstyx"}, {"101", "", "ldqzfw"}, {"", "2600", "swqzfw"}, {"50", "", "ldnzzdsz"}};
        for (String[] c : cases) {
            type(v, R.id.activity_update_alarm_v2_light_et, c[0]);
            type(v, R.id.activity_update_alarm_v2_temp_et, c[1]);
            tap(u.findViewById(R.id.activity_update_alarm_v2_tev_save));
            assertTrue(toast(), toast().startsWith(u.getString(u.getResources().getIdentifier(c[2], "string", u.getPackageName()))));
        }
        assertEquals(u.getString(R.string.ldnzzdsz) + "12" + u.getString(R.string.t), toast());
        // Row 0 has all seven days set. Moving it to 11:00 clashes with another seeded alarm and
        // 08:00 with the seeded timer, each giving its own literal toast.
        tap(row(list(a), 0).findViewById(R.id.setting_btn));
        UpdateAlarmV2Activity e = follow(a, UpdateAlarmV2Activity.class);
        pick(e, R.id.activity_update_alarm_v2_time, 11, 0);
        tap(e.findViewById(R.id.activity_update_alarm_v2_tev_save));
        assertEquals("闹钟时间与闹钟时间重复！", toast());
        pick(e, R.id.activity_update_alarm_v2_time, 8, 0);
        tap(e.findViewById(R.id.activity_update_alarm_v2_tev_save));
        assertEquals("闹钟时间与场景闹钟时间重复！", toast());
        // Tapping all seven days on that row is refused with rqbkywk, and the editor stays open.
        days(e, R.id.activity_update_alarm_v2_day, 1, 2, 3, 4, 5, 6, 7);
        assertEquals(e.getString(R.string.rqbkywk), toast());
        assertFalse(e.isFinishing());
    }

    @Test
    public void sceneTimersAddSendEditDelete() {
        Phone.setUp(true);
        // Five timers at 10:00 to 14:00 leave room for the one added below.
        for (int h = 10; h < 15; h++) {
            timer(h + ":00", "1000000", 0);
        }
        EquipmentV2Activity a = tab(R.id.navigation_dashboard);
        tap(a.findViewById(R.id.add_tev));
        UpdateSceneV2Activity u = follow(a, UpdateSceneV2Activity.class);
        // Spinner position 3 is listed as scene "D", and position 1 later as "B".
        pick(u, R.id.activity_update_scene_v2_time, 9, 0);
        ((android.widget.Spinner) u.findViewById(R.id.activity_update_scene_v2_light_sp)).setSelection(3);
        tap(u.findViewById(R.id.activity_update_scene_v2_tev_save));
        assertEquals(u.getString(R.string.tjcg), toast());
        reenter(a);
        // The new 09:00 timer is row 0 of six.
        assertEquals(6, list(a).getCount());
        View row = row(list(a), 0);
        assertEquals("09:00 D", text(row, R.id.fragment_sence_v2_line_time) + " " + text(row, R.id.fragment_sence_v2_line_sence));
        int k = t.lamp.frames.size();
        tap(a.findViewById(R.id.alarm_clock_config_setting_tv));
        // The six timers go out in two frames. First comes 43 0E with count 5 and five 3-byte
        // entries, then 43 11 with count 1 and the last entry.
        assertEquals(Arrays.asList(f(0x43, 0x0E, 5, 0x4B, 0, 0xFF, 0x50, 0, 0x81, 0x58, 0, 0x81, 0x60, 0, 0x81, 0x68, 0, 0x81),
                f(0x43, 0x11, 1, 0x70, 0, 0x81)), t.from(k, 2));
        assertTrue(Phone.waitFor(() -> a.getString(R.string.fsxxcg).equals(toast()), 4000));
        tap(row.findViewById(R.id.setting_btn));
        UpdateSceneV2Activity e = follow(a, UpdateSceneV2Activity.class);
        // The editor opens at the stored spinner position 3.
        assertEquals(3, ((android.widget.Spinner) e.findViewById(R.id.activity_update_scene_v2_light_sp)).getSelectedItemPosition());
        ((android.widget.Spinner) e.findViewById(R.id.activity_update_scene_v2_light_sp)).setSelection(1);
        // a day toggled in the sheet is put back by its cancel
        String days = text(row, R.id.fragment_sence_v2_line_day);
        tap(e.findViewById(R.id.activity_update_scene_v2_day));
        View sheet = shown(R.id.antivity_update_alarm_line_cancel);
        tap(sheet.findViewById(R.id.antivity_update_alarm_line_1));
        tap(sheet.findViewById(R.id.antivity_update_alarm_line_cancel));
        // Cancel must close the sheet before saving.
        assertNull(shown(R.id.antivity_update_alarm_line_cancel));
        tap(e.findViewById(R.id.activity_update_scene_v2_tev_save));
        assertEquals(e.getString(R.string.gxcg), toast());
        reenter(a);
        assertEquals("B", text(row(list(a), 0), R.id.fragment_sence_v2_line_sence));
        assertEquals(days, text(row(list(a), 0), R.id.fragment_sence_v2_line_day));
        tap(row(list(a), 0).findViewById(R.id.delete_btn));
        assertEquals(a.getString(R.string.sccg), toast());
        // Deleting leaves the five seeded timers in the database.
        assertEquals(5, t.db.queryV2Scene(t.lamp.mac).size());
    }

    @Test
    public void sceneTimersSentWhileLeavingStillReportSuccess() {
        Phone.setUp(true);
        timer("10:00", "1000000", 0);
        EquipmentV2Activity a = tab(R.id.navigation_dashboard);
        int k = t.lamp.frames.size();
        tap(a.findViewById(R.id.alarm_clock_config_setting_tv));
        // Waits until the first send frame arrives, then close() runs at once. The success toast
        // must still appear within 4 seconds.
        t.from(k, 1);
        close();
        assertTrue(Phone.waitFor(() -> a.getString(R.string.fsxxcg).equals(toast()), 4000));
    }

    @Test
    public void sceneTimerEditorRefuses() {
        Phone.setUp(true);
        // Ten timers on every day reach the limit, so saving a new one is refused with 10 in the
        // text. The seeded alarm is at 08:00 on day "0000001".
        for (int h = 10; h < 20; h++) {
            timer(h + ":00", "1111111", 0);
        }
        alarm("08:00", "0000001");
        EquipmentV2Activity a = tab(R.id.navigation_dashboard);
        tap(a.findViewById(R.id.add_tev));
        UpdateSceneV2Activity u = follow(a, UpdateSceneV2Activity.class);
        tap(u.findViewById(R.id.activity_update_scene_v2_tev_save));
        assertEquals(u.getString(R.string.ldnzzdsz) + "10" + u.getString(R.string.t), toast());
        tap(row(list(a), 0).findViewById(R.id.setting_btn));
        UpdateSceneV2Activity e = follow(a, UpdateSceneV2Activity.class);
        // Moving row 0 to 08:00 clashes with the alarm and gives the first literal text. 11:00
        // clashes with a seeded timer and gives the second, and the editor stays open.
        pick(e, R.id.activity_update_scene_v2_time, 8, 0);
        tap(e.findViewById(R.id.activity_update_scene_v2_tev_save));
        assertEquals("闹钟时间与闹钟时间重复！", toast());
        pick(e, R.id.activity_update_scene_v2_time, 11, 0);
        tap(e.findViewById(R.id.activity_update_scene_v2_tev_save));
        assertEquals("闹钟时间与场景闹钟时间重复！", toast());
        assertFalse(e.isFinishing());
    }
}
