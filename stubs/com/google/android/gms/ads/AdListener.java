// Stand-in for Google Mobile Ads, which no registry here serves; an ad service is not rebuilt.
package com.google.android.gms.ads;

/** Stand-in: the app overrides onAdClosed to open a screen once the ad is gone. */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
