/*
 * Dials one of two USSD requests that carry a phone number, one per button, using the number typed
 * in callmeNumber or filled from the contacts picker. Both buttons check CALL_PHONE on API 23 and
 * up, reject an empty field, build the code, turn it into a tel: URI with ussdCall and start
 * ACTION_CALL. The picker's end icon starts ACTION_PICK for result, and onActivityResult copies
 * the chosen row's number into callmeNumber, which is why that view is a field.
 */
package com.selderix.codedz;

import android.Manifest;
import android.app.Activity;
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

public class OoredooCallme extends AppCompatActivity {

    TextInputEditText callmeNumber;

    /**
     * Request code checked in onActivityResult to recognise the picker's result.
     */
    private static final int RESULT_PICK_CONTACT =85;
    private static final int PERMISSIONS_REQUEST_PHONE_CALL = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so any locale change it makes applies to the inflated
        // layout.
        new Lang().setAppLocale(this,"ar");
        setContentView(R.layout.ooredoo_callme);

        MaterialButton buttonKelmni = findViewById(R.id.ooredoo_kelmni);
        MaterialButton buttonFlexy = findViewById(R.id.ooredoo_flexy);
        callmeNumber = findViewById(R.id.callme_number);

        TextInputLayout chooseContactLayout = findViewById(R.id.choose_contact);

        //pick contact
        chooseContactLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone data table hands back one number row, not a whole contact, so the
                // result has a NUMBER column to read.
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
            }
        });



        // Kelmni
        buttonKelmni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // SecurityException from ACTION_CALL without the permission lands here and is only
               // printed.
               try {
                   // Runtime permission checks apply from API 23; below that the permission is
                   // held from install and the code dials directly.
                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                       if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                               != PackageManager.PERMISSION_GRANTED) {
                           // This tap ends with the prompt; a later tap, once granted, reaches the
                           // dialing branch.
                           requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_PHONE_CALL);
                       } else {

                           String phone = callmeNumber.getText().toString();
                           // Only the empty string is rejected; a picked number such as 0600 12 34
                           // goes in as is, giving *100*2*3*1*0600 12 34#.
                           if (phone.matches("")){
                               Snackbar.make(findViewById(android.R.id.content), R.string.callme_number_empty, Snackbar.LENGTH_LONG).show();
                           }else {
                               String ussdCode = "*100*2*3*1*"+phone+"#";
                               Intent intent = new Intent(Intent.ACTION_CALL);
                               intent.setData(ussdCall(ussdCode));
                               startActivity(intent);
                           }

                       }
                   } else {

                       String phone = callmeNumber.getText().toString();
                       if (phone.matches("")){
                           Snackbar.make(findViewById(android.R.id.content), R.string.callme_number_empty, Snackbar.LENGTH_LONG).show();
                       }else {
                           String ussdCode = "*100*2*3*1*"+phone+"#";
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

        // Flexy
        buttonFlexy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Mirrors the Kelmni handler step for step; the two codes differ only in the digit
               // before the number, so flow changes belong in both.
               try {
                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                       if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                               != PackageManager.PERMISSION_GRANTED) {
                           requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_PHONE_CALL);
                       } else {

                           String phone = callmeNumber.getText().toString();
                           if (phone.matches("")){
                               Snackbar.make(findViewById(android.R.id.content), R.string.callme_number_empty, Snackbar.LENGTH_LONG).show();
                           }else {

                               String ussdCode = "*100*2*3*2*"+phone+"#";
                               Intent intent = new Intent(Intent.ACTION_CALL);
                               intent.setData(ussdCall(ussdCode));
                               startActivity(intent);
                           }

                       }
                   } else {

                       String phone = callmeNumber.getText().toString();
                       if (phone.matches("")){
                           Snackbar.make(findViewById(android.R.id.content), R.string.callme_number_empty, Snackbar.LENGTH_LONG).show();
                       }else {

                           String ussdCode = "*100*2*3*2*"+phone+"#";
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
     * Only the picker result is handled; any result other than RESULT_OK logs a failure whatever
     * the request code.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            switch (reqCode) {
                case RESULT_PICK_CONTACT:
                    // Declared before the try so finally can close it even when a later step
                    // throws.
                    Cursor c = null;
                    try {

                        // A null data intent, a null cursor or an empty result throws inside the
                        // try; it is printed and callmeNumber is left unchanged.
                        Uri contactData = data.getData();
                        c =  getContentResolver().query(contactData, null, null, null, null);
                        c.moveToFirst();
                        int phoneIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        c.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);

                        String num  = c.getString(phoneIndex);

                        callmeNumber.setText(num);

                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        if (c != null) c.close();
                    }

                    break;
            }

        } else {
            Log.e("ContactView", "Failed to pick contact");
        }
    }

    /**
     * Build the tel: URI for the ussd code, encoding '#'
     * @param ussdCode | String
     * @return URI
     */
    private Uri ussdCall(String ussdCode) {

        // Starts empty and gains the tel: scheme unless the input already carries it.
        String uri = "";
        if (!ussdCode.startsWith("tel:")) uri += "tel:";

        // Copies each character, swapping '#' for %23 so it is not read as a fragment:
        // *100*2*3*2*0600# becomes tel:*100*2*3*2*0600%23.
        for (char c : ussdCode.toCharArray()) {
            if (c == '#') uri += Uri.encode("#");
            else uri += c;
        }
        return Uri.parse(uri);
    }
}
