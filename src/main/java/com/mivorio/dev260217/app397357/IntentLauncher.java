/*
 * Routes links to activities. openInternalUri turns an app link's host into a screen class name
 * and checks the package manager for it before starting it, while openUrl hands any URL to
 * whatever app views it.
 */
package com.mivorio.dev260217.app397357;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** Starts what a link names: a screen of this app, or another app. */
final class IntentLauncher {
    private IntentLauncher() {
    }

    /**
     * Opens the screen that mivorio://ScreenClass/page names, handing it "/page" as its
     * navigation page. Returns false, starting nothing, when the link names no screen of this app.
     */
    static boolean openInternalUri(Activity activity, Uri uri) {
        ComponentName screen = new ComponentName(activity, activity.getPackageName() + "." + uri.getHost());
        try {
            // Only a screen declared in the manifest resolves; any other ends the call here with
            // false.
            activity.getPackageManager().getActivityInfo(screen, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        activity.startActivity(new Intent().setComponent(screen)
                .putExtra("com.mivorio.dev260217.app397357.NAVIGATION_PAGE", uri.getPath()));
        return true;
    }

    /** Throws ActivityNotFoundException when no app takes the URL. */
    static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
