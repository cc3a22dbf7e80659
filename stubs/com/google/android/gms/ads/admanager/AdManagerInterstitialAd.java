/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no network, no real ads. */
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.FullScreenContentCallback;

public class AdManagerInterstitialAd {
    private FullScreenContentCallback fullScreenContentCallback;

    /** Answers later on the main thread with an ad. */
    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback loadCallback) {
        // Never fails, unlike the real SDK.
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new AdManagerInterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** Logs the showing under the tag "Ads" and reports it shown; the user closes it later on the main thread. */
    public void show(Activity activity) {
        Log.i("Ads", "Interstitial shown");
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
            // Dismissal follows at once; the real SDK waits for the user to close the ad.
            new Handler(Looper.getMainLooper()).post(fullScreenContentCallback::onAdDismissedFullScreenContent);
        }
    }
}
