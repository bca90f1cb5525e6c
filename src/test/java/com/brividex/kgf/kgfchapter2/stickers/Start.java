/*
 * A manual launcher run as a Robolectric test: it builds MainActivity from system properties,
 * waits for the backend's reply, then prints the view tree, the latest toast and the backend's
 * stored rows, taps complete and reports whether the activity finished. Properties that are absent
 * are left out, so a run with no -D options starts the activity with no extras at all.
 */
package com.brividex.kgf.kgfchapter2.stickers;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brividex.kgf.kgfchapter2.stickers.utils.UserPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app on its host here, Robolectric: MyApp, then MainActivity with the extras given as
 * -Dpid, -Dmsg, -DorderId, -DpurToken and -DpurTime (and the user's -Dusername, -Demail), against the backend stand-in on this machine.
 * Not a test: it runs only when asked for by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Only the properties that were set become extras, so a run without -Dpid matches the bare
        // launch that AppTest's withoutPid test uses.
        for (String extra : new String[]{"pid", "msg", "orderId", "purToken", "purTime"}) {
            if (System.getProperty(extra) != null) {
                intent.putExtra(extra, System.getProperty(extra));
            }
        }
        for (String pref : new String[]{"username", "email"}) {
            if (System.getProperty(pref) != null) {
                // Mode 0 is Context.MODE_PRIVATE; commit writes synchronously, before the activity
                // is built below.
                RuntimeEnvironment.getApplication().getSharedPreferences(UserPrefs.PREFS_NAME, 0).edit()
                        .putString(pref, System.getProperty(pref)).commit();
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        System.out.println("Started " + activity.getApplication().getClass().getSimpleName()
                + ", then " + activity.getClass().getSimpleName() + " with " + intent.getExtras());
        // Without pid nothing is awaited; otherwise it waits up to 10 s for the first toast, and a
        // timeout is ignored, so the printout may come before any reply.
        BackendRule.await(() -> !intent.hasExtra("pid") || ShadowToast.shownToastCount() > 0);
        System.out.println("Screen:");
        print(activity.findViewById(android.R.id.content), "  ");
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("Backend stored: " + backend.server.tables);

        activity.findViewById(R.id.complete).performClick();
        System.out.println("Tapped complete. Toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("MainActivity finished: " + activity.isFinishing());
    }

    /**
     * Prints the tree depth-first, two spaces deeper per level, adding the quoted text of every
     * TextView, including subclasses such as Button and EditText.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName()
                + (view instanceof TextView ? ": \"" + ((TextView) view).getText() + "\"" : ""));
        if (view instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
                print(((ViewGroup) view).getChildAt(k), indent + "  ");
            }
        }
    }
}
