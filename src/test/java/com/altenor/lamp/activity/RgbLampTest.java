/*
 * Tests the RGBW lamp once it is connected: the ring picker, brightness bar, switches and scene
 * buttons on the scene tab, and the debug screen. Each control is judged by the hex frames the
 * fake lamp receives. connected() opens and connects the screen and stores the lamp in a field
 * that since() reads, so each test calls it first. The touch helpers dispatch raw MotionEvents and
 * idle the looper, so the views' listeners have run before any frame is checked.
 */
package com.altenor.lamp.activity;

import static com.altenor.lamp.Devices.*;
import static com.altenor.lamp.Ui.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.altenor.lamp.R;
import com.altenor.lamp.activity.rgb.DebugRGBActivity;
import com.altenor.lamp.activity.rgb.EquipmentRGBActivity;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.host.FakeLamp;
import com.altenor.lamp.host.Phone;
import com.altenor.lamp.widget.ColorPickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The RGBW lamp: connect, the colour ring, brightness, switches, scene buttons and debug. */
@RunWith(RobolectricTestRunner.class)
public class RgbLampTest {
    @After
    public void leave() {
        close();
    }

    /**
     * Set by connected(); since() and the assertions read its frames list, so it is null until
     * connected() runs.
     */
    private FakeLamp lamp;

    /** Opens the RGBW lamp from the device list and connects it (M01). */
    private EquipmentRGBActivity connected() {
        EquipmentRGBActivity a = open(AtmOsApplication.RGBWName, "RGBW", EquipmentRGBActivity.class);
        lamp = connect(a, AtmOsApplication.RGBWName);
        return a;
    }

    /** Opens the scene tab of the bottom bar. */
    private View scenes(Activity a) {
        tap(a.findViewById(R.id.navigation_dashboard));
        return screen(a);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Metastate 0; the event is recycled after dispatch, and the main looper is idled so any
        // frame the touch triggers is queued before this returns.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        Phone.idle();
    }

    /** A finger tap, left time to finish the switch's animation. */
    private static void flick(View v) {
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** x, y of the point on the colour ring at the angle (degrees clockwise from 3 o'clock). */
    private static float[] ring(View v, double deg) {
        // The radius is 0.44 of the shorter side, a point on the ring, and y grows downward, so
        // positive angles turn clockwise. For a 400×400 view r = 176: 0° gives (376, 200) and 120°
        // gives (112, 352.4).
        float r = Math.min(v.getWidth(), v.getHeight()) * 0.44f;
        return new float[]{v.getWidth() / 2f + (float) (r * Math.cos(Math.toRadians(deg))),
                v.getHeight() / 2f + (float) (r * Math.sin(Math.toRadians(deg)))};
    }

    /** The frames sent since the given count, as hex. */
    private String since(int from, int n) {
        // Waits until from + n frames exist but joins every frame from `from` to the end, so an
        // unexpected extra frame lengthens the string and fails the assertion.
        assertTrue(frames(lamp, from + n));
        StringBuilder b = new StringBuilder();
        for (int i = from; i < lamp.frames.size(); i++) {
            b.append(b.length() == 0 ? "" : " | ").append(hex(lamp.frames.get(i)));
        }
        return b.toString();
    }

    @Test
    public void connectAndDisconnect() {
        EquipmentRGBActivity a = connected();
        assertTrue(ShadowToast.showedToast(a.getString(R.string.ljcg)));
        assertEquals(a.getString(R.string.dklj), title(a, 0));
        assertNotNull(EquipmentRGBActivity.mDevice);
        menu(a, R.string.dklj);
        // mDevice is a static field that disconnecting clears; waitFor polls for up to 5000 ms.
        assertTrue(Phone.waitFor(() -> EquipmentRGBActivity.mDevice == null, 5000));
        assertEquals(a.getString(R.string.lydklj), toast());
        assertEquals(a.getString(R.string.ljsb), title(a, 0));
    }

    @Test
    public void colourRing() {
        EquipmentRGBActivity a = connected();
        View cpv = scenes(a).findViewById(R.id.cpv);
        assertTrue(cpv instanceof ColorPickerView && cpv.getWidth() > 0);
        float[] red = ring(cpv, 0), green = ring(cpv, 120), blue = ring(cpv, 240);
        touch(cpv, MotionEvent.ACTION_DOWN, red[0], red[1]);
        touch(cpv, MotionEvent.ACTION_MOVE, green[0], green[1]);
        // The second move to the same point must add no frame: a press on red, a move to green and
        // a release on blue give exactly three frames.
        touch(cpv, MotionEvent.ACTION_MOVE, green[0], green[1]);
        touch(cpv, MotionEvent.ACTION_UP, blue[0], blue[1]);
        // Each frame ends in the low byte of the sum of the bytes before it; for red, 0x43 + 0x22
        // + 0xFF = 0x164, giving 64.
        assertEquals("43 22 FF 00 00 00 64 | 43 22 00 FF 00 00 64 | 43 22 00 00 FF 00 64", since(0, 3));
        // releasing again on the colour last sent sends nothing
        touch(cpv, MotionEvent.ACTION_DOWN, blue[0], blue[1]);
        touch(cpv, MotionEvent.ACTION_UP, blue[0], blue[1]);
        // A predicate that never holds simply waits 300 ms, so a late frame would still show up in
        // the count below.
        Phone.waitFor(() -> false, 300);
        assertEquals(3, lamp.frames.size());
    }

    @Test
    public void brightnessBar() {
        EquipmentRGBActivity a = connected();
        View s = scenes(a);
        View cpv = s.findViewById(R.id.cpv);
        float[] red = ring(cpv, 0);
        touch(cpv, MotionEvent.ACTION_UP, red[0], red[1]);
        SeekBar bar = s.findViewById(R.id.seek_bar);
        // Pressing at width − 1 hits the bar's right end, so progress reaches max; the frame then
        // differs from red's only in the byte before the last, 00 becoming 64, and in its final
        // byte.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() - 1, bar.getHeight() / 2f);
        assertEquals(bar.getMax(), bar.getProgress());
        assertEquals("43 22 FF 00 00 64 C8", last(lamp));
    }

    @Test
    public void switchesAndSceneButtons() {
        EquipmentRGBActivity a = connected();
        View s = scenes(a);
        // Switching open on, white on, then open off gives the 21 and 23 frames in tap order, with
        // 01 for on and 00 for off.
        flick(s.findViewById(R.id.switch_button_open));
        flick(s.findViewById(R.id.switch_button_white));
        flick(s.findViewById(R.id.switch_button_open));
        assertEquals("43 21 01 65 | 43 23 01 67 | 43 21 00 64", since(0, 3));
        tap(s.findViewById(R.id.num1));
        assertEquals(a.getString(R.string.fsxxcg), toast());
        tap(s.findViewById(R.id.num4));
        // num1 first sent 43 24 00 01; after num4 it is expected to send 43 24 00 00, so a
        // repeated scene button does not resend its earlier frame.
        tap(s.findViewById(R.id.num1));
        assertEquals("43 24 00 01 68 | 43 24 03 01 6B | 43 24 00 00 67", since(3, 3));
    }

    @Test
    public void debugSwitches() {
        EquipmentRGBActivity a = connected();
        // The debug screen is reached by its grid title and followed by class; its white switch
        // sends the same 43 23 frame as the scene tab's.
        menu(a, R.string.rdebug);
        DebugRGBActivity d = follow(a, DebugRGBActivity.class);
        flick(d.findViewById(R.id.switch_button_white));
        flick(d.findViewById(R.id.switch_yjms));
        flick(d.findViewById(R.id.switch_yjms));
        assertEquals("43 23 01 67 | 43 25 01 69 | 43 25 00 68", since(0, 3));
    }
}
