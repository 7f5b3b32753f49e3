// Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: it lets Main's code run and shows no ads.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
