// Stand-in for the ad SDK's full-screen ad, which no registry serves and which has no ad server
// here. No ad ever loads, so isLoaded() answers false and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        // No ad server is reachable here, so no ad loads.
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // Nothing is loaded, so nothing is shown and the listener is never told of a close.
    }

    public void setAdListener(AdListener adListener) {
        // Only a shown ad is closed, and none is shown here.
    }
}
