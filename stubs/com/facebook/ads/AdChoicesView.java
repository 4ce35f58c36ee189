// Stand-in for the Facebook Audience Network SDK, which no registry serves: it fetches no ads.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/**
 * A plain "AdChoices" label.
 */
public class AdChoicesView extends TextView {
    /**
     * Ignores nativeAd and expandable; the SDK's view uses them.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
    }
}
