/*
 * Sends credit by dialing a USSD request built from a recipient number and an amount. The send
 * button checks CALL_PHONE on API 23 and up, rejects an empty number or amount with a snackbar,
 * builds *115*<number>*<amount>#, converts it with ussdCall and starts ACTION_CALL. The number
 * field can be filled from the contacts picker, whose result onActivityResult writes into
 * senderNum.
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

public class OoredooSendCredit extends AppCompatActivity {

    private static final int RESULT_PICK_CONTACT =85;
    private static final int PERMISSIONS_REQUEST_PHONE_CALL = 100;

    /**
     * Fields rather than locals because onActivityResult sets senderNum's text after onCreate has
     * returned.
     */
    TextInputEditText senderNum, amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Lang().setAppLocale(this,"ar");
        setContentView(R.layout.ooredoo_send_credit);

        TextInputLayout contactLayout = findViewById(R.id.sendernumber);
        senderNum = findViewById(R.id.sender_number);
        amount = findViewById(R.id.amount);
        MaterialButton button = findViewById(R.id.send_credit_btn);

        // Send Credit
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A SecurityException from starting ACTION_CALL without the permission is caught
                // below and only printed.
                try {
                    // Runtime permissions start at API 23; older devices hold CALL_PHONE from
                    // install, so the else branch skips the check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // The prompt is all this tap does; the user taps again after granting
                            // to dial.
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_PHONE_CALL);
                        } else {
                            String sender_num = senderNum.getText().toString();
                            String amount_c = amount.getText().toString();

                            // matches("") is true only for an empty string; the number is checked
                            // before the amount, so with both empty only the number message
                            // appears.
                            if (sender_num.matches("")){
                                Snackbar.make(findViewById(android.R.id.content), R.string.callme_number_empty, Snackbar.LENGTH_LONG).show();
                            }else if (amount_c.matches("")){
                                Snackbar.make(findViewById(android.R.id.content), R.string.amount_empty, Snackbar.LENGTH_LONG).show();
                            }else {
                                // Number 0600 and amount 100 give *115*0600*100#, which ussdCall
                                // turns into tel:*115*0600*100%23.
                                String ussdCode = "*115*"+sender_num+"*"+amount_c+"#";
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(ussdCall(ussdCode));
                                startActivity(intent);
                            }
                        }

                    } else {
                        String sender_num = senderNum.getText().toString();
                        String amount_c = amount.getText().toString();

                        if (sender_num.matches("")){
                            Snackbar.make(findViewById(android.R.id.content), R.string.callme_number_empty, Snackbar.LENGTH_LONG).show();
                        }else if (amount_c.matches("")){
                            Snackbar.make(findViewById(android.R.id.content), R.string.amount_empty, Snackbar.LENGTH_LONG).show();
                        }else {
                            String ussdCode = "*115*"+sender_num+"*"+amount_c+"#";
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(ussdCall(ussdCode));
                            startActivity(intent);
                        }
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        });

        // Select contact
        contactLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker lists phone number rows, so the returned URI points at one number
                // that onActivityResult can read directly.
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
            }
        });

    }

    /**
     * Handles the picker result only; a non-OK result, such as a cancelled pick, is logged for any
     * request code.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            switch (reqCode) {
                case RESULT_PICK_CONTACT:
                    // Declared outside the try so finally can close it whichever step fails.
                    Cursor c = null;
                    try {

                        // A null data intent, a null cursor or an empty result throws inside the
                        // try; the error is printed and senderNum keeps its text.
                        Uri contactData = data.getData();
                        c =  getContentResolver().query(contactData, null, null, null, null);
                        c.moveToFirst();
                        int phoneIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        c.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);

                        String num  = c.getString(phoneIndex);

                        senderNum.setText(num);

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

        // Prefixes tel: unless present and percent-encodes each '#', since a raw '#' would start
        // the URI fragment and be dropped from the number.
        String uri = "";
        if (!ussdCode.startsWith("tel:")) uri += "tel:";

        for (char c : ussdCode.toCharArray()) {
            if (c == '#') uri += Uri.encode("#");
            else uri += c;
        }
        return Uri.parse(uri);
    }
}
