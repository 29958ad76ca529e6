/*
 * Dials a USSD code built from a number and an amount, both read from text fields when the button
 * is tapped. The number can also be picked through the contact picker, whose result
 * onActivityResult writes into the shared senderNum field. A tap runs its checks in order:
 * permission, then number, then amount. The first check that fails stops the tap, with a
 * permission request or a Snackbar. ussdCall turns the assembled code into a tel: URI.
 */
package com.selderix.codedz;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class DjezzySendCredit extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Lang().setAppLocale(this, "ar");
        setContentView(R.layout.djezzy_send_credit);

        TextInputLayout chooseSenderContact = findViewById(R.id.sendernumber);
        // Kept in fields so onActivityResult can fill senderNum and the listener can read both
        // fields at tap time.
        senderNum = findViewById(R.id.sender_number);
        amount = findViewById(R.id.amount);

        MaterialButton sendCreditBtn = findViewById(R.id.send_credit_btn);

        sendCreditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and later a missing CALL_PHONE permission leads only to the request on
                // this tap; the fields are not read.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(android.Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {

                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}
                                    , PERMISSIONS_REQUEST_PHONE_CALL);
                        } else {
                            String num = senderNum.getText().toString();

                            String value = amount.getText().toString();

                            // The number is checked before the amount, so when both are empty only
                            // the number message shows. Each check uses matches(""), which passes
                            // any non-empty text.
                            if (num.matches("")){
                                Snackbar.make(findViewById(android.R.id.content), R.string.callme_number_empty, Snackbar.LENGTH_LONG).show();
                            } else if (value.matches("")){
                                Snackbar.make(findViewById(android.R.id.content), R.string.amount_empty, Snackbar.LENGTH_LONG).show();
                            } else {
                                // Example: number 0660000000 and amount 100 give
                                // "*770*0660000000*100*00000#", dialed as
                                // "tel:*770*0660000000*100*00000%23". The amount goes in as typed,
                                // with no range or format check here.
                                String ussd_sendcredit = "*770*" + num + "*" + value + "*00000#";
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(ussdCall(ussd_sendcredit));
                                startActivity(callIntent);
                            }
                        }
                    } else {
                        String num = senderNum.getText().toString();

                        String value = amount.getText().toString();

                        if (num.matches("")){
                            Snackbar.make(findViewById(android.R.id.content), R.string.callme_number_empty, Snackbar.LENGTH_LONG).show();
                        } else if (value.matches("")){
                            Snackbar.make(findViewById(android.R.id.content), R.string.amount_empty, Snackbar.LENGTH_LONG).show();
                        } else {
                            String ussd_sendcredit = "*770*" + num + "*" + value + "*00000#";
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(ussdCall(ussd_sendcredit));
                            startActivity(callIntent);
                        }
                    }
                } catch (SecurityException se){
                    se.printStackTrace();
                }
            }
        });
        // Opens the contact picker for the number field; the pick is answered in onActivityResult
        // under RESULT_PICK_CONTACT.
        chooseSenderContact.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intent, RESULT_PICK_CONTACT);
            }
        });
    }

    TextInputEditText senderNum;
    TextInputEditText amount;

    /**
     * Contact picker request code, distinct from the permission request code 100.
     */
    private static final int RESULT_PICK_CONTACT =85;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result other than RESULT_OK is only logged, and the fields keep their text.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_PICK_CONTACT:
                    Cursor cursor = null;
                    try {
                        Uri uri = intent.getData();
                        cursor = getContentResolver().query(uri, null, null, null, null);
                        // The cursor is moved to the picked row before reading, and only the
                        // NUMBER value is written to the field. A failure anywhere in the block is
                        // printed and leaves the field as it was, and finally closes the cursor if
                        // it was opened.
                        cursor.moveToFirst();
                        int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        String number = cursor.getString(phoneIndex);
                        senderNum.setText(number);

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) cursor.close();
                    }
                    break;
            }
        } else {
            // gracefully handle failure
            Log.e("ContactView", "Failed to pick contact");
        }
    }

    private static final int PERMISSIONS_REQUEST_PHONE_CALL=100;
    /**
     * Same tel: conversion as the other screens: "*770*1*2*00000#" becomes
     * "tel:*770*1*2*00000%23".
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
