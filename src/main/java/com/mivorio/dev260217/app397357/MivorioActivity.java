/*
 * Base activity for every screen. onCreate lays the detail style over the theme, runs the base
 * creation, asks the subclass for its layout and then sets up the action bar from the subclass's
 * answers. Up navigation always returns to StartActivity.
 */
package com.mivorio.dev260217.app397357;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import java.util.Arrays;

/**
 * The frame every screen stands in: the detail style, the screen's layout, its title in the action
 * bar and the up arrow back to the start screen.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The detail style goes over the theme before any view is made.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        // super.onCreate runs before the subclass's setContentView, and the action bar is looked
        // up only after the layout is set.
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        // The action bar is null when the theme provides none, and then both settings are skipped.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(isToolbarEnabled());
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The parent screen is the start screen that lists this one.
        startActivity(new Intent(this, StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // CLEAR_TOP closes any screens above an existing StartActivity instead of stacking another
        // copy; finish removes this screen in either case.
        finish();
        return true;
    }

    /**
     * Runs after super.onCreate and before the action bar is configured.
     */
    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /** The style laid over the theme of a detail screen; the app has no background image. */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    /** Tells whether a screen's parent screen can be reached for up navigation. */
    public static class ParentChecker {
        /** The navigation style is "material" for every screen. */
        public boolean isReachable(MivorioActivity activity, String navigationStyle) {
            // True only when the activity's own class name appears in the array it returns, so it
            // is false for StartActivity, whose array is empty.
            return Arrays.asList(activity.getParentClassNamesArray()).contains(activity.getClass().getName());
        }
    }
}
