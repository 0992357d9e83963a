/*
 * Tests the power meter screen, ChartActivity, under the two meter names. The start button sends a
 * frame and shows a toast; lamp notifications fill four text fields and a pie chart. A duplicate
 * instance can be destroyed without breaking the first one, and the send button refuses until the
 * meter is started, then sends its own frame. Frames are compared as spaced hex, and the @After
 * hook calls close() after each test.
 */
package com.altenor.lamp.activity;

import static com.altenor.lamp.Devices.*;
import static com.altenor.lamp.Ui.*;
import static org.junit.Assert.*;


import com.altenor.lamp.R;
import com.altenor.lamp.app.AtmOsApplication;
import com.altenor.lamp.host.FakeLamp;
import com.altenor.lamp.host.Phone;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The power meter (SSE-AM, SSE-Trans): start, readings, stop. */
@RunWith(RobolectricTestRunner.class)
public class MeterTest {
    @After
    public void leave() {
        close();
    }

    /**
     * Narrows each int to a byte so frames can be written as 0x.. literals; values above 0x7F
     * wrap, for example 0xDC becomes -36.
     */
    private static byte[] bytes(int... b) {
        byte[] f = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            f[i] = (byte) b[i];
        }
        return f;
    }

    @Test
    public void connectAndRead() throws Exception {
        ChartActivity a = open(AtmOsApplication.AMName, "SSE-AM", ChartActivity.class);
        FakeLamp lamp = Phone.lamp(AtmOsApplication.AMName);
        assertEquals(lamp.mac, a.getIntent().getStringExtra("mac"));
        tap(a.findViewById(R.id.dongwu_lock_btnBack));
        assertTrue(frames(lamp, 1));
        // Each expected frame in this file ends in the low byte of the sum of the bytes before it:
        // 0x43 + 0x01 = 0x44, and 0x43 + 0x02 = 0x45.
        assertEquals("43 01 44", last(lamp));
        assertTrue(ShadowToast.showedToast(a.getString(R.string.ljcg)));
        lamp.notify(bytes(0x43, 0x05, 0x00, 0xDC, 0x00, 0x05));
        lamp.notify(bytes(0x43, 0x06, 0x00, 0x01, 0x01, 0xF4));
        lamp.notify(bytes(0x43, 0x07, 0x00, 0x0A, 0x27, 0x10));
        lamp.notify(bytes(0x43, 0x08, 0x00, 0x0A, 0x00, 0x03));
        lamp.notify(bytes(0x43, 0x05, 0x01, 0x00, 0x00));
        // All five notifications are queued before the looper is idled, so the fields are read
        // only after every reading has been handled.
        Phone.idle();
        assertEquals("220.5 1.4 10.9 10.3", text(a, R.id.dianya_tv) + " " + text(a, R.id.dianliu_tv)
                + " " + text(a, R.id.gonglv_tv) + " " + text(a, R.id.zhdl_tv));
        // Reads PieChart's data field by reflection; the set's label and the three entry labels
        // must carry the same numbers as the text fields above.
        Field data = PieChart.class.getDeclaredField("data");
        data.setAccessible(true);
        PieDataSet pie = ((PieData) data.get(a.findViewById(R.id.chart1))).getDataSet();
        assertEquals("总耗电量:10.3", pie.getLabel());
        assertEquals("电压\n220.5|电流\n1.4|功率\n10.9", pie.getEntries().get(0).getLabel() + "|"
                + pie.getEntries().get(1).getLabel() + "|" + pie.getEntries().get(2).getLabel());
    }

    /** A double tap on continue opens the meter twice; after leaving one, start and leaving the other. */
    @Test
    public void openedTwiceAndLeftOnce() {
        ChartActivity a = open(AtmOsApplication.AMName, "SSE-AM", ChartActivity.class);
        // A second instance on the same intent is built and fully destroyed; the first must still
        // start and close without an exception, which is this test's only check.
        Robolectric.buildActivity(ChartActivity.class, a.getIntent()).setup().pause().stop().destroy();
        tap(a.findViewById(R.id.dongwu_lock_btnBack));
        close();
    }

    @Test
    public void stop() {
        ChartActivity a = open(AtmOsApplication.AMNameOld, "SSE-Trans", ChartActivity.class);
        FakeLamp lamp = Phone.lamp(AtmOsApplication.AMNameOld);
        // Before start, send only toasts qxljly; frames(lamp, 1) below then finds the start frame
        // at index 0, which shows that this tap sent nothing.
        tap(a.findViewById(R.id.send));
        assertEquals(a.getString(R.string.qxljly), toast());
        tap(a.findViewById(R.id.dongwu_lock_btnBack));
        assertTrue(frames(lamp, 1));
        tap(a.findViewById(R.id.send));
        assertTrue(frames(lamp, 2));
        assertEquals("43 01 44", hex(lamp.frames.get(0)));
        assertEquals("43 02 45", last(lamp));
        assertEquals(a.getString(R.string.fsxxcg), toast());
    }
}
