/*
 * Static tests on a Uri's scheme, plus text helpers for showing a URL in a toast.
 */
package com.mivorio.dev260217.app397357;

import android.net.Uri;

/** Sorts the links a page follows: the app's own, the WebView's, and the rest. */
final class UrlChecks {
    /** Longest display URL a toast shows whole. */
    private static final int MAX_DISPLAY_LENGTH = 40;

    private UrlChecks() {
    }

    /** True for the app's own mivorio: links, which open one of its screens. */
    static boolean isInternalUri(Uri uri) {
        // The comparison is exact, so "MIVORIO:" does not match. A URI with no scheme gives null
        // and so false, here and in shouldLoadInWebView.
        return "mivorio".equals(uri.getScheme());
    }

    /** True for http, https and file URIs, which the WebView loads itself. */
    static boolean shouldLoadInWebView(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme);
    }

    static String getDisplayUrl(Uri uri) {
        return uri.toString();
    }

    /** Cuts a display URL to MAX_DISPLAY_LENGTH characters, ending in an ellipsis. */
    static String formatDisplayUrl(String url) {
        if (url.length() <= MAX_DISPLAY_LENGTH) {
            return url;
        }
        // 39 characters plus the ellipsis make 40, so a 45-character URL keeps its first 39
        // characters; a URL of exactly 40 is returned as is.
        return url.substring(0, MAX_DISPLAY_LENGTH - 1) + "\u2026";
    }
}
