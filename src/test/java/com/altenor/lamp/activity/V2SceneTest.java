package com.altenor.lamp.activity;

import static com.altenor.lamp.Devices.*;
import static com.altenor.lamp.Ui.*;
import static com.altenor.lamp.activity.V2LampTest.*;
import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.View;

import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.host.Phone;
import com.altenor.lamp.model.FastModel;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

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

    final V2LampTest t = new V2LampTest();

    SceneSettingV2Activity scenes(String name, String version) {
        t.ready(name, version);
        menu(t.a, R.string.set_scene);
        return follow(t.a, SceneSettingV2Activity.class);
    }

    /** Long-presses a card, first touching outside a popup that is open. */
    static void hold(View card) {
        android.widget.PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p != null) {
            p.dismiss();
        }
        card.performLongClick();
        Phone.idle();
    }

    /** Whether the screen shows its loading tip. */
    static boolean loading(android.app.Activity screen) {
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
        int k = 1;
        SceneSettingV2Activity s = scenes(AtmOsApplication.G1Name, "SSE-G1");
        assertEquals(Arrays.asList("44 18 5C"), t.from(k, 1));
        assertEquals("阅读模式", text(s.getWindow().getDecorView(), R.id.group_a_name_tv));
        t.lamp.notify(frame(0x44, 0x18, 0x80));
        Phone.idle();
        assertEquals(View.VISIBLE, s.findViewById(R.id.fast_a_tv).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.fast_c_tv).getVisibility());
        hold(s.findViewById(R.id.group_c_cv));
        press(popup(), s.getString(R.string.ksg));
        assertEquals(s.getString(R.string.qxszcj), toast());
        tap(s.findViewById(R.id.group_c_cv));
        assertEquals(Arrays.asList("43 12 02 57"), t.from(k + 1, 1));
        assertEquals(s.getResources().getColor(R.color.color_red), ((android.widget.TextView) s.findViewById(R.id.group_c_name_tv)).getCurrentTextColor());
        assertEquals(s.getString(R.string.fsxxcg), toast());
        t.lamp.notify(frame(0x43, 0x12, 0x02));
        Phone.idle();
        assertFalse(loading(s));
        hold(s.findViewById(R.id.group_d_cv));
        assertNull(byText(popup(), s.getString(R.string.ggmc)));
        press(popup(), s.getString(R.string.ksg));
        assertEquals(s.getString(R.string.ksmsydqcjbf), toast());
        hold(s.findViewById(R.id.group_c_cv));
        press(popup(), s.getString(R.string.ksg));
        assertEquals(Arrays.asList(f(0x43, 0x1C, 0x02, 0x01)), t.from(k + 2, 1));
        t.lamp.notify(frame(0x43, 0x1C, 0x02, 0x01));
        Phone.idle();
        assertEquals(s.getString(R.string.gxcg), toast());
        assertEquals(View.VISIBLE, s.findViewById(R.id.fast_c_tv).getVisibility());
        press(popup(), s.getString(R.string.zsz));
        assertEquals("设置场景参数请先关闭快速!", toast());
        boolean on = false;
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
        tap(d.findViewById(R.id.activity_scene_setting_v2_line_ok_bt));
        assertEquals(s.getString(R.string.zsszytsj), toast());
        assertFalse(loading(s));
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
        tap(d.findViewById(R.id.activity_scene_setting_v2_line_ok_bt));
        List<String> sent = t.from(k, 3);
        assertEquals(3, sent.size());
        for (String fr : sent) {
            assertTrue(fr, fr.startsWith("43 07 05"));
        }
        assertTrue(String.join(" ", sent).contains("1F 32 1E"));
        assertTrue(Phone.waitFor(() -> shown(R.id.activity_scene_setting_v2_line_ok_bt) == null, 3000));
        hold(s.findViewById(R.id.group_a_cv));
        press(popup(), s.getString(R.string.ggmc));
        firstEdit(dialog()).setText("书房客厅卧");
        press(dialog(), s.getString(R.string.queding));
        assertEquals(s.getString(R.string.cccd), toast());
        firstEdit(dialog()).setText("书房");
        press(dialog(), s.getString(R.string.queding));
        assertEquals("书房", text(s.getWindow().getDecorView(), R.id.group_a_name_tv));
        assertEquals("A.书房", sp().getString("v2nameA", null));
    }
}
