// Stand-in for Play services' AdRequest: keeps the network extras it is built with.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    final Bundle extras = new Bundle();

    public static class Builder {
        final AdRequest request = new AdRequest();

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            request.extras.putAll(extras);
            return this;
        }

        public AdRequest build() { return request; }
    }
}
