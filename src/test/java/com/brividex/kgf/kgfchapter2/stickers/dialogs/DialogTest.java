/*
 * Robolectric tests for FeedbackDialog and RequestDialog. Each sets the Firebase status value,
 * opens the dialog on a fresh MainActivity, types into its text field and taps OK, then checks the
 * toast and where the entry went: the local backend's tables when the status is not a true value,
 * or the Firebase children under samplelabs when it is. The main looper is idled after each UI
 * step because dialog transactions and clicks are handled there, and backend replies are awaited
 * with BackendRule.await. Other tests cover picking and uploading an image, the storage permission
 * result, and AppConfig.firebaseEnabled following later changes of the status value.
 */
package com.brividex.kgf.kgfchapter2.stickers.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.brividex.kgf.kgfchapter2.stickers.AppConfig;
import com.brividex.kgf.kgfchapter2.stickers.BackendRule;
import com.brividex.kgf.kgfchapter2.stickers.MainActivity;
import com.brividex.kgf.kgfchapter2.stickers.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * The status path that AppConfig.firebaseEnabled is expected to follow.
     */
    private final DatabaseReference status = FirebaseDatabase.getInstance().getReference("samplelabs").child("fbstatus").child("isenabled");

    private <T extends DialogFragment> T show(T dialog, String firebaseStatus) {
        // Set before the activity and dialog exist; with Firebase, setValue(null) removes the
        // value.
        status.setValue(firebaseStatus);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        // DialogFragment.show commits its transaction asynchronously; idling runs it, so getView()
        // is non-null for the caller.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void submit(DialogFragment dialog, String text) {
        ((EditText) dialog.getView().findViewById(R.id.EdReq)).setText(text);
        dialog.getView().findViewById(R.id.tvReqOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<?, ?> firebaseChildren(String path) {
        // The one-element array lets the anonymous listener hand back its value; it is read right
        // after addValueEventListener returns, so only a value delivered during that call counts,
        // and a missing one gives an empty map.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(Map.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return value[0] == null ? Map.of() : (Map<?, ?>) value[0];
    }

    @Test
    public void feedbackReachesTheBackendWhenFirebaseIsOff() throws Exception {
        FeedbackDialog dialog = show(new FeedbackDialog(), "false");

        // Empty text is expected to be refused with a toast and the dialog kept open; non-empty
        // text dismisses it.
        submit(dialog, "");
        assertEquals("Enter some text!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());

        submit(dialog, "More villains please");
        assertTrue(BackendRule.await(() -> "Feedback Submitted!".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(dialog.isAdded());
        // Only comment and appname are stored; tablename, which selects the Feedbacks table, is
        // not kept in the row.
        assertEquals(Map.of("comment", "More villains please", "appname", "KGF"), backend.rows("Feedbacks").get(0));
    }

    @Test
    public void requestReachesTheBackendAndImageTapAndCancelDoWhatTheySay() throws Exception {
        // A null status, like false, is expected to route the request to the backend.
        RequestDialog dialog = show(new RequestDialog(), null);

        // With this status, tapping the image is expected to toast that the image feature is
        // disabled.
        dialog.getView().findViewById(R.id.imageView).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image feature is disabled"));
        submit(dialog, "Rocky sticker");
        assertTrue(BackendRule.await(() -> "Request Submitted!".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(Map.of("comment", "Rocky sticker", "appname", "KGF"), backend.rows("Requests").get(0));

        // A second dialog on a new activity checks that cancel dismisses it.
        RequestDialog second = show(new RequestDialog(), null);
        second.getView().findViewById(R.id.tvReqCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isAdded());
    }

    @Test
    public void pickedImageIsShownUploadedAndItsTextSubmitted() throws Exception {
        File image = new File(Files.createTempDirectory("picked").toFile(), "rocky.png");
        // A real 4x4 PNG is written so the dialog can decode it and the upload can be compared
        // byte for byte.
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RequestDialog dialog = show(new RequestDialog(), "false");
        ImageView imageView = dialog.getView().findViewById(R.id.imageView);
        // Cleared first, so a non-null drawable after onActivityResult has to come from the picked
        // file.
        imageView.setImageDrawable(null);

        // Request code 1 with RESULT_OK and the file's Uri imitates the picker's reply.
        dialog.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertNotNull(imageView.getDrawable());

        submit(dialog, "Rocky with a gun");
        assertTrue(BackendRule.await(() -> "Request Submitted!".equals(ShadowToast.getTextOfLatestToast())));
        // The upload row is expected to hold the file name without its extension (rocky from
        // rocky.png), the app name, the typed text as dialogue, and in image the path where the
        // backend saved the bytes.
        Map<String, String> upload = backend.rows("uploads").get(0);
        assertEquals("rocky", upload.get("name"));
        assertEquals("KGF 2 Stickers", upload.get("appName"));
        assertEquals("Rocky with a gun", upload.get("dialogue"));
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(upload.get("image")).toPath()));
        assertEquals("Rocky with a gun", backend.rows("Requests").get(0).get("comment"));
    }

    @Test
    public void permissionResultToastsGrantedOrDenied() {
        RequestDialog dialog = show(new RequestDialog(), "false");

        // Request code 123 with a granted result gives the success toast; an empty results array
        // counts as denied.
        dialog.onRequestPermissionsResult(123, new String[]{"storage"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted now you can read the storage", ShadowToast.getTextOfLatestToast());
        dialog.onRequestPermissionsResult(123, new String[]{"storage"}, new int[0]);
        assertEquals("Oops you just denied the permission", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firebaseSwitchPicksTheDatabaseAndHearsChanges() throws Exception {
        // Counts are taken first, so the checks compare sizes rather than assume the database
        // starts empty.
        int feedbacks = firebaseChildren("samplelabs/feedbacks/KGF").size();
        int requests = firebaseChildren("samplelabs/requests/KGF").size();

        submit(show(new FeedbackDialog(), "true"), "Fan art");
        // TRUE in capitals is also expected to switch to Firebase, so the comparison must ignore
        // case.
        submit(show(new RequestDialog(), "TRUE"), "Reena sticker");
        Map<?, ?> feedbackChildren = firebaseChildren("samplelabs/feedbacks/KGF");
        assertEquals(feedbacks + 1, feedbackChildren.size());
        assertTrue(feedbackChildren.containsValue("Fan art"));
        assertEquals(requests + 1, firebaseChildren("samplelabs/requests/KGF").size());
        assertTrue(firebaseChildren("samplelabs/requests/KGF").containsValue("Reena sticker"));
        // Waits so a backend request, had one been sent, would have arrived before the tables are
        // checked empty.
        Thread.sleep(200);
        assertTrue(backend.server.tables.isEmpty());

        // yes is not accepted as true; the writes that follow show the flag tracks each later
        // change, with null removing the value.
        show(new RequestDialog(), "yes");
        assertFalse(AppConfig.firebaseEnabled);
        status.setValue("true");
        assertTrue(AppConfig.firebaseEnabled);
        status.setValue(null);
        assertFalse(AppConfig.firebaseEnabled);
    }
}
