/*
 * Shows a swipeable gallery of photos bundled as assets, with one PhotoViewerFragment per page and
 * a single caption on/off state shared by every page. The photo_files, titles and captions string
 * arrays feed the pager adapter. The adapter keeps weak references to the fragments it creates, so
 * a caption toggle can reach every live page. Wallpaper and share paths are gated by the
 * wallpaperEnabled and shareEnabled flags. Setting a wallpaper goes through a storage permission
 * check, then either streams the asset into WallpaperManager or exports a copy and hands its
 * MediaStore URI to an ACTION_ATTACH_DATA chooser. A receiver registered for the activity's
 * lifetime reports success when a pending wallpaper change is broadcast.
 */
package com.mivorio.dev260217.app397357;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery138724 extends MivorioActivity implements ViewPager.OnPageChangeListener
{
    int currentPosition = -1;
    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable
     * queries it with the "material" key.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * onCreate reads the index_position extra to pick the starting page only when this is true.
     */
    private boolean hasIndexPosition = false;
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = false;
    private boolean captionsAvailable = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole activity
     * lifetime, not only while the activity is visible.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Set true just before a direct WallpaperManager.setStream call. It is cleared when that call
     * fails, or by the receiver after it shows the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Set to 2 by requestStoragePermission, the same code that onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;
    /**
     * Starts from captionsAvailable. onCreate and onRestoreInstanceState overwrite it from the
     * "CaptionState" key, and onSaveInstanceState writes it back.
     */
    private boolean captionsVisible = captionsAvailable;
    private PhotoPrefs photoPrefs = null;

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Code 2 is the storage permission request. On a grant it retries setAsWallpaper for the
        // page on screen now; a denial or an empty result array does nothing.
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(viewPager.getCurrentItem());
                }
            }
            break;
            default: {
                // Any other request code goes to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private Uri exportPhoto(int position, boolean useWallpaperFilename) {
        File exportedFile = null;
        String photoPathString = getPhotoPath(position);
        if (photoPathString != "") {
            Uri photoPath = Uri.parse(photoPathString);
            if (photoPath != null) {
                String lastPathSegment = photoPath.getLastPathSegment();
                // The extension keeps its dot and starts at the last '.' of the final segment, so
                // "cat.png" gives ".png".
                String ext = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                if (useWallpaperFilename) {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        ext = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                    } else {
                        //Fall back to defaults
                        ext = ".jpg";
                    }
                    lastPathSegment = "wallpaper";
                } else {
                    // Without the wallpaper name, the asset's own file name is reused and only an
                    // empty segment falls back to image.jpg.
                    if (lastPathSegment == null || "".equals(lastPathSegment)) {
                        //Fall back to defaults
                        lastPathSegment = "image";
                        ext = ".jpg";
                    }
                }
                File picturesFolder;
                // Froyo and later use the platform's public Pictures directory; older builds build
                // the same path under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesFolder = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), File.separator + "Comic Heroes on Stamps");
                } else {
                    picturesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                            File.separator + "Comic Heroes on Stamps");
                }
                if (!picturesFolder.exists()) {
                    // Creates the folder and any missing parents before a unique name is searched
                    // for inside it.
                    picturesFolder.mkdirs();
                }
                String folder = picturesFolder.getAbsolutePath();
                if (folder != null) {
                    folder = buildUniqueFileUri(folder, lastPathSegment, ext);
                }
                Uri newFile = null;
                if (folder != null) {
                    newFile = Uri.parse(folder);
                    if (newFile != null) {
                        exportedFile = new File(newFile.getPath());
                    }
                }
                if (exportedFile != null) {
                    try {
                        // An IOException from opening or copying the asset is printed and the
                        // method falls through to return the same URI.
                        copyAssetToFile(getResources().getAssets().openFd(photoPathString), exportedFile);
                        // Indexing the new file lets setAsWallpaper find its MediaStore row by
                        // path afterwards.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", newFile));
                        return newFile;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return newFile;
            }
        }
        return null;
    }

    private static String buildUniqueFileUri(String parentFolder, String filePrefix, String ext) {
        //Find the next available filename based off the existing filename
        String newFilename = filePrefix + ext;
        File f = new File(parentFolder, newFilename);
        int counter = 0;
        while (f.exists()) {
            counter++;
            newFilename = filePrefix + counter + ext;
            f = new File(parentFolder, newFilename);
        }
        return "file://" + parentFolder + File.separator + newFilename;
    }

    /**
     * If write permission is already held, it sets the wallpaper for the current page at once.
     * Otherwise it shows a rationale dialog when the platform asks for one, or requests the
     * permission directly; the answer arrives in onRequestPermissionsResult under code 2.
     */
    private void requestStoragePermission() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String msg = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // OK requests the permission with permissionRequestCode; Cancel
                                // only dismisses the dialog.
                                ActivityCompat.requestPermissions(Gallery138724.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                                //Do nothing
                                break;
                        }
                    }
                };
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(msg).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                // permission has not been granted yet. Request it directly.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);

        // Items are told apart by group id (1 for wallpaper, 3 for share), and
        // onContextItemSelected switches on the same group ids.
        if (wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        int viewIndex = viewPager.getCurrentItem();
        boolean handled = false;
        if (viewIndex != -1) {
            switch (menuItem.getGroupId()) {
                case 1: {
                    if (wallpaperEnabled) {
                        requestStoragePermission();
                    }
                    handled = true;
                    break;
                }
                // Group 2 is consumed without any action.
                case 2: {
                    handled = true;
                    break;
                }
                case 3: {
                    if (shareEnabled) {
                        final Intent shareIntent = createShareIntent(viewIndex);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;
                }
                // Unknown groups, and every selection when there is no current page, fall through
                // to the base activity.
                default: {
                    handled = super.onContextItemSelected(menuItem);
                    break;
                }
            }
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery138724_activity_title);

        if (savedInstanceState != null) {
            // Saved state takes precedence over captionsAvailable; a bundle without the key gives
            // true.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsAvailable;
        }
        photoPrefs = PhotoPrefs.getInstance(this);
        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperChangeReceiver, wallpaperChangedFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = (PhotoViewPager)findViewById(R.id.pager);
        // Converts 16dp to pixels for the gap between pages, e.g. 32px at a display density of
        // 2.0.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(margin);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        if (hasIndexPosition) {
            int startIndex = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                startIndex = extras.getInt("index_position", -1);
            }
            // A missing extra leaves startIndex at -1, so the pager stays on page 0;
            // setCurrentItem with false jumps without animation.
            if (startIndex != -1) {
                viewPager.setCurrentItem(startIndex, false);
            }
        }

        final LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        // Items for disabled features are removed from the inflated menu, while the share item is
        // added here only when sharing is on, always shown as an action with an icon.
        if (menu != null) {
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            final MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.captions: {
                // Flips the shared state and animates it on the current page. It then applies it
                // without animation to every other page whose fragment is still reachable through
                // the weak map. Pages created later pick the state up in getItem.
                captionsVisible = !captionsVisible;
                int position = viewPager.getCurrentItem();
                setCaptionVisible(position, captionsVisible, true);
                PhotoViewerFragment pageFragment;
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    // An entry may be missing, or cleared by destroyItem or garbage collection;
                    // such pages are skipped.
                    WeakReference<Fragment> weakFragment = pagerAdapter.fragmentRefs.get(i);
                    pageFragment = (PhotoViewerFragment)((weakFragment != null) ? weakFragment.get() : null);
                    if (i != position) {
                        if (pageFragment != null) {
                            pageFragment.setCaptionVisible(captionsVisible, false);
                        }
                    }
                }
                handled = true;
                break;
            }
            case R.id.set_as_wallpaper: {
                requestStoragePermission();
                handled = true;
                break;
            }
            case R.id.share: {
                // This item is added only when shareEnabled is true, so createShareIntent gets
                // past its flag check here.
                final Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
                startActivity(shareIntent);
                handled = true;
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // Reapplies the caption state to the page at position and to the page after it.
        // setCaptionVisible drops position + 1 when it is past the last page.
        setCaptionVisible(position, captionsVisible, false);
        setCaptionVisible(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(final int position) {
        // Clears the pager's active page view, then reapplies the caption state to the page at
        // position.
        viewPager.activePageView = null;
        setCaptionVisible(position, captionsVisible, false);
    }

    private void setCaptionVisible(int position, boolean visible, boolean animate) {
        // Positions outside 0 to count-1 are ignored, which lets onPageScrolled pass position + 1
        // on the last page.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // instantiateItem returns the fragment already held for the position or creates one,
            // and also refreshes the adapter's weak reference for it.
            PhotoViewerFragment viewerFragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, position);
            if (viewerFragment != null) {
                viewerFragment.setCaptionVisible(visible, animate);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate, and runs before the base restore.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1. Errors are printed and rethrown, and the
     * finally block closes the input stream first, then the output stream, rethrowing any
     * IOException from closing.
     */
    private static void copyAssetToFile(final AssetFileDescriptor sourceFile, final File targetFile) throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            byte[] buf = new byte[8192];
            int len;
            inputStream = new BufferedInputStream(sourceFile.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns null when sharing is off or the page has no photo path. Otherwise it returns a
     * chooser around an ACTION_SEND of type image/jpeg, whose stream is a content URI made of the
     * asset provider authority followed by the asset path.
     */
    private Intent createShareIntent(int viewIndex) {
        Intent intent = null;
        if (shareEnabled) {
            Intent shareIntent = null;
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");

            String photoPathString = getPhotoPath(viewIndex);
            if (photoPathString != "") {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev260217.app397357.provider.FileAssetProvider/" + photoPathString));
            } else {
                shareIntent = null;
            }
            if (shareIntent != null) {
                intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return intent;
    }

    /**
     * Maps a page index to its asset path under the gallery folder; an out-of-range index gives an
     * empty string. For example, index 0 with entry "p1.jpg" gives
     * "Gallery138724/gallery_397357_260217_138724/p1.jpg".
     */
    private String getPhotoPath(int viewIndex) {
        String[] photos = getResources().getStringArray(R.array.Gallery138724_photo_files);
        String photoPath = "";
        if (viewIndex >= 0 && viewIndex < photos.length) {
            if (photos[viewIndex] != "") {
                photoPath = "Gallery138724/gallery_397357_260217_138724/" + photos[viewIndex];
            }
        }
        return photoPath;
    }

    /**
     * Does nothing unless wallpaperEnabled is set. Before Gingerbread, and when attach-data is not
     * supported, it streams the asset straight into WallpaperManager. Otherwise it exports a copy,
     * finds or inserts its MediaStore row and starts an ACTION_ATTACH_DATA chooser. If no activity
     * can take that intent, it opens the system wallpaper picker or falls back to the direct
     * stream.
     */
    private void setAsWallpaper(int viewIndex) {
        Uri setWallpaperUri = null;
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.hasAttachDataSupport()) {
                String photoPathString = getPhotoPath(viewIndex);
                if (photoPathString != "") {
                    try {
                        // Set before setStream so the change broadcast that follows finds it true;
                        // a failure resets it and shows a toast.
                        wallpaperPending = true;
                        InputStream wallpaperStream = getResources().getAssets().open(photoPathString);
                        WallpaperManager.getInstance(this).setStream(wallpaperStream);
                        wallpaperStream.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException ex) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    String photoPathString = getPhotoPath(viewIndex);
                    if (photoPathString != "") {
                        // wallpaperEnabled is true on this path, so the exported copy is named
                        // "wallpaper" plus the asset's extension.
                        Uri fileUri = exportPhoto(viewIndex, wallpaperEnabled);
                        final File photoFile = new File(fileUri.getPath());
                        final String absUri = photoFile.getAbsolutePath();
                        // Looks up the MediaStore row whose DATA column equals the copy's absolute
                        // path; a hit gives a content URI built from its _ID.
                        final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absUri}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            // Add content URI
                            final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            setWallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (photoFile.exists()) {
                            // Add file based URI
                            final ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, absUri);
                            setWallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (setWallpaperUri != null) {
                            Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            setWallpaperIntent.setDataAndType(setWallpaperUri, "image/*");
                            setWallpaperIntent.putExtra("mimeType", "image/*");
                            // The read and write grants let the chosen app open the MediaStore
                            // URI.
                            setWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            final Intent setWallpaperChooserIntent = Intent.createChooser(setWallpaperIntent, getString(R.string.set_as_chooser_title));
                            setWallpaperChooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(setWallpaperChooserIntent);
                            } catch (ActivityNotFoundException ex) {
                                // Reached when no activity handles the attach-data chooser.
                                if (WallpaperSupport.hasWallpaperPicker()) {
                                    WallpaperSupport.openWallpaperPicker(this);
                                } else {
                                    //Fallback: set the wallpaper directly
                                    try {
                                        if (photoPathString != "") {
                                            try {
                                                // Same direct path as the pre-Gingerbread branch,
                                                // including the pending flag that the receiver
                                                // checks.
                                                wallpaperPending = true;
                                                InputStream wallpaperStream = getResources().getAssets().open(photoPathString);
                                                WallpaperManager.getInstance(this).setStream(wallpaperStream);
                                                wallpaperStream.close();
                                                getActivityTitleForAnalytics();
                                            } catch (IOException ioException) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ex1) {
                                        // Ignored
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the success toast only while wallpaperPending is set, so wallpaper changes this
     * activity did not start are ignored; it clears the flag so one change gives one toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each unpinned detail style for its pinned counterpart, with or without a
        // background image; any other style is returned unchanged.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery138724_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Keeps a weak reference to each fragment it creates, keyed by position, so the options menu
     * can reach live pages without keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object holder = super.instantiateItem(container, position);
            if (holder != null) {
                PhotoViewerFragment pageFragment = (PhotoViewerFragment) holder;
                // Clears the old reference for this position before replacing it.
                WeakReference<Fragment> weakFragment = fragmentRefs.get(position);
                if (weakFragment != null) {
                    weakFragment.clear();
                }
                weakFragment = new WeakReference<Fragment>(pageFragment);
                fragmentRefs.put(position, weakFragment);
            }
            return holder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The key stays in the map, but its cleared reference now returns null from get().
            WeakReference<Fragment> weakFragment = fragmentRefs.get(position);
            if (weakFragment != null) {
                weakFragment.clear();
            }
        }

        @Override
        public Fragment getItem(final int position) {
            // Returns null when resources are unavailable or any of the three arrays is missing.
            Resources res = getResources();
            Fragment fragment = null;
            if (res != null) {
                // All three arrays are indexed with the same position, so titles and captions need
                // at least as many entries as photo_files, which sets the count. The caption state
                // at creation time seeds the fragment.
                String[] photos = res.getStringArray(R.array.Gallery138724_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery138724_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery138724_photo_captions);
                if (photos != null && titles != null && captions != null) {
                    fragment = PhotoViewerFragment.newInstance("Gallery138724/gallery_397357_260217_138724/" + photos[position], titles[position], captions[position], captionsVisible, photoPrefs);
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count is the length of photo_files, read again on each call.
            String[] photos = getResources().getStringArray(R.array.Gallery138724_photo_files);
            return photos.length;
        }
    }

}
