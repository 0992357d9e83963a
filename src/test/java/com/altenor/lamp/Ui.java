/*
 * Robolectric helpers that find views by text or id, tap them and drive activity lifecycles. Each
 * tap, launch and lifecycle step ends with Phone.idle() so queued main-thread work runs before the
 * test looks again. launch records every ActivityController in one static list that recreate,
 * reenter and close search, so activities must be started through launch or follow for those to
 * find them, and close empties the list between tests.
 */
package com.altenor.lamp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.altenor.lamp.host.Phone;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a user sees and taps, found on the screen by text or id. */
public class Ui {

    public static View byText(View root, String text) {
        if (root instanceof TextView && root.isShown()
                && text.equals(((TextView) root).getText().toString().replace("\u200B", ""))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = byText(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    public static void tap(View root, String text) {
        View v = byText(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on screen");
        }
        v.performClick();
        // Idling after the click lets posted work and started dialogs settle before the next
        // check.
        Phone.idle();
    }

    public static void tap(View v) {
        v.performClick();
        Phone.idle();
    }

    public static View screen(Activity a) {
        return a.getWindow().getDecorView();
    }

    public static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown yet or the latest one has been dismissed; an older dialog
        // still on screen is not looked at here.
        return d == null || !d.isShowing() ? null : d.getWindow().getDecorView();
    }

    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    public static EditText firstEdit(View root) {
        // Depth-first like byText but ignores visibility, so a hidden EditText can be returned.
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = firstEdit(g.getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The row views a list shows now. */
    public static View row(ListView list, int i) {
        // Builds a fresh row from the adapter with no convertView; the view is not attached to the
        // list.
        return list.getAdapter().getView(i, null, list);
    }

    /** Starts the activity that the given one started last, as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second follow from
        // the same activity sees the next start, not this one.
        Intent next = shadowOf(from).getNextStartedActivity();
        // A null intent or a different target class fails the test, with the intent in the
        // message, instead of launching the wrong screen.
        if (next == null || !next.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("started " + next);
        }
        return launch(cls, next);
    }

    private static final List<ActivityController<?>> open = new ArrayList<>();

    /** Starts an activity; close() ends all of them, as a user leaving the app does. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the activity is on screen
        // before Phone.idle lets its posted work run.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        open.add(c);
        Phone.idle();
        return c.get();
    }

    public static void close() {
        // Connected lamps are dropped first, so the disconnect is handled while the activities are
        // still alive.
        for (com.altenor.lamp.host.FakeLamp l : Phone.lamps) {
            if (l.isConnected()) {
                l.drop();
            }
        }
        Phone.idle();
        // Newest first, the way a back stack unwinds; activities already destroyed, e.g. finished
        // by the app, are skipped.
        for (int i = open.size() - 1; i >= 0; i--) {
            if (!open.get(i).get().isDestroyed()) {
                open.get(i).pause().stop().destroy();
            }
        }
        open.clear();
        Phone.idle();
    }

    /** The system makes the activity again (as on rotation); its fragments come back from saved state. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T a) {
        for (ActivityController<?> c : open) {
            if (c.get() == a) {
                // recreate puts a new activity instance in the same controller, so c.get() now
                // returns the new one, not a.
                c.recreate();
                Phone.idle();
                return (T) c.get();
            }
        }
        throw new AssertionError("not open: " + a);
    }

    /** The user comes back to an activity after the screen it started has closed. */
    public static void reenter(Activity a) {
        // Matched by identity; if none matches, nothing happens, unlike recreate, which throws.
        for (ActivityController<?> c : open) {
            if (c.get() == a) {
                // This order mirrors coming back from another screen, so the activity's onRestart
                // and onResume code runs.
                c.pause().stop().restart().start().resume();
            }
        }
        Phone.idle();
    }

    public static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if root
        // has no view with that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Taps the nearest clickable view holding the text. */
    public static void press(View root, String text) {
        View v = byText(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on screen");
        }
        // Climbs parents until one has a click listener; a QMUI dialog menu item view also stops
        // the climb, even without one.
        while (!v.hasOnClickListeners() && !(v instanceof QMUIDialogMenuItemView)) {
            v = (View) v.getParent();
        }
        tap(v);
    }

    /** The showing dialog that holds the view id, or null. */
    public static View shown(int id) {
        List<Dialog> ds = ShadowDialog.getShownDialogs();
        // Newest first, so when stacked dialogs both hold the id, the topmost showing one is
        // returned.
        for (int i = ds.size() - 1; i >= 0; i--) {
            if (ds.get(i).isShowing() && ds.get(i).findViewById(id) != null) {
                return ds.get(i).getWindow().getDecorView();
            }
        }
        return null;
    }
}
