package com.mivorio.dev260217.app397357;

/**
 * Stand-in for the ad network's configuration: the ad network is not rebuilt here. It names the
 * one ad slot the screens fill.
 */
public final class AdConfig {
    public enum Placement {
        CONTENT
    }

    private AdConfig() {
    }
}
