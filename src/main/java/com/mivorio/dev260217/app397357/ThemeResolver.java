/*
 * Looks up an activity's theme from its manifest entry through the package manager and falls back
 * to the application's theme.
 */
package com.mivorio.dev260217.app397357;

import android.app.Activity;
import android.content.pm.PackageManager;

/** Remembers which theme a screen was started in. */
final class ThemeResolver {
    private ThemeResolver() {
    }

    /** The theme resource id the activity was started with: its own theme, else the application's. */
    static int resolve(Activity activity) {
        try {
            // getThemeResource already returns the application theme when the activity declares
            // none; the catch covers a component the package manager cannot find.
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return activity.getApplicationInfo().theme;
        }
    }
}
