/*
 * Rewrites a Uri's text through optional steps chosen by flag bits and parses the result again.
 * BASE_FLAGS and MARKET_FLAGS bundle the usual sets, and normalizeUri applies the base set.
 */
package com.mivorio.dev260217.app397357;

import android.net.Uri;

import java.util.Locale;

/**
 * Makes a link ready to be an intent's data. Each flag bit is one step on the URI text, taken in
 * the order below; the scheme stays.
 */
final class IntentBuilder {
    /** 0x01: trim white space from both ends. */
    private static final int TRIM = 0x01;
    /** 0x02: lower-case the scheme. */
    private static final int LOWER_CASE_SCHEME = 0x02;
    /** 0x04: drop the fragment, which store links do not use. */
    private static final int DROP_FRAGMENT = 0x04;
    /** 0x20: decode percent-escapes, so that 0x08 does not escape them twice. */
    static final int DECODE = 0x20;
    /** 0x10: remove the white space inside, as in a phone number. */
    static final int REMOVE_WHITE_SPACE = 0x10;
    /** 0x08: percent-encode what a URI may not hold, such as spaces. */
    static final int ENCODE = 0x08;

    static final int BASE_FLAGS = TRIM | LOWER_CASE_SCHEME;
    static final int MARKET_FLAGS = BASE_FLAGS | DROP_FRAGMENT;

    private IntentBuilder() {
    }

    static Uri addFlags(Uri uri, int flags) {
        String text = uri.toString();
        if ((flags & TRIM) != 0) {
            text = text.trim();
        }
        int colon = text.indexOf(':');
        if ((flags & LOWER_CASE_SCHEME) != 0 && colon > 0) {
            text = text.substring(0, colon).toLowerCase(Locale.ROOT) + text.substring(colon);
        }
        int hash = text.indexOf('#');
        if ((flags & DROP_FRAGMENT) != 0 && hash >= 0) {
            text = text.substring(0, hash);
        }
        if ((flags & DECODE) != 0) {
            text = Uri.decode(text);
        }
        // With DECODE also set, "tel:555%200100" first decodes to "tel:555 0100" and then ends as
        // "tel:5550100".
        if ((flags & REMOVE_WHITE_SPACE) != 0) {
            text = text.replaceAll("\\s", "");
        }
        // '%' is not in the kept set, so without DECODE first an escape such as "%20" would become
        // "%2520". With both flags set, "a%20b" goes to "a b" and back to "a%20b".
        if ((flags & ENCODE) != 0) {
            text = Uri.encode(text, ":/?#[]@!$&'()*+,;=");
        }
        return Uri.parse(text);
    }

    /** The default form, for YouTube and outside links. */
    static Uri normalizeUri(Uri uri) {
        return addFlags(uri, BASE_FLAGS);
    }
}
