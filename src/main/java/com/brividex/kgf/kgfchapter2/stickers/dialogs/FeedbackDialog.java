/*
 * Shows a feedback dialog with a text box and two buttons, and sends non-empty text to one of two
 * back ends. A Realtime Database listener, started when the view is created, writes the static
 * AppConfig.firebaseEnabled flag. Each submit reads that flag at that moment to choose between
 * pushing the text under a database node and posting it as form fields over HTTP with Ion. Because
 * the flag is static and RequestDialog's listener writes it too, the latest snapshot seen by
 * either listener decides the route.
 */
package com.brividex.kgf.kgfchapter2.stickers.dialogs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brividex.kgf.kgfchapter2.stickers.AppConfig;
import com.brividex.kgf.kgfchapter2.stickers.R;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

public class FeedbackDialog extends DialogFragment implements View.OnClickListener {

    EditText input;
    Button submitButton, cancelButton;

    /**
     * Obtained when the fragment object is constructed, before any view exists, and used by both
     * the status listener and the database route.
     */
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference databaseReference;
    /**
     * appTag and feedbacksPath name the database child the text is pushed under, while appName and
     * tableName are sent only as form fields on the HTTP route.
     */
    String appTag = "KGF";
    String feedbacksPath = "feedbacks";
    String appName = "KGF";
    String tableName = "Feedbacks";

    /**
     * Written on each submit tap, including empty text, but submitFeedback gets the text as its
     * argument, not from this field.
     */
    String lastText = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        input = view.findViewById(R.id.EdReq);
        submitButton = view.findViewById(R.id.tvReqOk);
        cancelButton = view.findViewById(R.id.tvReqCancel);

        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Until the first snapshot arrives, the route depends on whatever value
        // AppConfig.firebaseEnabled already holds.
        observeEnabledStatus();
    }

    @Override
    public void onClick(View view) {
        // The cases match the button ids in dialog_feedback, and a click from any other view does
        // nothing.
        switch (view.getId()) {
            case R.id.tvReqCancel:
                dismiss();
                break;
            case R.id.tvReqOk:
                lastText = input.getText().toString();
                // Only the empty string is refused, so text of a single space is still sent.
                if (!lastText.isEmpty()) {
                    submitFeedback(lastText);
                } else {
                    Toast.makeText(getActivity(), "Enter some text!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void submitFeedback(String text) {

        if (AppConfig.firebaseEnabled) {
            // The path is rebuilt on every call as root/feedbacks/appTag. push() creates a child
            // with a newly generated key, so two submits of the same text make two separate
            // entries.
            databaseReference = database.getReference("samplelabs").child(feedbacksPath).child(appTag);
            databaseReference.push().setValue(text);

        } else {

            Builders.Any.B request = Ion.with(getActivity())
                    .load("https://backend.example/appdata/APPSCRIPTS/FeedReqInsert.php");

            Builders.Any.U body = request.setBodyParameter("tablename", tableName)
                    .setBodyParameter("comment", text)
                    .setBodyParameter("appname", appName);

            // The toast and close wait for the reply. A failed post, or a reply with "Error", keeps
            // the dialog open with its text so that the user can try again.
            body.asString().setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {
                    if (e != null || result.contains("Error")) {
                        Toast.makeText(input.getContext(), "Feedback not submitted, try again!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(input.getContext(), "Feedback Submitted!", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                }
            });
            // Returning here keeps the immediate toast and dismiss below from running before the
            // HTTP reply arrives.
            return;
        }

        // With the database, the toast and close run without waiting for any reply.
        Toast.makeText(getActivity(), "Feedback Submitted!", Toast.LENGTH_SHORT).show();
        dismiss();
    }

    // Reads whether Firebase submission is enabled
    private void observeEnabledStatus() {
        // addValueEventListener calls onDataChange for the current value and again on every later
        // change to the status node.
        database.getReference("samplelabs").child("fbstatus").addValueEventListener(new ValueEventListener() {
            // A cancelled read leaves the flag unchanged.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // parseBoolean yields true only for the text true in any letter case. A missing
                // isenabled child gives null, which parses to false and selects the HTTP route.
                String enabledStatus = dataSnapshot.child("isenabled").getValue(String.class);
                AppConfig.firebaseEnabled = Boolean.parseBoolean(enabledStatus);
                Log.d("fb", "" + AppConfig.firebaseEnabled);
            }
        });
    }

}
