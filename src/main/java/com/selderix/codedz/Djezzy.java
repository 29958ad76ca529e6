/*
 * Builds the operator menu screen, where each tile does one of three things: dial a fixed USSD
 * code through ACTION_CALL, open an input screen behind an interstitial ad, or open an SMS
 * composer with a preset body. onCreate wires everything in order: locale, layout, ad load, status
 * bar colour, font, toolbar, then one click listener per tile. The three dialing tiles share one
 * CALL_PHONE permission gate and the private ussdCall helper, which turns a code into a tel: URI.
 * The three navigation tiles share the single mInterstitialAd field, which is loaded once here.
 */
package com.selderix.codedz;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class Djezzy extends AppCompatActivity {

    /**
     * Loaded once in onCreate and shared by the three navigation tiles; whichever tile is tapped
     * while it is loaded shows it.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout below is inflated after the locale call
        // returns.
        new Lang().setAppLocale(this, "ar");
        setContentView(R.layout.djezzy);

        // Ad loading starts here and finishes asynchronously; taps that come before it finishes
        // see isLoaded() as false and open their screen directly.
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // setStatusBarColor exists only from API 21, hence the guard, and the added flag lets the
        // window draw the bar background itself. Below 21 the status bar keeps its default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getBaseContext().getResources().getColor(R.color.colorDjezzy));

        }
        // The font is read from assets once and handed with the dz_djezzy view group to the Font
        // helper, so the views under that group receive one shared Typeface.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/cairo.ttf");
        ViewGroup viewGroup = findViewById(R.id.dz_djezzy);
        new Font().setFontToAllChilds(viewGroup, typeface);
        LinearLayout djezzyCredit = findViewById(R.id.djezzy_credit);
        LinearLayout djezzyMyphone = findViewById(R.id.djezzy_myphone);
        LinearLayout djezzyOffer = findViewById(R.id.djezzy_offer);
        LinearLayout djezzyAddCredit = findViewById(R.id.djezzy_add_credit);
        LinearLayout djezzyCallme = findViewById(R.id.djezzy_callme);
        LinearLayout djezzySendCredit = findViewById(R.id.djezzy_send_credit);

        LinearLayout djezzyRanati = findViewById(R.id.c_ranati);
        LinearLayout djezzyScoop = findViewById(R.id.c_scoop);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Relies on the previous line: getSupportActionBar returns the toolbar just installed,
        // which gets the up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        djezzyCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and later CALL_PHONE is a runtime permission, and when it is not yet
                // granted this tap only shows the request and dials nothing; a later tap dials.
                // Below 23 the call starts at once.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(android.Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}
                                    , PERMISSIONS_REQUEST_PHONE_CALL);
                        } else{
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(ussdCall("*710#"));
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(ussdCall("*710#"));
                        startActivity(intent);
                    }
                } catch (SecurityException se){
                    se.printStackTrace();
                }
            }
        });

        djezzyMyphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same permission gate and call path as the tile above; only the dialed code
                // differs.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(android.Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {

                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}
                                    , PERMISSIONS_REQUEST_PHONE_CALL);
                        } else{
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(ussdCall("*99#"));
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(ussdCall("*99#"));
                        startActivity(intent);
                    }
                } catch (SecurityException se){
                    se.printStackTrace();
                }
            }
        });

        djezzyOffer.setOnClickListener(new View.OnClickListener() {
            // The annotation only silences the lint warning; the runtime check below still decides
            // whether the call is started.
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        if (checkSelfPermission(android.Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {

                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}
                                    , PERMISSIONS_REQUEST_PHONE_CALL);
                        } else{
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(ussdCall("*720#"));
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(ussdCall("*720#"));
                        startActivity(intent);
                    }
                }  catch (SecurityException se){
                    se.printStackTrace();
                }
            }
        });

        djezzySendCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built before the ad check so the direct branch and the ad-close listener open
                // the same screen.
                final Intent djezzySendCreditIntent = new Intent(Djezzy.this, DjezzySendCredit.class);
                // If the ad is ready it is shown, and the new screen opens only when the ad is
                // closed; otherwise the screen opens at once. setAdListener replaces any earlier
                // listener, so the close handler belongs to the tile tapped most recently.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            startActivity(djezzySendCreditIntent);
                        }
                    });
                } else {
                    startActivity(djezzySendCreditIntent);
                }
            }
        });

        djezzyCallme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same ad-then-open pattern as the tile above, targeting DjezzyCallme.
                final Intent djezzyCallmeIntent = new Intent(Djezzy.this, DjezzyCallme.class);
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            startActivity(djezzyCallmeIntent);
                        }
                    });
                } else {
                    startActivity(djezzyCallmeIntent);
                }
            }
        });

        djezzyAddCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same ad-then-open pattern, targeting DjezzyAddCredit.
                final Intent djezzyAddCreditIntent = new Intent(Djezzy.this, DjezzyAddCredit.class);
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            startActivity(djezzyAddCreditIntent);
                        }
                    });
                } else {
                    startActivity(djezzyAddCreditIntent);
                }
            }
        });

        djezzyRanati.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An smsto: URI with ACTION_SENDTO opens an SMS composer addressed to 2020 with
                // the body prefilled; nothing is sent from here.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:2020"));
                intent.putExtra("sms_body", "QUIT");
                startActivity(intent);
            }
        });

        djezzyScoop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same composer pattern as the tile above, addressed to 404.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:404"));
                intent.putExtra("sms_body", "QUIT");
                startActivity(intent);
            }
        });
    }

    /**
     * Request code the dialing tiles pass to requestPermissions.
     */
    private static final int PERMISSIONS_REQUEST_PHONE_CALL=100;
    /**
     * Prefixes "tel:" unless the input already starts with it, then copies each character,
     * percent-encoding every '#'. In a URI '#' starts a fragment and would cut the code short,
     * while '*' is copied as is. Example: "*710#" becomes "tel:*710%23".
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
