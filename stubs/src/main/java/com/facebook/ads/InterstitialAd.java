// Stand-in for Facebook Audience Network's InterstitialAd. The ad network can't be reached here,
// so a load request is only logged: nothing is ever filled and the listener is never called.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd implements Ad {
    private final String placementId;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
        Log.i("InterstitialAd", "loadAd " + placementId);
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
