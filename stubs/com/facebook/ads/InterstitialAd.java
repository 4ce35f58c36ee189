// Stand-in for the Facebook Audience Network SDK, which no registry serves: it fetches no ads.
package com.facebook.ads;

import android.content.Context;

/**
 * Loads at once; show() reports the ad displayed and then dismissed, which uses it up.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
        // Reports loaded synchronously, unlike the real SDK's asynchronous load.
        listener.onAdLoaded(this);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        listener.onInterstitialDisplayed(this);
        listener.onInterstitialDismissed(this);
    }
}
