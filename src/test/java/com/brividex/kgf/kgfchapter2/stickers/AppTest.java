/*
 * Robolectric tests that start MainActivity with purchase extras and a stored user against the
 * local backend from BackendRule, then check the text shown, the toasts, the row the backend
 * stores and whether the complete button finishes the activity. The start helper seeds the
 * username and email preferences and builds the launch intent; each test then drives the main
 * looper through BackendRule.await, because the HTTP replies are delivered there. Two further
 * tests check that launching starts both ad SDKs and that BottomFadingRecyclerView never reports a
 * top fading edge.
 */
package com.brividex.kgf.kgfchapter2.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * commit writes synchronously, so the preferences are in place before setup() creates the
     * activity; the fixed extras let the stored row be compared field by field.
     */
    private MainActivity start(String orderId, String purToken) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE).edit()
                .putString("username", "ravi").putString("email", "ravi@example.com").commit();
        Intent intent = new Intent(context, MainActivity.class).putExtra("pid", "sticker_pack")
                .putExtra("msg", "Thanks").putExtra("orderId", orderId)
                .putExtra("purToken", purToken).putExtra("purTime", "1700000000");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void startsBothAdSdksAndShowsTheMainLayout() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getApplication() instanceof MyApp);
        assertEquals("ca-app-pub-0000000000000000~0000000000", MobileAds.appId);
        assertTrue(AudienceNetworkAds.initialized);
        // Checks that MainActivity is the launcher entry that the package manager resolves for
        // this package.
        assertEquals(MainActivity.class.getName(), activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName()).getComponent().getClassName());
        // No pid extra is given here, so the message view is expected to stay empty.
        assertEquals("", ((TextView) activity.findViewById(R.id.textViewMSG)).getText().toString());
    }

    @Test
    public void storedPurchaseIsToastedAndLetsCompleteFinish() throws Exception {
        MainActivity activity = start("GPA.1", "token-1");

        assertEquals("Product ID : sticker_pack\nThanks",
                ((TextView) activity.findViewById(R.id.textViewMSG)).getText().toString());
        // The store request is asynchronous; await idles the main looper until serverResponse is
        // non-empty or 10 s pass.
        assertTrue(BackendRule.await(() -> !activity.serverResponse.isEmpty()));
        assertEquals("Purchase Successfully Stored!!", ShadowToast.getTextOfLatestToast());
        assertEquals(Map.of("appname", "KGF", "username", "ravi", "emailid", "ravi@example.com",
                        "orderId", "GPA.1", "purToken", "token-1", "purTime", "1700000000"),
                backend.rows("AppsPaymentDetailsTbl").get(0));

        // After a stored purchase, complete is expected to finish the activity; compare the test
        // without pid, where it does not.
        activity.findViewById(R.id.complete).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorReplyIsToastedAndNotKept() throws Exception {
        MainActivity activity = start("GPA.2", "");

        assertTrue(BackendRule.await(() -> "Unintended Behaviour!".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(activity.serverResponse.isEmpty());
    }

    @Test
    public void serverDownToastsTheExceptionMessage() throws Exception {
        // With the server stopped the request cannot connect; the assertion expects the toast to
        // mention String.contains and prints the actual toast when it does not.
        backend.server.stop();
        MainActivity activity = start("GPA.3", "token-3");

        assertTrue(BackendRule.await(() -> ShadowToast.shownToastCount() > 0));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("String.contains"));
        assertTrue(activity.serverResponse.isEmpty());
    }

    @Test
    public void withoutPidNothingIsPostedAndCompleteWaits() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives any background request time to reach the server before the backend is checked for
        // rows.
        Thread.sleep(200);

        activity.findViewById(R.id.complete).performClick();
        // Without a stored purchase, complete is expected only to toast and leave the activity
        // running.
        assertEquals("There is some background process remaining, please wait some time.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(backend.server.tables.isEmpty());
    }

    @Test
    public void bottomFadingRecyclerViewNeverFadesAtTheTop() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // requiresFadingEdge=vertical turns on the vertical fading edge that
        // isVerticalFadingEdgeEnabled checks below.
        BottomFadingRecyclerView view = new BottomFadingRecyclerView(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.requiresFadingEdge, "vertical").build());
        view.setLayoutManager(new LinearLayoutManager(activity));
        view.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView item = new TextView(activity);
                item.setHeight(40);
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // 50 items of 40 px in a 100 px view give 2000 px of content, so scrollBy(0, 200)
                // really scrolls and the offset becomes positive.
                return 50;
            }
        });
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // Measure and layout must happen before scrollBy, or RecyclerView has no children to
        // scroll.
        view.layout(0, 0, 100, 100);

        view.scrollBy(0, 200);
        assertTrue(view.isVerticalFadingEdgeEnabled());
        assertTrue(view.computeVerticalScrollOffset() > 0);
        // View's default gives a strength of 1 whenever the scroll offset is positive; zero is
        // expected from this subclass.
        assertEquals(0f, view.getTopFadingEdgeStrength(), 0f);
    }
}
