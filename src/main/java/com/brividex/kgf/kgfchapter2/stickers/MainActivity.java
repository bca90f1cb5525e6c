/*
 * Shows a purchase result passed in through the launching intent and reports that purchase to a
 * remote script. onCreate reads the product ID, message, order ID, token and time extras, fills
 * the message view, then posts them with the saved username and email as form fields through Ion.
 * The asynchronous callback records the reply in serverResponse, and complete lets the user leave
 * only after that field is non-empty.
 */
package com.brividex.kgf.kgfchapter2.stickers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brividex.kgf.kgfchapter2.stickers.utils.UserPrefs;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class MainActivity extends AppCompatActivity {

    TextView headerTextView, messageTextView;
    /**
     * Stays empty until the server answers without the text Error, so complete holds the screen
     * open while the upload is pending or after it failed.
     */
    String serverResponse = "";
    Intent launchIntent;
    String message, orderId, purchaseToken, purchaseTime;

    public void complete(View view) {
        if(!serverResponse.isEmpty())
            finish();
        else
            Toast.makeText(this, "There is some background process remaining, please wait some time.", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        headerTextView = findViewById(R.id.textView);
        messageTextView = findViewById(R.id.textViewMSG);

        launchIntent = getIntent();
        // Without a pid extra nothing is sent, serverResponse stays empty and complete never
        // finishes the activity.
        if(launchIntent.hasExtra("pid")){
            message = launchIntent.getStringExtra("msg");
            orderId = launchIntent.getStringExtra("orderId");
            purchaseToken = launchIntent.getStringExtra("purToken");
            purchaseTime = launchIntent.getStringExtra("purTime");
            // getStringExtra returns null for a missing key, which string concatenation prints as
            // null.
            messageTextView.setText("Product ID : "+launchIntent.getStringExtra("pid")+"\n"+message);


            // This catch only sees errors raised while building the request; network failures
            // reach the callback instead.
            try {
                // Send the purchase details to the server
                Ion.with(this)
                        .load("https://appdata-host.example/appdata/APPSCRIPTS/fetchPaymentDetails.php")
                        .setBodyParameter("tablename", "AppsPaymentDetailsTbl")
                        .setBodyParameter("appname", "KGF")
                        .setBodyParameter("username", UserPrefs.getPref(this, "username"))
                        .setBodyParameter("emailid", UserPrefs.getPref(this, "email"))
                        .setBodyParameter("orderId", orderId)
                        .setBodyParameter("purToken", purchaseToken)
                        .setBodyParameter("purTime", purchaseTime)
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String s) {
                                try {
                                    // When the request fails s is null, so contains throws and the
                                    // catch below shows the message; a reply such as Error: bad
                                    // table counts as a rejection and leaves serverResponse empty.
                                    if(!s.contains("Error")){
                                        Toast.makeText(MainActivity.this, "Purchase Successfully Stored!!", Toast.LENGTH_SHORT).show();
                                        serverResponse = s;
                                    }
                                    else
                                        Toast.makeText(MainActivity.this, "Unintended Behaviour!", Toast.LENGTH_SHORT).show();
                                }  catch (Exception e2) {
                                    Toast.makeText(MainActivity.this, ""+e2.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } );
            } catch (Exception e2) {
                Log.e("Error - ", e2.getMessage());
                Toast.makeText(MainActivity.this, "Error - "+e2.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }

    }
}
