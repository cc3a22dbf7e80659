/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no network, no real ads. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    /** Reports completion at once, with no mediation adapters. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back synchronously; the real SDK calls back asynchronously.
        listener.onInitializationComplete(Collections::emptyMap);
    }
}
