// Stand-in for the Facebook Audience Network SDK, which no registry serves: it fetches no ads.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Loads at once with placeholder texts and a grey icon; a click on a registered view reports the
 * ad clicked.
 */
public class NativeAd implements Ad {
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Reports loaded at once; the real SDK fetches asynchronously and may report errors.
     */
    public void loadAd() {
        listener.onAdLoaded(this);
    }

    public String getAdTitle() {
        return "Ad title";
    }

    public String getAdSocialContext() {
        return "Ad social context";
    }

    public String getAdBody() {
        return "Ad body";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public Image getAdIcon() {
        return new Image();
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(new ColorDrawable(Color.GRAY));
    }

    public void registerViewForInteraction(View container, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(NativeAd.this);
                }
            });
        }
    }

    public static class Image {
    }
}
