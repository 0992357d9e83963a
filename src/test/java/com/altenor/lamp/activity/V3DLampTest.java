/*
 * Robolectric tests that drive the V3D lamp screen against a FakeLamp and assert the exact hex
 * frames the lamp receives, the toasts shown and what ends up in the database and shared
 * preferences. Each test opens the screen with open(), connects with connect() and then works
 * through taps, menus and dialogs, with close() run after every test. The reply, enter, flip and
 * prefs helpers come statically from V3LampTest, so both classes read and answer the lamp in the
 * same way.
 */
package com.altenor.lamp.activity;

import static com.altenor.lamp.Devices.*;
import static com.altenor.lamp.Ui.*;
import static com.altenor.lamp.activity.V3LampTest.*;
import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.host.FakeLamp;
import com.altenor.lamp.host.Phone;
import com.altenor.lamp.model.EquipmentModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The V3D lamp from the device list: connect, rename, debug screen and the four scene buttons. */
@RunWith(RobolectricTestRunner.class)
public class V3DLampTest {
    @After
    public void leave() {
        close();
    }

    @Test
    public void connectsRenamesAndDisconnects() {
        EquipmentV3DActivity a = open(AtmOsApplication.V3DName, "V3D", EquipmentV3DActivity.class);
        FakeLamp lamp = connect(a, AtmOsApplication.V3DName);
        assertEquals(a.getString(R.string.dklj), title(a, 0));
        menu(a, R.string.clean_cash);
        enter("ab");
        // Renaming to "ab" sends length 02, the ASCII bytes 61 62 and last byte 23, the low byte
        // of 43+1B+02+61+62 = 0x123; every full frame expected here ends with such a sum byte.
        assertEquals("43 1B 02 61 62 23", last(lamp));
        assertEquals(a.getString(R.string.fsxxcg), toast());
        EquipmentModel m = new CacheTaskDb(a).queryEquipments().get(0);
        // The stored name is the prefix SSE-D3 followed by the typed text.
        assertEquals(lamp.mac + " SSE-D3ab", m.getMac() + " " + m.getName());
        // Picking dklj again disconnects: the fake lamp loses the link, the title turns to ljsb
        // and the static mDevice is cleared.
        menu(a, R.string.dklj);
        assertFalse(lamp.isConnected());
        assertEquals(a.getString(R.string.ljsb), title(a, 0));
        assertNull(EquipmentV3DActivity.mDevice);
    }

    @Test
    public void debugScreen() {
        EquipmentV3DActivity a = open(AtmOsApplication.V3DName, "V3D", EquipmentV3DActivity.class);
        FakeLamp lamp = connect(a, AtmOsApplication.V3DName);
        menu(a, R.string.rdebug);
        DebugV3DActivity g = follow(a, DebugV3DActivity.class);
        // flip() lets the switch animation finish, so the frame is sent and debug_ajbg plus the
        // MAC is saved before the asserts.
        flip(g.findViewById(R.id.switch_button_ajbg));
        assertEquals("43 06 01 4A", last(lamp));
        assertTrue(prefs(g).getBoolean("debug_ajbg" + lamp.mac, false));
        tap(g.findViewById(R.id.activity_debug_v2_get_host_num_rl));
        assertEquals("44 05 49", last(lamp));
        // The host-number codes 01 02 03 C8 are shown in decimal, comma-separated, as 1,2,3,200
        // once Phone.idle() has delivered them.
        lamp.notify(new byte[]{0x44, 0x05, 0x01, 0x02, 0x03, (byte) 0xC8});
        Phone.idle();
        assertEquals("1,2,3,200", text(g, R.id.activity_debug_v2_maincode_tv));
        tap(g.findViewById(R.id.activity_debug_v2_get_soft_edi_rl));
        assertEquals("44 01 45", last(lamp));
        lamp.notify(reply(0x44, 0x01, "D3_1.2"));
        Phone.idle();
        assertEquals("D3_1.2", text(g, R.id.activity_debug_v2_softversion_tv));
        // Neither refusal below may add a frame: an empty third field gets bkysrkz, and 256, one
        // past a byte, gets zjmfw.
        int n = lamp.frames.size();
        codes(g, "1", "2", "", "4");
        assertEquals(g.getString(R.string.bkysrkz), toast());
        codes(g, "1", "2", "256", "4");
        assertEquals(g.getString(R.string.zjmfw), toast());
        assertEquals(n, lamp.frames.size());
        codes(g, "1", "2", "3", "200");
        // Accepted codes go out as 01 02 03 C8 with sum byte 15 (0x43+04+01+02+03+C8 = 0x115).
        assertEquals("43 04 01 02 03 C8 15", last(lamp));
        assertEquals(g.getString(R.string.fsxxcg), toast());
    }

    /**
     * values needs at least four entries, filled in field order before OK.
     */
    private void codes(DebugV3DActivity g, String... values) {
        tap(g.findViewById(R.id.szzjm_rl));
        View d = shown(R.id.double_input_dialog_4_et);
        int[] ids = {R.id.double_input_dialog_1_et, R.id.double_input_dialog_2_et, R.id.double_input_dialog_3_et,
                R.id.double_input_dialog_4_et};
        for (int i = 0; i < 4; i++) {
            ((TextView) d.findViewById(ids[i])).setText(values[i]);
        }
        tap(d.findViewById(R.id.double_input_dialog_ok_bt));
    }

    @Test
    public void sceneButtonsSendAndRename() {
        EquipmentV3DActivity a = open(AtmOsApplication.V3DName, "V3D", EquipmentV3DActivity.class);
        FakeLamp lamp = connect(a, AtmOsApplication.V3DName);
        tap(a.findViewById(R.id.navigation_dashboard));
        int[] buttons = {R.id.a_bt, R.id.b_bt, R.id.c_bt, R.id.d_bt};
        // Frames for A to D in order; B sends 05 and C sends 02.
        String[] frames = {"43 01 44", "43 05 48", "43 02 45", "43 03 46"};
        for (int i = 0; i < 4; i++) {
            tap(a.findViewById(buttons[i]));
            assertEquals(frames[i], last(lamp));
            assertEquals("发送成功", toast());
            assertEquals(Color.RED, ((TextView) a.findViewById(buttons[i])).getCurrentTextColor());
        }
        assertEquals(a.getString(R.string.dm), text(a, R.id.b_bt));
        a.findViewById(R.id.b_bt).performLongClick();
        press(popup(), a.getString(R.string.ggmc));
        // The five-letter Pair1 gets cccd and is not applied; the four-letter Pair is shown on B
        // and saved under v3DnameB.
        enter("Pair1");
        assertEquals(a.getString(R.string.cccd), toast());
        enter("Pair");
        assertEquals("Pair", text(a, R.id.b_bt));
        assertEquals("Pair", prefs(a).getString("v3DnameB", null));
        tap(a.findViewById(R.id.navigation_home));
        assertTrue(banner(a));
    }
}
