package com.mivorio.dev260217.app397357;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network's loader: the ad network is not rebuilt here. Slots stay empty and
 * interstitial events go nowhere.
 */
public final class AdLoader {
    private AdLoader() {
    }

    /** Leaves the slot empty. */
    public static void load(Activity activity, LinearLayout slot, AdConfig.Placement placement) {
    }

    /** Does nothing. */
    public static void onInterstitialEvent() {
    }
}
