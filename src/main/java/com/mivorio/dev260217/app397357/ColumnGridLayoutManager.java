/*
 * Grid layout manager that adapts its column count to the RecyclerView's measured width.
 * setSpanCount records a base count; each attach to a window, and each deferred layout pass, runs
 * computeSpanCount on that base and hands the result straight to the parent grid, so the base
 * itself never drifts. While the view has no width yet, the computation waits for a global layout
 * pass through SpanCountListener.
 */
package com.mivorio.dev260217.app397357;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * Cleared on detach so the manager keeps no view after leaving the window; while it is empty,
     * computeSpanCount returns its input unchanged.
     */
    protected WeakReference<RecyclerView> recyclerRef = new WeakReference<>(null);
    /** The count last set from outside, from which every attach adapts. */
    protected int spanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        recyclerRef = new WeakReference<>(recyclerView);
        // Starts from the count last set from outside, so every attach gives the same count. The
        // adapted count goes to the grid alone and does not become the base.
        super.setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        recyclerRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    /**
     * Returns suggested unchanged when no view is held, when the width is still zero (a listener
     * then retries later), or when adaptive columns are off. Otherwise it tries counts from
     * suggested up to suggested+8 and stops once the gap starts growing. Example: width 1080,
     * reference width 720, suggested 2 gives a target of 360; count 2 gives 540 (gap 180), count 3
     * gives 360 (gap 0), count 4 gives 270 (gap 90, above 0), so the loop stops and 3 is returned.
     */
    protected final int computeSpanCount(int suggested) {
        RecyclerView recyclerView = recyclerRef.get();
        if (recyclerView != null) {
            if (recyclerView.getWidth() == 0) {
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountListener(recyclerView));
            } else {
                Context context = recyclerView.getContext();
                if (DisplayHelper.useAdaptiveColumns(context)) {
                    int minCount = suggested;
                    int minDiff = Integer.MAX_VALUE;
                    int width = recyclerView.getWidth();
                    int suggestedWidth = DisplayHelper.getReferenceWidth(context) / suggested;
                    int lastDiff = Integer.MAX_VALUE;

                    // Pick the column count whose width is closest to the reference column width
                    for (int offset = 0; offset < 9; ++offset) {
                        int count = suggested + offset;
                        int currentWidth = width / count;
                        int diff = Math.abs(currentWidth - suggestedWidth);
                        if (diff < minDiff) {
                            minCount = count;
                            minDiff = diff;
                        } else if (diff > lastDiff) {
                            break;
                        }
                        lastDiff = diff;
                    }

                    suggested = minCount;
                }
            }
        }

        return suggested;
    }

    protected final class SpanCountListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanCountListener(RecyclerView view) {
            recyclerView = view;
        }

        /**
         * Removes itself first so it runs only once, then recomputes from the stored base through
         * the parent's setter, which leaves that base as it was.
         */
        public final void onGlobalLayout() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
        }
    }
}
