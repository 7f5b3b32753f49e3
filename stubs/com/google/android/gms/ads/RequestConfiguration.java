// Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: it lets Main's code run and shows no ads.
// No ads are requested, so the test device ids are not kept.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
    public static class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
