// Stand-in for Google Mobile Ads' AdListener (pre-20.0 form): ad lifecycle callbacks, each a
// hook that subclasses override as needed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
        // hook
    }

    public void onAdFailedToLoad(int errorCode) {
        // hook
    }

    public void onAdOpened() {
        // hook
    }

    public void onAdLeftApplication() {
        // hook
    }

    public void onAdClosed() {
        // hook
    }
}
