/* Stand-in for the native ad templates library, which is published nowhere: it shows no real ad. */
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

/** Shows a native ad on the style's background: here a plain "Ad" label. */
public class TemplateView extends FrameLayout {
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
        setBackground(styles.mainBackgroundColor);
    }

    public void setNativeAd(NativeAd nativeAd) {
        removeAllViews();
        TextView label = new TextView(getContext());
        // Only an "Ad" label; the real template fills headline, icon and body views from the ad.
        label.setText("Ad");
        addView(label);
    }
}
