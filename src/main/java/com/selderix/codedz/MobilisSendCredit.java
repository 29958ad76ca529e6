/*
 * Sends mobile credit by dialing a USSD request built from three text fields, and dials a fixed
 * USSD code from a second button. Each dial checks the CALL_PHONE runtime permission on API 23 and
 * up, validates the fields, builds the code string, turns it into a tel: URI with ussdCall and
 * starts an ACTION_CALL intent. The sender field can also be filled from the contacts picker: the
 * end icon starts a pick for result, and onActivityResult writes the chosen number into senderNum.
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

public class MobilisSendCredit extends AppCompatActivity {

    /**
     * Kept as fields, not locals, because onActivityResult writes the picked number into senderNum
     * after onCreate has returned.
     */
    TextInputEditText senderNum, amount, code;

    /**
     * Request code given to startActivityForResult for the contact picker and checked again in
     * onActivityResult, so both places must use this same constant.
     */
    private static final int RESULT_PICK_CONTACT =85;
    private static final int PERMISSIONS_REQUEST_PHONE_CALL = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so any locale change it makes is already in place when the
        // layout is inflated.
        new Lang().setAppLocale(this,"ar");
        setContentView(R.layout.mobilis_send_credit);

        TextInputLayout senderNumberLayout = findViewById(R.id.sendernumber);
        MaterialButton activeServiceButton = findViewById(R.id.active_send_credit_service);

        senderNum = findViewById(R.id.sender_number);
        amount = findViewById(R.id.amount);
        code = findViewById(R.id.code);

        MaterialButton button = findViewById(R.id.send_credit_btn);

        // Send Credit
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starting ACTION_CALL without the permission throws SecurityException; it is
                // caught below and only printed, so nothing is dialed.
                try {
                    // Runtime permissions exist from API 23 (M); below that CALL_PHONE is granted
                    // at install, so the else branch dials with no check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // This tap only shows the prompt and dials nothing; a later tap, once
                            // permission is granted, takes the else branch.
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_PHONE_CALL);
                        } else {
                            String sender_num = senderNum.getText().toString();
                            String amount_c = amount.getText().toString();
                            String c_code = code.getText().toString();

                            // matches("") is true only for the empty string, so text of just
                            // spaces passes; the sender is tested first, so with both fields empty
                            // only the sender message shows.
                            if (sender_num.matches("")){
                                Snackbar.make(findViewById(android.R.id.content), R.string.callme_number_empty, Snackbar.LENGTH_LONG).show();
                            }else if (amount_c.matches("")){
                                Snackbar.make(findViewById(android.R.id.content), R.string.amount_empty, Snackbar.LENGTH_LONG).show();
                            }else {
                                // The code field is not checked: sender 0600, amount 100 and code
                                // 1234 give *610*1*0600*100*1234#, while an empty code gives
                                // *610*1*0600*100*#.
                                String ussdCode = "*610*1*"+sender_num+"*"+amount_c+"*"+c_code+"#";
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(ussdCall(ussdCode));
                                startActivity(intent);
                            }
                        }

                    } else {
                        String sender_num = senderNum.getText().toString();
                        String amount_c = amount.getText().toString();
                        String c_code = code.getText().toString();

                        if (sender_num.matches("")){
                            Snackbar.make(findViewById(android.R.id.content), R.string.callme_number_empty, Snackbar.LENGTH_LONG).show();
                        }else if (amount_c.matches("")){
                            Snackbar.make(findViewById(android.R.id.content), R.string.amount_empty, Snackbar.LENGTH_LONG).show();
                        }else {
                            String ussdCode = "*610*1*"+sender_num+"*"+amount_c+"*"+c_code+"#";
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

        // Select sender number
        senderNumberLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking from the phone data table returns the URI of a single number row, which
                // onActivityResult queries for its NUMBER column.
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
            }
        });

        // Active Service
        activeServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[] {Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_PHONE_CALL);
                        } else {
                            String ussdCode = "*610*1*0000#";
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(ussdCall(ussdCode));
                            startActivity(intent);
                        }
                    } else {
                        String ussdCode = "*610*1*0000#";
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(ussdCall(ussdCode));
                        startActivity(intent);
                    }
                }catch (SecurityException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles only the contact pick; a result other than RESULT_OK, such as a cancelled pick, logs
     * a failure whatever the request code.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            switch (reqCode) {
                case RESULT_PICK_CONTACT:
                        // Declared outside the try so finally can close it whether the query,
                        // moveToFirst or getString fails.
                        Cursor c = null;
                        try {

                            // A null data intent, a null cursor or an empty result throws inside
                            // the try; the exception is printed and senderNum keeps its old text.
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

        // A raw '#' would start the URI fragment and be cut from the dialed number, so it is
        // replaced by Uri.encode("#"), which is %23.
        String uri = "";
        // The scheme is added only when missing; input already starting with tel: is copied whole
        // apart from the '#' encoding.
        if (!ussdCode.startsWith("tel:")) uri += "tel:";

        // Every other character, including '*', is copied as is: *610*1*0600*100*1234# becomes
        // tel:*610*1*0600*100*1234%23.
        for (char c : ussdCode.toCharArray()) {
            if (c == '#') uri += Uri.encode("#");
            else uri += c;
        }
        return Uri.parse(uri);
    }
}
