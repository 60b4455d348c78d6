/*
 * Reports which wallpaper actions exist, always yes on every API level, and opens the wallpaper
 * picker.
 */
package com.mivorio.dev260217.app397357;

import android.app.Activity;
import android.content.Intent;

/** What the platform offers for setting a wallpaper. */
final class WallpaperSupport {
    private WallpaperSupport() {
    }

    /** ACTION_ATTACH_DATA, which the "set as" chooser uses, exists from API 1. */
    static boolean hasAttachDataSupport() {
        return true;
    }

    /** ACTION_SET_WALLPAPER, which opens the wallpaper picker, exists from API 1. */
    static boolean hasWallpaperPicker() {
        return true;
    }

    static void openWallpaperPicker(Activity activity) {
        // The chooser lists every app that handles ACTION_SET_WALLPAPER under the
        // set_as_chooser_title text, and it asks the user even when a default exists.
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), activity.getString(R.string.set_as_chooser_title)));
    }
}
