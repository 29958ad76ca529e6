/*
 * Reads a card number from a text field and dials "*700*" + number + "#" as a USSD call. The
 * button passes the same CALL_PHONE gate as the menu screen, rejects an empty field with a
 * Snackbar, and builds the tel: URI with ussdCall.
 */
package com.selderix.codedz;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

public class DjezzyAddCredit extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Lang().setAppLocale(this, "ar");
        setContentView(R.layout.djezzy_add_credit);

        MaterialButton addCreditBtn = findViewById(R.id.add_credit_btn);
        final TextInputEditText creditCardNumber = findViewById(R.id.credit_card_number);
        addCreditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and later a missing permission leads only to the request; neither the
                // field check nor the call runs on that tap.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(android.Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {

                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}
                                    , PERMISSIONS_REQUEST_PHONE_CALL);
                        } else{
                            // Read at tap time, so it reflects whatever is in the field when the
                            // button is pressed.
                            String num = creditCardNumber.getText().toString();

                            // matches("") is true only for the empty string, so any typed text,
                            // even spaces, goes on to be dialed; empty input shows a Snackbar on
                            // the content view instead.
                            if (num.matches("")) {
                                Snackbar.make(findViewById(android.R.id.content), R.string.card_number_empty, Snackbar.LENGTH_LONG).show();
                            } else {
                                // Example: input 123456 gives "*700*123456#", which ussdCall turns
                                // into "tel:*700*123456%23".
                                String ussd_addcredit = "*700*" + num + "#";
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(ussdCall(ussd_addcredit));
                                startActivity(callIntent);
                            }
                        }
                    } else {
                        String num = creditCardNumber.getText().toString();

                        if (num.matches("")) {
                            Snackbar.make(findViewById(android.R.id.content), R.string.card_number_empty, Snackbar.LENGTH_LONG).show();
                        } else {
                            String ussd_addcredit = "*700*" + num + "#";
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(ussdCall(ussd_addcredit));
                            startActivity(callIntent);
                        }
                    }
                } catch (SecurityException se){
                    se.printStackTrace();
                }
            }
        });
    }

    private static final int PERMISSIONS_REQUEST_PHONE_CALL=100;
    /**
     * Same conversion as in the menu screen: adds a "tel:" prefix unless one is present, and
     * percent-encodes each '#'.
     */
    private Uri ussdCall(String ussdCode) {
        String data = ((ussdCode.startsWith("tel:"))? "" : "tel:");
        for (char c : ussdCode.toCharArray()) {
            if (c == '#') {
                data += Uri.encode("#");
            } else {
                data += c;
            }
        }
        return Uri.parse(data);
    }
}
