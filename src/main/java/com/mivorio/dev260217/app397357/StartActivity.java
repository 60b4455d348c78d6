/*
 * The launcher screen fills a RecyclerView grid with one tappable label for each class name in
 * R.array.activity_000_classes, and each label opens its screen by explicit intent. Its
 * MivorioActivity answers turn off the detail style and the up arrow but keep the title.
 */
package com.mivorio.dev260217.app397357;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The start screen: every screen of R.array.activity_000_classes, by its label, in a grid. */
public class StartActivity extends MivorioActivity {

    @Override
    protected void setContentView() {
        RecyclerView grid = new RecyclerView(this);
        // The grid is built in code, so no layout resource is inflated; the layout manager is
        // given the context and 2.
        grid.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        grid.setAdapter(new ScreenAdapter(getResources().getStringArray(R.array.activity_000_classes)));
        setContentView(grid);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Start";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /** The start screen has no parent. */
    @Override
    public String[] getParentClassNamesArray() {
        // The empty array also makes ParentChecker.isReachable false for this screen.
        return new String[0];
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Binds each class name to a text row; ComponentName resolves each name against this app's
     * package.
     */
    private final class ScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final String[] classNames;

        ScreenAdapter(String[] classNames) {
            this.classNames = classNames;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            // ViewHolder is abstract, so an empty anonymous subclass is enough to hold the row.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ComponentName screen = new ComponentName(StartActivity.this, classNames[position]);
            TextView label = (TextView) holder.itemView;
            try {
                // The label is the activity's manifest label, or the application label when the
                // activity declares none.
                label.setText(getPackageManager().getActivityInfo(screen, 0).loadLabel(getPackageManager()));
            } catch (PackageManager.NameNotFoundException e) {
                // A name the manifest does not declare shows its short class name, relative to the
                // package.
                label.setText(screen.getShortClassName());
            }
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is replaced on each bind, so a recycled row always opens the
                    // screen it now shows.
                    startActivity(new Intent().setComponent(screen));
                }
            });
        }

        @Override
        public int getItemCount() {
            return classNames.length;
        }
    }
}
