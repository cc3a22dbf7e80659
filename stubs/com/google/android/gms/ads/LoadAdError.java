/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no network, no real ads. */
package com.google.android.gms.ads;

/** Why an ad failed to load. The stand-in never fails, so nothing makes one. */
public class LoadAdError {
    private final String message;

    LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
