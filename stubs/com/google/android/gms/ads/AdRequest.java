// Stand-in for the Google Mobile Ads SDK's ad request (the SDK is not served by the package
// registries here). Its builder keeps the network extras it is given; no ad server reads them.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {

    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static class Builder {

        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            // The extras are dropped here; the SDK's request carries them.
            return new AdRequest();
        }
    }
}
