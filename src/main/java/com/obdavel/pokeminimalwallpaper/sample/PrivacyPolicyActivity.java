/*
 * Reuses the credits screen unchanged and only swaps which title and text resources it shows.
 */
package com.obdavel.pokeminimalwallpaper.sample;

/**
 * Shows the privacy policy text.
 */
public class PrivacyPolicyActivity extends CreditActivity {

    public PrivacyPolicyActivity() {
        titleId = R.string.privacy_policy;
        textId = R.string.privacy_text;
    }
}
