/*
 * Test helpers that start the app as the launcher would and drive the Robolectric main looper;
 * run() also prints the first screen. start() resolves the launch intent declared in the manifest
 * and builds that activity. save() writes list entries into Prefs before a start. waitFor,
 * latestDialog and press each idle the main looper, so posted work, dialogs and click handlers
 * have run before a test looks. Prefs has to be pointed at this application through
 * readPrefsOfThisApp before any read or write.
 */
package com.callazo.ip_tvfreedom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as the system does: the MAIN/LAUNCHER activity that the manifest declares,
 * found through the package manager, then prints what the screen shows.
 * Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        Activity activity = start().get();
        System.out.println("Title: " + activity.getTitle());
        for (String item : items(activity))
            System.out.println("Item: " + item);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle()
                        + " | " + shadowOf((AlertDialog) dialog).getMessage());
                // BUTTON_NEGATIVE is -2 and BUTTON_POSITIVE is -1, so the loop visits only those
                // two buttons; the neutral button, -3, is never printed.
                for (int b = AlertDialog.BUTTON_NEGATIVE; b <= AlertDialog.BUTTON_POSITIVE; b++) {
                    Button button = ((AlertDialog) dialog).getButton(b);
                    if (button != null && button.getVisibility() == Button.VISIBLE)
                        System.out.println("  [" + button.getText() + "]");
                }
            }
        }
    }

    /** Starts the launcher activity and runs the main thread until it is idle. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> start() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        readPrefsOfThisApp();
        // If the manifest declares no launcher activity this gives null, and the getComponent()
        // call on the next line throws.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cast is unchecked, so a caller's wrong T fails only when it uses the returned
        // activity.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Runs what create and resume posted, such as the dialogs that tests read straight after
        // start.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Prefs keeps its preferences in statics: a new process reads them from this application. */
    static void readPrefsOfThisApp() {
        Prefs.setContext(RuntimeEnvironment.getApplication());
        Prefs.init();
    }

    /** Saves an entry as the app does, before a start. */
    static void save(String name, String link, String type) {
        readPrefsOfThisApp();
        // Entries are stored as a count plus indexed keys: with count 2, the new entry goes to
        // 2_name, 2_link and 2_type, and count becomes 3.
        int i = Prefs.getInt("count");
        Prefs.putInt("count", i + 1);
        Prefs.putString(i + "_name", name);
        Prefs.putString(i + "_link", link);
        Prefs.putString(i + "_type", type);
    }

    /** Runs the main thread, and waits for other threads, until done holds or 10 s have passed. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of 10 ms make up the 10 s limit. On timeout the method returns without
        // failing, so callers must assert the result themselves.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static AlertDialog latestDialog() {
        // Idles first so that a dialog shown by posted work is the one returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles so that work posted by the click handler, such as the next dialog, has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the grid's items. */
    static List<String> items(Activity activity) {
        List<String> texts = new ArrayList<>();
        ListAdapter items = ((GridView) activity.findViewById(R.id.GridView)).getAdapter();
        // Each adapter item is cast to String, so an adapter holding other objects makes this
        // helper throw ClassCastException.
        for (int i = 0; i < items.getCount(); i++)
            texts.add((String) items.getItem(i));
        return texts;
    }
}
