// Stand-in for Google Mobile Ads' AdListener; the InterstitialAd stand-in never calls it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
