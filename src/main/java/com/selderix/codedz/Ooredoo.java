/*
 * Shows the operator's main menu, where each tile either dials a fixed USSD code, opens an SMS
 * composer, or opens the OoredooAddCredit, OoredooCallme or OoredooSendCredit screen. The three
 * screen tiles share one interstitial ad loaded once in onCreate: if it is loaded at tap time it
 * is shown and the screen starts from onAdClosed, otherwise the screen starts at once. Dialing
 * tiles check CALL_PHONE on API 23 and up and pass their code through ussdCall into an ACTION_CALL
 * intent.
 */
package com.selderix.codedz;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class Ooredoo extends AppCompatActivity {

    private static final int PERMISSIONS_REQUEST_PHONE_CALL = 100;
    /**
     * Shared by all three screen tiles; loadAd is called on it only once, in onCreate.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Lang().setAppLocale(this,"ar");
        setContentView(R.layout.ooredoo);

        //initialize mobile ad
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Loading starts in onCreate so the ad can be ready before the user taps a tile; a tap
        // before loading finishes skips the ad.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


        // setStatusBarColor exists from API 21, and the window paints the status bar colour only
        // with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // enable status bar tint
            Window window = getWindow();
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(
                    getBaseContext().getResources().getColor(R.color.colorOoredoo));
        }

        // Set Font
        Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/cairo.ttf");
        // Font receives the root view group of this layout along with the typeface loaded from the
        // assets folder.
        ViewGroup rootView = findViewById(R.id.dz_ooredoo);
        new Font().setFontToAllChilds(rootView, typeface);

        // initiate widgets

        LinearLayout creditLayout = findViewById(R.id.ooredoo_credit);
        LinearLayout myphoneLayout = findViewById(R.id.ooredoo_myphone);
        LinearLayout offerLayout = findViewById(R.id.ooredoo_offer);
        LinearLayout addCreditLayout = findViewById(R.id.ooredoo_add_credit);
        LinearLayout callMeLayout = findViewById(R.id.ooredoo_callme);
        LinearLayout sendCreditLayout = findViewById(R.id.ooredoo_send_credit);
        LinearLayout cRaniniLayout = findViewById(R.id.c_ranini);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // getSupportActionBar on the next line returns the toolbar set here, and
        // setDisplayHomeAsUpEnabled shows its up arrow.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Ooredoo Credit
        creditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A SecurityException from ACTION_CALL without the permission is caught below,
                // printed and otherwise ignored.
                try {
                    // From API 23 the permission must be granted at run time; below that it comes
                    // with install, so the else branch dials directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // On this tap the prompt replaces the dial; the user must tap again
                            // once permission is granted.
                            requestPermissions(new String[] {Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_PHONE_CALL);
                        } else {
                            String ussdCode = "*200#";
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(ussdCall(ussdCode));
                            startActivity(intent);
                        }
                    } else {
                        String ussdCode = "*200#";
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(ussdCall(ussdCode));
                        startActivity(intent);
                    }
                }catch (SecurityException e){
                    e.printStackTrace();
                }
            }
        });

        //Ooredoo myphone
        myphoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same permission-then-dial steps as the credit tile, with a different fixed code.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[] {Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_PHONE_CALL);
                        } else {
                            String ussdCode = "*113*1*1#";
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(ussdCall(ussdCode));
                            startActivity(intent);
                        }
                    } else {
                        String ussdCode = "*113*1*1#";
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(ussdCall(ussdCode));
                        startActivity(intent);
                    }
                }catch (SecurityException e){
                    e.printStackTrace();
                }
            }
        });

        //Ooredoo offers
        offerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Third copy of the same flow with only the code string changed, so any change to
                // the dialing steps has to be made in all three tiles.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[] {Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_PHONE_CALL);
                        } else {
                            String ussdCode = "*151#";
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(ussdCall(ussdCode));
                            startActivity(intent);
                        }
                    } else {
                        String ussdCode = "*151#";
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(ussdCall(ussdCode));
                        startActivity(intent);
                    }
                }catch (SecurityException e){
                    e.printStackTrace();
                }
            }
        });

        // Ooredoo add credit
        addCreditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Intent ooredooAddCreditIntent = new Intent(Ooredoo.this,OoredooAddCredit.class);
                // isLoaded is read at tap time, so a tap made while the ad is still loading opens
                // the screen straight away.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    // The listener is set after show and replaced on every tap, so onAdClosed
                    // opens the screen of whichever tile set it last.
                    mInterstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            startActivity(ooredooAddCreditIntent);
                        }
                    });
                } else {
                    startActivity(ooredooAddCreditIntent);
                }
            }
        });

        // Ooredoo callme
        callMeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same ad gate as the add credit tile, ending in OoredooCallme.
                final Intent ooredooCallmeIntent = new Intent(Ooredoo.this,OoredooCallme.class);
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            startActivity(ooredooCallmeIntent);
                        }
                    });
                } else {
                    startActivity(ooredooCallmeIntent);
                }
            }
        });

        // Credit Ranini
        cRaniniLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_SENDTO opens a messaging app with the number and body filled in; the user
                // still sends it, so no call permission check is made here.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5353"));
                sendIntent.putExtra("sms_body", "Q");
                startActivity(sendIntent);
            }
        });

        // Ooredoo Send credit
        sendCreditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same ad gate again, ending in OoredooSendCredit.
                final Intent ooredooSendCreditIntent = new Intent(Ooredoo.this,OoredooSendCredit.class);
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            startActivity(ooredooSendCreditIntent);
                        }
                    });
                } else {
                   startActivity(ooredooSendCreditIntent);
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

        // Built by string concatenation; '#' becomes %23 because a raw '#' starts the URI
        // fragment, so *151# gives tel:*151%23.
        String uri = "";
        // The prefix is skipped for input starting with tel:, though every code in this class
        // starts with '*'.
        if (!ussdCode.startsWith("tel:")) uri += "tel:";

        for (char c : ussdCode.toCharArray()) {
            if (c == '#') uri += Uri.encode("#");
            else uri += c;
        }
        return Uri.parse(uri);
    }
}
