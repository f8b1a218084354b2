// Stand-in for the Google Mobile Ads SDK's reward item (the SDK is not served by the package
// registries here). The app only receives it and reads nothing from it.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
