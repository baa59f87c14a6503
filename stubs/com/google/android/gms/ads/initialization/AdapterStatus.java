// Stand-in for Google Mobile Ads (Google's Maven only): the state of one mediation adapter.
package com.google.android.gms.ads.initialization;

/**
 * No methods here; the library's interface reports each adapter's state, description and latency.
 */
public interface AdapterStatus {
}
