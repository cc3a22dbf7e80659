/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no network, no real ads. */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    /** The mediation adapters by class name. */
    Map<String, AdapterStatus> getAdapterStatusMap();
}
