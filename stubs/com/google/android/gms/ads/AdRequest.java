// Stand-in for Google Mobile Ads (Google's Maven only): an ad request with its per-network extras.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;

/**
 * The library's Builder also sets keywords, content URL and other targeting, which this stub
 * lacks.
 */
public class AdRequest {
    private final HashMap<Class<?>, Bundle> extras;

    private AdRequest(HashMap<Class<?>, Bundle> extras) {
        this.extras = extras;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapter) {
        return extras.get(adapter);
    }

    public static class Builder {
        private final HashMap<Class<?>, Bundle> extras = new HashMap<>();

        /**
         * Takes any class here; the library accepts only classes that extend
         * MediationExtrasReceiver.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) {
            extras.put(adapter, bundle);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashMap<>(extras));
        }
    }
}
