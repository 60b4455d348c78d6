/*
 * Wraps one private SharedPreferences file that holds a single flag for whether captions show.
 * Pages write the flag when the state changes, and a re-created page reads it back; a flag that
 * was never set reads as visible.
 */
package com.mivorio.dev260217.app397357;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The caption store the galleries hand to every page: the caption state the pages show, for a page
 * that is re-created from saved state.
 */
final class PhotoPrefs {
    private static final String CAPTIONS_VISIBLE = "captionsVisible";
    private final SharedPreferences preferences;

    private PhotoPrefs(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    static PhotoPrefs getInstance(Context context) {
        return new PhotoPrefs(context.getSharedPreferences("com.mivorio.dev260217.app397357.photos", Context.MODE_PRIVATE));
    }

    void setCaptionsVisible(boolean visible) {
        // apply updates the in-memory value at once and writes the file in the background, so a
        // read right after sees the new value.
        preferences.edit().putBoolean(CAPTIONS_VISIBLE, visible).apply();
    }

    boolean areCaptionsVisible() {
        return preferences.getBoolean(CAPTIONS_VISIBLE, true);
    }
}
