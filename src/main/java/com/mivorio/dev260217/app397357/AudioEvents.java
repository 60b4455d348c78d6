/*
 * Names the playback states a receiver compares against; the class is never instantiated.
 */
package com.mivorio.dev260217.app397357;

/** The audio service's events that InterstitialHelperBase's receiver reads. */
final class AudioEvents {
    enum PlaybackState {
        Paused
    }

    private AudioEvents() {
    }
}
