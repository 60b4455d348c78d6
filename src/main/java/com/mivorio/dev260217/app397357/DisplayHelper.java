/*
 * Reads two grid settings from resources, so each can differ by configuration qualifier; both need
 * a Context for its Resources.
 */
package com.mivorio.dev260217.app397357;

import android.content.Context;

/** The grid settings ColumnGridLayoutManager reads. */
final class DisplayHelper {
    private DisplayHelper() {
    }

    static boolean useAdaptiveColumns(Context context) {
        return context.getResources().getBoolean(R.bool.adaptive_columns);
    }

    /** In pixels: the width the suggested column count is designed for. */
    static int getReferenceWidth(Context context) {
        // getDimensionPixelSize converts the dimension to whole pixels for the current screen
        // density.
        return context.getResources().getDimensionPixelSize(R.dimen.column_reference_width);
    }
}
