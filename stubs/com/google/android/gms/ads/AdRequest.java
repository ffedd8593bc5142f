// Stand-in for the ad service's request class (Google Mobile Ads is not served by any registry
// reached here, and ads are not rebuilt). It carries nothing; no ad is ever fetched with it.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
