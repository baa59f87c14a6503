// Stand-in for Google Mobile Ads (Google's Maven only): the adapters found at start, none here.
package com.google.android.gms.ads.initialization;

import java.util.HashMap;
import java.util.Map;

/**
 * A class here; the library's InitializationStatus is an interface.
 */
public class InitializationStatus {
    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return new HashMap<>();
    }
}
