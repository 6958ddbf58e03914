// Stand-in for the Google Mobile Ads SDK's interstitial, which no registry here serves: it never
// has an ad loaded, so the app's isLoaded() checks skip show().
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
