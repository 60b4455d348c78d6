/*
 * Drives the start screen under Robolectric: it reads grid entries by binding them through the
 * adapter, taps them and follows the intents they start, checks a gallery's title and up
 * navigation, and checks how many columns a wide screen gets before and after the grid is
 * reattached.
 */
package com.mivorio.dev260217.app397357;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The start screen, the grid it lists the screens in, and the way back up to it. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Relies on the grid being the first child of the content view; any other first view makes the
     * cast throw.
     */
    private static RecyclerView grid(StartActivity start) {
        return (RecyclerView) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The entry at the position, as the grid binds it. */
    private static TextView entry(RecyclerView grid, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = grid.getAdapter();
        // Creating and binding a holder directly reads any position, including ones that the
        // layout has not put on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return (TextView) holder.itemView;
    }

    @Test
    public void listsEveryScreenByItsLabelAndOpensTheOneTapped() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        RecyclerView grid = grid(start);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            labels.add(entry(grid, i).getText().toString());
        }
        // Positions 0, 17 and 19 pin the order: the pages come first and the galleries last.
        assertEquals(20, labels.size());
        assertEquals("Page 606584", labels.get(0));
        assertEquals("Page 608886", labels.get(17));
        assertEquals("Gallery 138724", labels.get(19));

        // Position 2 is expected to open Custompage608840.
        entry(grid, 2).performClick();
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(Custompage608840.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aScreenShowsItsTitleAndUpBringsBackTheStartScreen() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        ActionBar startBar = start.getSupportActionBar();
        // The start screen is the root, so it shows no up arrow.
        assertEquals(0, startBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        entry(grid(start), 18).performClick();
        Intent opened = shadowOf(start).getNextStartedActivity();
        // The intent from the tap is handed on, so the gallery starts with exactly what the tap
        // sent.
        Gallery138723 gallery = Robolectric.buildActivity(Gallery138723.class, opened).setup().get();
        assertEquals("Gallery 138723", gallery.getSupportActionBar().getTitle().toString());
        assertTrue((gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // clickMenuItem gives true only when the activity handles the item.
        assertTrue(shadowOf(gallery).clickMenuItem(android.R.id.home));
        Intent up = shadowOf(gallery).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), up.getComponent().getClassName());
        // CLEAR_TOP brings back the start screen already in the task instead of stacking a new one
        // on the gallery.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(gallery.isFinishing());
    }

    @Test
    @Config(qualifiers = "w1000dp-mdpi")
    public void aWideGridAdaptsItsColumnsOnceAndKeepsThemOverAReattach() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        RecyclerView grid = grid(start);
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        // Reference 360 px for 2 columns is 180 px a column; 1000 px fits 6 of about 166 px.
        assertEquals(6, layout.getSpanCount());

        ViewGroup parent = (ViewGroup) grid.getParent();
        // Removing and re-adding the grid detaches and reattaches it; the column count must stay
        // at 6 rather than being worked out again.
        parent.removeView(grid);
        assertFalse(grid.isAttachedToWindow());
        parent.addView(grid);
        assertEquals(6, layout.getSpanCount());
    }
}
