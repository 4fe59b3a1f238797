// Stand-in for the ad service: it serves no ads. Only what ScannerActivity calls is here.
package com.google.android.gms.ads;

public interface AdListener {
    void onAdLoaded();
}
