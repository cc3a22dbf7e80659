/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no network, no real ads. */
package com.google.android.gms.ads;

import android.content.Context;

/** A banner's size. */
public class AdSize {
    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    /** The anchored adaptive banner for a width in dp: the standard banner height of 50 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerSize(Context context, int width) {
        // Width is ignored; the real SDK derives the height from it.
        return new AdSize(50);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
