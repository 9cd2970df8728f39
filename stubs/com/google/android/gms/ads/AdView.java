// Stand-in for the ad SDK's banner view, which no registry serves and which has no ad server here.
// It is an empty View that layouts can hold; loadAd finds no ad, so nothing is ever shown in it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        // No ad server is reachable here, so no ad loads.
    }
}
