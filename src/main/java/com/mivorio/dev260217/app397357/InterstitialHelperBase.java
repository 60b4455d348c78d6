/*
 * Holds the shared control flow for showing an interstitial ad around a caller's action, while
 * subclasses load and present the ad. show stores the action, and the subclass's flow state
 * decides when it runs: at once, right after the ad is shown, or when the ad network calls
 * onAdClosed or onAdFinished. Every run of the action is followed by AdLoader.onInterstitialEvent.
 * Static fields hold a context, an audio broadcast receiver and a one-shot capture of a paused
 * audio item, shared by all instances.
 */
package com.mivorio.dev260217.app397357;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Random;

public abstract class InterstitialHelperBase
{
    static Context appContext;
    boolean enabled = true;
    /**
     * Holds the action from the latest call to show; a new call replaces one still waiting.
     */
    private Runnable pendingAction;
    static AudioServiceReceiver audioReceiver;
    static boolean audioCapturePending = false;
    static AudioItem pausedAudio = null;

    protected abstract boolean isShowableOn(Activity activity);
    protected abstract int getFlowState();
    protected abstract boolean isInterstitialReady();
    protected abstract boolean hasPendingRequest();
    protected abstract void loadAd();
    /** Presents the ready interstitial; the ad network's close and finish call onAdClosed and onAdFinished. */
    protected abstract void showInterstitial();
    protected void onDismissed() {
    }

    /**
     * nextInt(3) yields 0 to 2, so the count saved and returned is 2, 3 or 4.
     */
    static int pickRandomEventCount(Context ctx) {
        Random r = new Random();
        int eventsToWait = 2 + r.nextInt(3);
        saveEventCount(ctx, eventsToWait);
        return eventsToWait;
    }

    static void saveEventCount(final Context ctx, int eventsToWait)
    {
        SharedPreferences prefs = ctx.getSharedPreferences("com.mivorio.dev260217.app397357.interstitial", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefWriter = prefs.edit();
        prefWriter.putInt("interstitialAdEventCount", eventsToWait);
        // apply writes in the background and does not report failure.
        prefWriter.apply();
    }

    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            // Cleared after running so a later callback cannot run it twice; in RUN_ON_FINISH
            // mode, if onAdClosed runs it first, onAdFinished finds nothing left.
            pendingAction = null;
        }
    }

    protected final void onAdClosed() {
        // RUN_ON_CLOSE runs the action on close, and RUN_ON_FINISH on whichever of close or finish
        // arrives first.
        if (getFlowState() == FlowState.RUN_ON_CLOSE || getFlowState() == FlowState.RUN_ON_FINISH) {
            runPendingAction();
        }
        AdLoader.onInterstitialEvent();
    }

    protected final void onAdFinished()
    {
        if (getFlowState() == FlowState.RUN_ON_FINISH) {
            runPendingAction();
        }
        AdLoader.onInterstitialEvent();
    }

    public final boolean show(final Runnable action)
    {
        // A ready ad is presented. The action runs at once in RUN_IMMEDIATELY or RUN_AFTER_SHOW
        // mode, or when no ad is ready. Otherwise it waits for onAdClosed or onAdFinished. The
        // return value says whether an ad was ready.
        pendingAction = action;
        if (getFlowState() == FlowState.RUN_IMMEDIATELY) {
            runPendingAction();
            AdLoader.onInterstitialEvent();
        }

        boolean interstitialReady = isInterstitialReady();
        if (interstitialReady) {
            showInterstitial();
        }
        if (getFlowState() != FlowState.RUN_IMMEDIATELY
                && (!interstitialReady || getFlowState() == FlowState.RUN_AFTER_SHOW)) {
            runPendingAction();
            AdLoader.onInterstitialEvent();
        }

        return interstitialReady;
    }

    /**
     * On a Paused playback event it stores the paused item only while audioCapturePending is set,
     * then clears the flag, so only the first pause after a request is kept; other states are
     * ignored.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent != null && "".equals(intent.getAction())) {
                String eventTypeString = intent.getStringExtra("");
                AudioEvents.PlaybackState state = AudioEvents.PlaybackState.valueOf(eventTypeString);
                switch (state) {
                    case Paused:
                        if (audioCapturePending) {
                            pausedAudio = (AudioItem) intent.getParcelableExtra("");
                            audioCapturePending = false;
                        }
                        break;
                    default: {
                        //Do nothing for all other events
                    }
                }
            }
        }
    }
}
