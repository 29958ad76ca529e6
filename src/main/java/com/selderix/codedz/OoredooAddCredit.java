/*
 * Dials a top-up USSD code built from the card number the user types. On API 23 and up it first
 * checks CALL_PHONE, then rejects an empty field with a snackbar, builds *222*<number># and starts
 * ACTION_CALL with the tel: URI that ussdCall returns.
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

public class OoredooAddCredit extends AppCompatActivity {

    private static final int PERMISSIONS_REQUEST_PHONE_CALL = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Lang().setAppLocale(this,"ar");
        setContentView(R.layout.ooredoo_add_credit);

        MaterialButton button = findViewById(R.id.add_credit_btn);
        // Kept as a local that is never reassigned, so the anonymous click listener can read it.
        TextInputEditText creditCardNum = findViewById(R.id.credit_card_number);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting ACTION_CALL without the permission throws SecurityException, which is
                // caught below and only printed.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Only shows the prompt; nothing is dialed until the user taps again
                            // after granting.
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_PHONE_CALL);
                        } else {

                            String ccn = creditCardNum.getText().toString();
                            // Only an empty field is rejected; the text goes in as typed, so 1234
                            // 5678 gives *222*1234 5678#.
                            if (ccn.matches("")){
                                Snackbar.make(findViewById(android.R.id.content), R.string.card_number_empty, Snackbar.LENGTH_LONG).show();
                            }else {
                                String ussdCode = "*222*"+ccn+"#";
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(ussdCall(ussdCode));
                                startActivity(intent);
                            }

                        }
                    } else {

                        String ccn = creditCardNum.getText().toString();
                        if (ccn.matches("")){
                            Snackbar.make(findViewById(android.R.id.content), R.string.card_number_empty, Snackbar.LENGTH_LONG).show();
                        }else {
                            String ussdCode = "*222*"+ccn+"#";
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(ussdCall(ussdCode));
                            startActivity(intent);
                        }

                    }
                }catch (SecurityException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Build the tel: URI for the ussd code, encoding '#'
     * @param ussdCode | String
     * @return URI
     */
    private Uri ussdCall(String ussdCode) {

        // Each '#' is percent-encoded so it is not taken as a URI fragment: *222*123# becomes
        // tel:*222*123%23.
        String uri = "";
        if (!ussdCode.startsWith("tel:")) uri += "tel:";

        for (char c : ussdCode.toCharArray()) {
            if (c == '#') uri += Uri.encode("#");
            else uri += c;
        }
        return Uri.parse(uri);
    }
}
