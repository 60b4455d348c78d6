/*
 * A ViewPager that records, in activePageView, which child page lies under the finger on every
 * touch-down it sees while deciding interception. The decision itself is left to ViewPager.
 */
package com.mivorio.dev260217.app397357;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** The galleries' pager; it keeps the view of the page being touched. */
public class PhotoViewPager extends ViewPager {
    /** The page view under the last touch; a page selection clears it. */
    View activePageView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Cleared first, so a touch that hits no page leaves it null rather than pointing at
            // an earlier page.
            activePageView = null;
            Rect bounds = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View page = getChildAt(i);
                page.getHitRect(bounds);
                // Hit rects are in scrolled content coordinates, so the horizontal scroll is added
                // to the touch x; y needs no offset because the pager scrolls only sideways. When
                // rects overlap, the last child checked wins.
                if (bounds.contains((int) event.getX() + getScrollX(), (int) event.getY())) {
                    activePageView = page;
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
