/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no network, no real ads. */
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

/** A banner: a view as high as its ad size, grey once its ad has loaded. */
public class AdManagerAdView extends View {
    private AdSize adSize;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        // Only turns the view grey; the real view fetches and shows an ad over the network.
        new Handler(Looper.getMainLooper()).post(() -> setBackgroundColor(Color.LTGRAY));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = adSize == null ? 0 : adSize.getHeightInPixels(getContext());
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }
}
