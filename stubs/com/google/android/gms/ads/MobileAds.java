// Stand-in for the ad SDK's entry point, which no registry serves: there is nothing to set up here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
