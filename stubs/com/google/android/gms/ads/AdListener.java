// Stand-in for the ad SDK's ad listener, which no registry serves: callers override what they need.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
