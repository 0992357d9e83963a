package com.altenor.lamp;

import static com.altenor.lamp.Ui.*;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.altenor.lamp.activity.IndexActivity;
import com.altenor.lamp.activity.MainActivity;
import com.altenor.lamp.db.CacheTaskDb;
import com.altenor.lamp.host.FakeLamp;
import com.altenor.lamp.host.Phone;
import com.altenor.lamp.model.EquipmentModel;

import org.robolectric.RuntimeEnvironment;


/** Opens a device's screen from the device list, as a user does, and works its menu grid. */
public class Devices {

    /** Saves the stand-in lamp named by the constant under the version, then opens it from the list. */
    public static <T extends Activity> T open(String nameConstant, String version, Class<T> screen) {
        Phone.setUp(true);
        FakeLamp lamp = Phone.lamp(nameConstant);
        EquipmentModel m = new EquipmentModel();
        m.setName(lamp.name);
        m.setMac(lamp.mac);
        m.setVersion(version);
        new CacheTaskDb(RuntimeEnvironment.getApplication()).addEquipment(m);
        Activity index = launch(IndexActivity.class, null);
        MainActivity main = follow(index, MainActivity.class);
        ListView list = main.findViewById(R.id.new_pending_work_list_list_lvLines);
        tap(row(list, 0).findViewById(R.id.continue_btn));
        return follow(main, screen);
    }

    /** Whether the home tab's banner shows a picture in its pager. */
    public static boolean banner(Activity a) {
        androidx.viewpager.widget.ViewPager p = a.findViewById(R.id.show_images);
        return p.getAdapter() != null && p.getChildCount() > 0 && p.getChildAt(0).isShown()
                && ((android.widget.ImageView) p.getChildAt(0)).getDrawable() != null;
    }

    public static GridView grid(Activity a) {
        return a.findViewById(R.id.activity_main_worktask_gridview);
    }

    /** The title of each item the grid shows. */
    public static String title(Activity a, int position) {
        GridView g = grid(a);
        View v = g.getAdapter().getView(position, null, g);
        return texts(v);
    }

    private static String texts(View v) {
        if (v instanceof android.widget.TextView) {
            return ((android.widget.TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** Taps the grid item with the given title. */
    public static void menu(Activity a, String title) {
        GridView g = grid(a);
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            if (title(a, i).equals(title)) {
                AdapterView.OnItemClickListener l = g.getOnItemClickListener();
                l.onItemClick(g, g.getAdapter().getView(i, null, g), i, i);
                Phone.idle();
                return;
            }
        }
        throw new AssertionError("no menu " + title);
    }

    public static void menu(Activity a, int titleRes) {
        menu(a, a.getString(titleRes));
    }

    /** Taps M01 and waits until the lamp is connected and its notifications are on. */
    public static FakeLamp connect(Activity a, String nameConstant) {
        FakeLamp lamp = Phone.lamp(nameConstant);
        menu(a, R.string.ljsb);
        if (!Phone.waitFor(lamp::isConnected, 5000)) {
            throw new AssertionError("not connected");
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        return lamp;
    }

    /** Waits until the lamp has received at least n frames. */
    public static boolean frames(FakeLamp lamp, int n) {
        return Phone.waitFor(() -> lamp.frames.size() >= n, 8000);
    }

    /** The frame as hex bytes, e.g. "43 04 FF FF 32 B9". */
    public static String hex(byte[] f) {
        StringBuilder b = new StringBuilder();
        for (byte x : f) {
            b.append(b.length() == 0 ? "" : " ").append(String.format("%02X", x & 255));
        }
        return b.toString();
    }

    /** A frame with its checksum (sum of the other bytes mod 256) as last byte. */
    public static byte[] frame(int... bytes) {
        byte[] f = new byte[bytes.length + 1];
        int sum = 0;
        for (int i = 0; i < bytes.length; i++) {
            f[i] = (byte) bytes[i];
            sum += bytes[i];
        }
        f[bytes.length] = (byte) sum;
        return f;
    }

    public static String last(FakeLamp lamp) {
        return hex(lamp.lastFrame());
    }

}
