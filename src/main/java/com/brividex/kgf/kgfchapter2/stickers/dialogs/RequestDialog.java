/*
 * Shows a request dialog that sends non-empty text, optionally with an image, to a back end chosen
 * when the request is sent. As in FeedbackDialog, a database listener writes the static AppConfig
 * flag, and submitRequest either pushes the text under a database node or posts it as form fields
 * over HTTP. Once onActivityResult has stored an image URI, the submit button starts a multipart
 * upload instead. That upload's progress callback calls submitRequest when the byte counts match,
 * so the text also travels by the normal route. A progress dialog is shared between the upload's
 * two callbacks while the image is being sent.
 */
package com.brividex.kgf.kgfchapter2.stickers.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.koushikdutta.ion.ProgressCallback;

import java.io.File;
import java.io.IOException;

public class RequestDialog extends DialogFragment implements View.OnClickListener {

    EditText input;
    Button submitButton, cancelButton;

    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference databaseReference;
    /**
     * appTag and requestsPath name the database child, and appName and tableName go as form fields
     * on the HTTP route. The multipart upload sends its own fixed appName value instead.
     */
    String appTag = "KGF";
    String requestsPath = "requests";
    String appName = "KGF";
    String tableName = "Requests";

    /**
     * Set only in onActivityResult and never cleared, so after one pick every later submit from
     * this dialog goes through the upload.
     */
    private Uri selectedImageUri;
    /**
     * Kept only to show the preview in imageView.
     */
    private Bitmap selectedBitmap;
    private ImageView imageView;
    /**
     * Must match the request code used when the picker is started, or onActivityResult ignores the picked image.
     */
    private int pickImageRequestCode = 1;

    /**
     * Written on each submit tap, but the submit methods receive the text as an argument rather
     * than reading this field.
     */
    String lastText = "";

    /**
     * A new instance is created for each upload, and both upload callbacks check isShowing before
     * dismissing it.
     */
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_request, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        input = view.findViewById(R.id.EdReq);
        submitButton = view.findViewById(R.id.tvReqOk);
        cancelButton = view.findViewById(R.id.tvReqCancel);

        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Serves as the preview target for a picked bitmap and also as a click target handled in
        // onClick.
        imageView = view.findViewById(R.id.imageView);
        imageView.setOnClickListener(this);

        observeEnabledStatus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvReqCancel:
                dismiss();
                break;
            // Tapping the image only shows this toast, so the image branch in the submit case runs
            // only once onActivityResult has stored a URI.
            case R.id.imageView:
                Toast.makeText(getActivity(), "Image feature is disabled till next update.\n But you can still submit text dialogues in the box.", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tvReqOk:
                lastText = input.getText().toString();
                // Only an empty string is refused, and an image is sent only together with text.
                if (!lastText.isEmpty()) {
                    if (selectedImageUri != null)
                        uploadImageRequest(lastText);
                    else
                        submitRequest(lastText);
                } else {
                    Toast.makeText(getActivity(), "Enter some text!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void submitRequest(String text) {
        // The flag is read when this method runs. From the upload's progress callback, that is
        // when the bytes finish sending, not when the button was tapped.
        if (AppConfig.firebaseEnabled) {
            // The path is root/requests/appTag, and push() gives each request its own generated
            // key.
            databaseReference = database.getReference("samplelabs").child(requestsPath).child(appTag);
            databaseReference.push().setValue(text);

        } else {

            Builders.Any.B request = Ion.with(getActivity())
                    .load("https://backend.example/appdata/APPSCRIPTS/FeedReqInsert.php");

            Builders.Any.U body = request.setBodyParameter("tablename", tableName)
                    .setBodyParameter("comment", text)
                    .setBodyParameter("appname", appName);

            // As in FeedbackDialog, the toast and close wait for the reply, and a failure keeps
            // the dialog open.
            body.asString().setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {
                    if (e != null || result.contains("Error")) {
                        Toast.makeText(input.getContext(), "Request not submitted, try again!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(input.getContext(), "Request Submitted!", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                }
            });
            // Skips the immediate toast and dismiss below, which serve only the database route.
            return;
        }
        Toast.makeText(getActivity(), "Request Submitted!", Toast.LENGTH_SHORT).show();
        dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Takes only a result for pickImageRequestCode with RESULT_OK and a data URI. Any
        // other result leaves the previous selection unchanged.
        if (requestCode == pickImageRequestCode && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            // The URI is stored before decoding, so if getBitmap throws, no preview is shown but a
            // later submit still tries the upload.
            selectedImageUri = data.getData();
            try {
                // Decodes the full image on the calling thread just to show a preview.
                selectedBitmap = MediaStore.Images.Media.getBitmap(
                        getActivity().getContentResolver(), selectedImageUri);
                imageView.setImageBitmap(selectedBitmap);

                // Only the path part of the URI is kept, and uploadImageRequest later treats that
                // same string as a local file path.
                String path = selectedImageUri.getPath();
                Log.d("SGS onActivityResult - ", "path - " + path);
            } catch (IOException e) {
                Toast.makeText(getActivity(), "Exception - " + e.getMessage(), Toast.LENGTH_SHORT).show();
                Log.d("SGS onActivityResult - ", "Exception - " + e.getMessage());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for request code 123 are handled. An empty grantResults array counts as a
        // denial.
        if (requestCode == 123) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the picked image and the text as one multipart POST with Ion. The file name up to its
     * first dot becomes the name field, so a path ending in photo.v2.jpg gives name photo. Any
     * exception thrown while building the request shows a toast and falls back to submitRequest
     * with the text alone.
     */
    public void uploadImageRequest(String dialogue) {
        String path = "https://backend.example/AndroidUploadImage/upload.php";
        Log.d("KGF", "URL : " + path);

        // Computed before the try block so that the catch block and both callbacks can log it.
        String absolutePath = selectedImageUri != null ? selectedImageUri.getPath() : null;

        try {
            if (selectedImageUri != null) {

                // The progress dialog is dismissed by the progress callback once uploaded equals
                // total, or by the reply callback when the upload fails before that.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Uploading...");
                progressDialog.show();

                File file = new File(absolutePath);
                // For a name with no dot, indexOf returns -1 and substring throws. The catch block
                // below then sends the text without the image.
                String filename = file.getName().substring(0, file.getName().indexOf("."));

                Builders.Any.M upload = Ion.with(getActivity())
                        .load(path)
                        .uploadProgressHandler(new ProgressCallback() {

                            @Override
                            public void onProgress(long uploaded, long total) {
                                // Completion is detected from the progress numbers, not from the
                                // reply. The text is then also sent via submitRequest, and an
                                // exception thrown there is only logged.
                                if (uploaded == total) {
                                    // The reply callback may already have dismissed the dialog,
                                    // and onProgress can report the final count more than once, so
                                    // it is dismissed only while showing.
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    try {
                                        // On the database route, this dismisses the request dialog
                                        // before the upload's reply arrives.
                                        submitRequest(dialogue);
                                    } catch (Exception e) {
                                        Log.d("SGS - ", "completed - " + e);
                                    }
                                }
                                // The int cast affects only the logged number.
                                Log.d("SGS uploaded ", ((int) uploaded) + " Total: " + total);
                            }

                        })
                        .setMultipartFile("image", new File(absolutePath))
                        .setMultipartParameter("name", filename)
                        .setMultipartParameter("appName", "KGF 2 Stickers")
                        .setMultipartParameter("dialogue", dialogue);

                // The reply is logged. A failure before the whole image was sent closes the
                // progress dialog and is shown, and the dialog stays open to try again.
                upload.asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                // A reply without an exception is never inspected, so a server
                                // body reporting a problem produces no toast. A failure after the
                                // progress dialog closed is only logged.
                                if (e != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    Toast.makeText(input.getContext(), e.getMessage() + "\nRequest Exception!", Toast.LENGTH_SHORT).show();
                                }
                                Log.d("SGS - onCompleted 2", "Exception - " + e);
                                Log.d("SGS - onCompleted 2", "result - " + result);
                                Log.d("SGS - ", "Path - " + absolutePath);
                            }
                        });
            } else {
                // onClick calls this method only when a URI is set, so this branch needs a direct
                // call with none.
                Toast.makeText(getActivity(), "Select an image first!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage() + "\nRequest Exception!", Toast.LENGTH_SHORT).show();
            Log.d("SGS - catch ", "Exception - " + e.getMessage());
            Log.d("SGS - ", "Path - " + absolutePath);
            // Sends the text without the image, so the request still goes out when building the
            // upload fails.
            submitRequest(dialogue);
        }

    }

    // Reads whether Firebase submission is enabled
    private void observeEnabledStatus() {
        // Writes the same static flag as FeedbackDialog's listener, so the latest snapshot seen by
        // either one sets the route for both dialogs.
        database.getReference("samplelabs").child("fbstatus").addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing isenabled child gives null, which parseBoolean turns into false,
                // selecting the HTTP route.
                String enabledStatus = dataSnapshot.child("isenabled").getValue(String.class);
                AppConfig.firebaseEnabled = Boolean.parseBoolean(enabledStatus);
                Log.d("fb", "" + AppConfig.firebaseEnabled);
            }
        });
    }
}
