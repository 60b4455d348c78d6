/*
 * Prints the start screen's title and every grid entry, read by binding each position through the
 * adapter, then draws the window's decor view into a bitmap and saves it as a PNG. Native graphics
 * mode makes the drawing produce real pixels.
 */
package com.mivorio.dev260217.app397357;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app's start screen under Robolectric, prints its title and entries and writes a
 * picture of it to target/start-screen.png. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenRun {

    @Test
    public void start() throws Exception {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        System.out.println("Title: " + start.getSupportActionBar().getTitle());
        RecyclerView grid = (RecyclerView) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each entry is bound on its own holder, so all positions print, even those the grid
            // has not laid out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            System.out.println("Entry " + (i + 1) + ": " + ((TextView) holder.itemView).getText());
        }

        View screen = start.getWindow().getDecorView();
        // Bitmap.createBitmap throws if the decor view has zero width or height, so this relies on
        // setup having laid the window out.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and the target folder must
        // already exist or opening the stream fails.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
