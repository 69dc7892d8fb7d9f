// Stand-in for the Audience Network SDK: ad services are not rebuilt here. This banner view
// fills no ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Empty here; the SDK requests and shows a banner.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
