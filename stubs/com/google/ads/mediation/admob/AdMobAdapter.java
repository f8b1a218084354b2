// Stand-in for the Google Mobile Ads SDK's AdMob adapter (the SDK is not served by the package
// registries here). The app uses it only as the key of its network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
