/*
 * Four distinct int codes for when a shown action runs, kept as plain constants rather than an
 * enum; the class is never instantiated.
 */
package com.mivorio.dev260217.app397357;

/** When InterstitialHelperBase runs the action handed to show(). */
final class FlowState {
    static final int RUN_IMMEDIATELY = 0;
    static final int RUN_AFTER_SHOW = 1;
    static final int RUN_ON_CLOSE = 2;
    static final int RUN_ON_FINISH = 3;

    private FlowState() {
    }
}
