// Stand-in for Google Mobile Ads, which no registry serves: it fetches no ads.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Loads at once; show() reports the ad opened and then closed, which uses it up.
 */
public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        // Reports loaded synchronously; the real SDK loads asynchronously.
        listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        listener.onAdOpened();
        listener.onAdClosed();
    }
}
