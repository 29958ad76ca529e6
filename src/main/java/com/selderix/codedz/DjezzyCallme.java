/*
 * Dials one of two USSD codes built around a phone number that the user types or picks from
 * contacts. The number lives in the callmeNumber field, which the contact picker fills through
 * onActivityResult and each card reads at tap time. Both cards pass the CALL_PHONE gate and reject
 * an empty number with a Snackbar; they differ only in the prefix, "*100*2*1*" or "*100*2*2*".
 * ussdCall turns the result into a tel: URI.
 */
package com.selderix.codedz;

import android.Manifest;
import android.annotation.SuppressLint;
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
import androidx.cardview.widget.CardView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class DjezzyCallme extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Lang().setAppLocale(this, "ar");
        setContentView(R.layout.djezzy_callme);

        CardView djezzy_kelmni = findViewById(R.id.djezzy_kelmni);
        CardView djezzy_flexy = findViewById(R.id.djezzy_flexy);
        // Assigned to the field rather than a local so onActivityResult can write the picked
        // number into it later.
        callmeNumber = findViewById(R.id.callme_number);
        final TextInputLayout chooseContact = findViewById(R.id.choose_contact);

        // The end icon of the text layout opens the contact picker; the result comes back to
        // onActivityResult under RESULT_PICK_CONTACT.
        chooseContact.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking from Phone.CONTENT_URI returns a URI to one phone data row, so the
                // result cursor carries a NUMBER column.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intent, RESULT_PICK_CONTACT);
            }
        });

        djezzy_kelmni.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                // When CALL_PHONE is still missing on API 23 and later, this tap only requests it;
                // the number is read and dialed on a later tap.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(android.Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {

                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}
                                    , PERMISSIONS_REQUEST_PHONE_CALL);
                        } else {
                            // Read at tap time, so it includes any typing or a contact picked
                            // after onCreate.
                            String num = callmeNumber.getText().toString();

                            if (num.matches("")){
                                Snackbar.make(findViewById(android.R.id.content), R.string.callme_number_empty, Snackbar.LENGTH_LONG).show();
                            } else {
                                // Example: 0550000000 gives "*100*2*1*0550000000#", dialed as
                                // "tel:*100*2*1*0550000000%23". Other characters in the number,
                                // such as spaces or '+' from a contact, are copied unchanged; only
                                // '#' is encoded.
                                String ussd_kelmni = "*100*2*1*" + num + "#";
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(ussdCall(ussd_kelmni));
                                startActivity(callIntent);
                            }
                        }
                    } else {
                        String num = callmeNumber.getText().toString();

                        if (num.matches("")){
                            Snackbar.make(findViewById(android.R.id.content), R.string.callme_number_empty, Snackbar.LENGTH_LONG).show();
                        } else {
                            String ussd_kelmni = "*100*2*1*" + num + "#";
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(ussdCall(ussd_kelmni));
                            startActivity(callIntent);
                        }
                    }
                } catch (SecurityException se){
                    // A SecurityException from starting the call is printed and swallowed.
                    se.printStackTrace();
                }
            }
        });

        // Same flow as the card above; only the prefix "*100*2*2*" differs.
        djezzy_flexy.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(android.Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {

                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}
                                    , PERMISSIONS_REQUEST_PHONE_CALL);
                        } else {
                            String num = callmeNumber.getText().toString();

                            if (num.matches("")){
                                Snackbar.make(findViewById(android.R.id.content), R.string.callme_number_empty, Snackbar.LENGTH_LONG).show();
                            } else {
                                String ussd_flexy = "*100*2*2*" + num + "#";
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(ussdCall(ussd_flexy));
                                startActivity(callIntent);
                            }
                        }
                    } else {
                        String num = callmeNumber.getText().toString();

                        if (num.matches("")){
                            Snackbar.make(findViewById(android.R.id.content), R.string.callme_number_empty, Snackbar.LENGTH_LONG).show();
                        } else {
                            String ussd_flexy = "*100*2*2*" + num + "#";
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(ussdCall(ussd_flexy));
                            startActivity(callIntent);
                        }
                    }
                } catch (SecurityException se){
                    se.printStackTrace();
                }
            }
        });

    }

    /**
     * Shared by the card listeners and onActivityResult; null until onCreate assigns it.
     */
    TextInputEditText callmeNumber;

    /**
     * Request code for the contact picker, matched in onActivityResult; it differs from the
     * permission request code 100.
     */
    private static final int RESULT_PICK_CONTACT =85;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than RESULT_OK, for any request, is only logged, and the field keeps
        // its text.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_PICK_CONTACT:
                    Cursor cursor = null;
                    try {
                        Uri uri = intent.getData();
                        // A null projection returns all columns of the picked row; moveToFirst
                        // puts the cursor on that row before it is read.
                        cursor = getContentResolver().query(uri, null, null, null, null);
                        cursor.moveToFirst();
                        // Any exception in this block, for example from a null cursor, is printed
                        // and skips setText, so the field stays unchanged; finally closes the
                        // cursor if one was opened.
                        int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String number = cursor.getString(phoneIndex);
                        callmeNumber.setText(number);

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) cursor.close();
                    }
                    break;
            }
        } else {
            Log.e("ContactView", "Failed to pick contact");
        }
    }

    private static final int PERMISSIONS_REQUEST_PHONE_CALL=100;
    /**
     * Same tel: conversion as the other screens: adds the prefix if absent and encodes each '#' as
     * %23.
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
