/*
 * Shows the app's bundled photo assets, listed in string-array resources with matching titles and
 * captions, as swipeable pages, one PhotoViewerFragment per photo. A single captionsVisible flag
 * is kept across pages: it survives configuration changes through the saved state, is passed to
 * each new fragment and is pushed to live fragments through the adapter's weak references. Sharing
 * builds a content URI from the asset path. Setting a wallpaper goes from either menu through
 * requestStoragePermission, possibly via onRequestPermissionsResult, to setAsWallpaper, which
 * exports the asset with exportPhoto and copyAsset, finds or adds its MediaStore row and offers it
 * to other apps, or streams the asset to WallpaperManager directly. The wallpaper broadcast
 * receiver is registered in onCreate and unregistered in onDestroy, and it reports success only
 * while wallpaperPending is set.
 */
package com.mivorio.dev260217.app397357;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.support.v7.app.AlertDialog;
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

public class Gallery138723 extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Listens for the system wallpaper-changed broadcast but shows the success toast only when
     * this activity started a direct WallpaperManager write, so changes made by other apps or
     * through the chooser path produce no toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Cleared after one toast, so a later wallpaper change made elsewhere is not
                // reported as this activity's success.
                wallpaperPending = false;
            }
        }
    }

    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable
     * queries it with the key "material".
     */
    static private ParentChecker parentChecker = new ParentChecker();

    // Key for capturing/restoring UI state to the saved state
    private static final String CaptionState = "CaptionState";


    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int selectedIndex = -1;
    /**
     * When true, onCreate jumps to the page given by the "index_position" intent extra.
     */
    private boolean openAtIndex = false;

    /**
     * These flags gate the wallpaper and share entries in both menus and the actions behind them;
     * captionsDefault also decides whether the captions toggle stays in the options menu and
     * supplies the starting caption state.
     */
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = false;
    private boolean captionsDefault = true;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set to true just before a direct WallpaperManager write, and set back to false on an
     * IOException or once the receiver has shown its toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Assigned 2 in requestStoragePermission and passed to requestPermissions;
     * onRequestPermissionsResult matches the literal case 2, so both must change together.
     */
    private int permissionRequestCode;
    /**
     * The caption state shared by all pages, saved and restored under the CaptionState key.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Assigned in onCreate and handed to every fragment built in getItem, so it must be set before
     * the adapter creates any page.
     */
    private PhotoPrefs captionStore = null;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery138723_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps the two unpinned detail styles to their pinned counterparts. For example, a base style
     * of UnpinnedNoImage becomes PinnedNoImage, while any other style is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int defaultStyleResId = super.getDetailOverridesResId();
        if (defaultStyleResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (defaultStyleResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        else {
            return defaultStyleResId;
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group id that onCreateContextMenu gives each item: 1 starts the
     * permission-then-wallpaper flow, 3 shares the current page, 2 is consumed with no action, and
     * any other group goes to super. Handled groups return true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;

        int currentIndex = viewPager.getCurrentItem();
        // Only a valid current page is acted on; otherwise the whole selection is left to super.
        if(currentIndex != -1) {
            switch(item.getGroupId()) {
                case 1:
                    if(wallpaperEnabled) {
                        // When permission is already granted, this calls setAsWallpaper at once;
                        // otherwise the wallpaper is set later, from onRequestPermissionsResult.
                        requestStoragePermission();
                    }
                    break;
                case 2:
                    break;

                case 3:
                    if(shareEnabled) {
                        Intent shareIntent = createShareIntent(currentIndex);
                        // createShareIntent returns null when sharing is off or the photo path is
                        // empty, so nothing starts in those cases.
                        if(shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;

                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery138723_activity_title);

        // Saved state wins over the default; a bundle without the key falls back to true.
        if (savedInstanceState != null) {
            // Restore values from saved state
            captionsVisible = savedInstanceState.getBoolean(CaptionState, true);
        } else {
            captionsVisible = captionsDefault;
        }

        // Must run before the adapter is created, because getItem passes captionStore to each
        // fragment.
        captionStore = PhotoPrefs.getInstance(this);

        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and paired with the unregister call in onDestroy, so the receiver lives
        // as long as the activity.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        // Setup view and adapters
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts 16 dp to whole pixels for the gap between pages; on a display density of 2.0
        // that is 32 px, and any fractional result is truncated by the cast.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(margin);

        viewPager.setAdapter(pagerAdapter);
        // The activity itself receives page callbacks so it can keep captions in step while
        // swiping.
        viewPager.setOnPageChangeListener(this);

        // A missing extra or bundle leaves index at -1, so the pager stays on its first page;
        // passing false jumps there without the scroll animation.
        if(openAtIndex) {
            Bundle extras = this.getIntent().getExtras();
            int index = -1;
            if(extras != null) {
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Loads the content placement ad into the contentAdLayout slot of the photo_main layout.
        AdLoader.load(this, layout, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Items are added only for enabled features; the group id alone tells
        // onContextItemSelected which action was chosen, since item id and order are 0 for both.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if(shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if(menu!=null) {
            // Removes inflated items for disabled features, then adds the share action in code,
            // always shown in the toolbar with its icon.
            if(!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if(!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            MenuItem item = menu.add(0, R.id.share, Menu.NONE, R.string.options_menu_share);
            if(item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so it is not leaked once the activity
        // is destroyed.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                requestStoragePermission();
                break;
            // Flips the shared state and animates the change only on the visible page; other live
            // fragments switch instantly.
            case R.id.captions:
                captionsVisible = !captionsVisible;
                int currentIndex = viewPager.getCurrentItem();
                updateCaption(currentIndex, captionsVisible, true);
                // Pages that were never created, or whose fragment is gone, have a null reference
                // and are skipped; they get the new state later, because getItem passes
                // captionsVisible to newInstance.
                for(int i=0; i<pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment fragment = null;
                    if(fragmentRef != null) {
                        fragment = (PhotoViewerFragment) fragmentRef.get();
                    }

                    if(i!=currentIndex) {
                        if(fragment != null) {
                            fragment.setCaptionVisible(captionsVisible, false);
                        }
                    }
                }
                break;
            case R.id.share:
                // Shares the page currently shown, through the same intent that the context menu
                // uses.
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * During a drag, the page at position and the next one can both be on screen, so both are
     * refreshed. On the last page, say position 4 of 5, index 5 fails the bounds check in
     * updateCaption and is ignored.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // When the pager is updated we need to update the captions
        updateCaption(position, captionsVisible, false);
        updateCaption(position+1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position)
    {
        // Clears the pager's activePageView before refreshing the caption of the page at position.
        viewPager.activePageView = null;
        updateCaption(position, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Case 2 matches permissionRequestCode. The wallpaper is set only if the first result is a
        // grant, and an empty result array, as from a cancelled request, does nothing.
        switch(requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(viewPager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        /*
        Calls passed to onRestoreInstanceState(Bundle) are always called after
        the initialization of your Activity is completed by onCreate() or
        onStart(), so is the ideal place to restore your user interface state.
        */
        if(savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean(CaptionState, true);

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the caption toggle so that, for example, a rotation keeps captions hidden if the
        // user hid them.
        if(outState != null)
            outState.putBoolean(CaptionState, captionsVisible);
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
    protected void setContentView() {
        // The layout must contain the pager and contentAdLayout ids that onCreate looks up.
        setContentView(R.layout.photo_main);
    }

    private Uri exportPhoto(int position, boolean useWallpaperFilename) {
        String photoPath = getPhotoPath(position);
        Uri photoSrcUri = null;
        Uri photoDstUri = null;
        File photoDstFile = null;

        if(photoPath != "") {
            photoSrcUri = Uri.parse(photoPath);
            if(photoSrcUri != null) {
                String fileName = photoSrcUri.getLastPathSegment();
                // The extension keeps its dot: "hero.png" gives ".png".
                String extension = fileName.substring(fileName.lastIndexOf("."));

                if(useWallpaperFilename) {
                    if(fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        // Wallpaper exports keep the extension but replace the base name, so
                        // "hero.png" becomes "wallpaper.png", or "wallpaper1.png" if that name is
                        // taken.
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if(fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }
                File sdCardDirectory;
                // From FROYO on, the platform's public Pictures directory is used; older releases
                // build the same path by hand. Both end in the same subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
                    sdCardDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Comic Heroes on Stamps");
                } else {
                    sdCardDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Comic Heroes on Stamps");
                }
                if(!sdCardDirectory.exists()) {
                    // mkdirs also creates any missing parent directories.
                    sdCardDirectory.mkdirs();
                }

                String directoryString = sdCardDirectory.getAbsolutePath();
                String exportPath = null;

                if (directoryString != null)
                    exportPath = uniqueFileUri(directoryString, fileName, extension);

                if (exportPath != null) {
                    photoDstUri = Uri.parse(exportPath);
                    if(photoDstUri != null)
                        photoDstFile = new File(photoDstUri.getPath());
                }

                if(photoDstFile != null) {
                    try {
                        // The asset path is relative to the assets root; openFd throws an
                        // IOException, caught below, for an asset it cannot open as a descriptor,
                        // such as a compressed one.
                        AssetFileDescriptor fd = getResources().getAssets().openFd(photoPath);
                        copyAsset(fd, photoDstFile);
                        // Asks the media scanner to index the new file so that it can appear in
                        // the device's image listings.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoDstUri));
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return photoDstUri;
    }

    private static String uniqueFileUri(String basePath, String fileName, String extension) {
        File file;
        String name = fileName + extension;
        file = new File(basePath, name);
        if( file.exists() ) {
            int n = 0;
            do {
                name = fileName + ++n + extension;
                file = new File(basePath, name);
            } while ( file.exists() );
        }
        return "file://" + basePath + File.separator + name;
    }

    /**
     * Has three outcomes. If storage access is already granted, the wallpaper is set now. If a
     * rationale should be shown, a dialog explains first and its OK button makes the request.
     * Otherwise the request is made directly. Request results arrive in
     * onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                // One listener serves both buttons; cancel does nothing, so no request is made and
                // no wallpaper is set.
                DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery138723.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                AlertDialog.Builder okAlertBuilder = new AlertDialog.Builder(this);
                okAlertBuilder.setMessage(message).setPositiveButton(android.R.string.ok, okClickListener).setNegativeButton(android.R.string.cancel, okClickListener).create().show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Indexes outside 0 to count-1 are ignored. instantiateItem hands back the fragment the
     * adapter already holds for that position, or builds one through getItem, and it refreshes
     * that position's weak reference.
     */
    private void updateCaption(int index, boolean visible, boolean animated) {
        if(index>=0 && index<pagerAdapter.getCount()) {
            // Update caption display
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);

            // If fragment not current loaded, ignore
            if (fragment != null) {
                fragment.setCaptionVisible(visible, animated);
            }
        }
    }

    /**
     * Copies the asset through an 8 KB buffer until read returns -1. Both streams are closed in
     * finally, and IO errors are printed and rethrown so the caller's catch handles them.
     */
    private static void copyAsset(AssetFileDescriptor src, File dst) throws IOException {
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            byte[] buf = new byte[8192];

            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));

            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Wraps an ACTION_SEND intent for image/jpeg in a chooser. Its stream URI is a content URI for
     * the app's asset provider with the asset path appended, such as one ending in
     * "/Gallery138723/gallery_397357_260217_138723/a.jpg" for file "a.jpg". It returns null when
     * sharing is disabled or the path is empty.
     */
    private Intent createShareIntent(int index) {
        Intent shareIntent = null;
        Uri   shareUri = null;

        if(shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");

            String photoPath = getPhotoPath(index);
            if(photoPath != "") {
                shareUri = Uri.parse("content://com.mivorio.dev260217.app397357.provider.FileAssetProvider/" + photoPath);
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
            } else {
                shareIntent = null;
            }
            if (shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return shareIntent;
    }

    /**
     * Returns the full asset path for index, or "" when the index is out of range; callers treat
     * "" as meaning there is no photo.
     */
    private String getPhotoPath(int index) {
        String photoPath = "";
        Resources res = getResources();
        String[] photo_files = res.getStringArray(R.array.Gallery138723_photo_files);

        if(index>=0 && index<photo_files.length && photo_files[index] != "") {
            photoPath = "Gallery138723/gallery_397357_260217_138723/" + photo_files[index];
        }
        return photoPath;
    }

    /**
     * Does nothing unless wallpaper support is enabled. Errors in the direct stream path are shown
     * as a failure toast.
     */
    private void setAsWallpaper(int index) {
        Uri exportPhotoUri = null;

        if(wallpaperEnabled) {
            // On API 9 and later, or where WallpaperSupport.hasAttachDataSupport() is true, the
            // exported copy is offered to other apps through ACTION_ATTACH_DATA. Otherwise the
            // asset is streamed straight to WallpaperManager.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperSupport.hasAttachDataSupport())) {
                if (wallpaperEnabled) {
                    String photoPath = getPhotoPath(index);
                    if (photoPath != "") {
                        // wallpaperEnabled is true here, so the export uses the "wallpaper" base
                        // name.
                        Uri exportedFileUri = exportPhoto(index, wallpaperEnabled);
                        File exportPhotoFile = new File(exportedFileUri.getPath());
                        String photoPathString = exportPhotoFile.getAbsolutePath();

                        ContentResolver cr = getContentResolver();
                        String[] projection = {MediaStore.Images.Media._ID};
                        // Match on the file path
                        String selection = MediaStore.Images.Media.DATA + "=? ";
                        String[] selectionArgs = {photoPathString};
                        // Looks for an existing MediaStore image row whose DATA column equals the
                        // exported file's absolute path, and if one is found builds its content
                        // URI from the _ID.
                        Cursor query = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                        if (query != null && query.moveToFirst()) {
                            // We found the ID
                            long id = query.getInt(query.getColumnIndex(MediaStore.MediaColumns._ID));
                            exportPhotoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else {
                            // With no matching row, a new row is inserted for the file, but only
                            // if the export actually produced it.
                            if (exportPhotoFile.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, photoPathString);
                                exportPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        // The cursor is closed whether or not a row was found.
                        if (query != null) {
                            query.close();
                        }

                        if (exportPhotoUri != null) {

                            Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
                            setAs.setDataAndType(exportPhotoUri, "image/*");
                            setAs.putExtra("mimeType", "image/*");
                            // The chosen app gets read and write access to the MediaStore URI.
                            // NEW_TASK is added to the chooser intent that launches it.
                            setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException ex) {
                                // No app handles the chooser; fall back
                                if (WallpaperSupport.hasWallpaperPicker()) {
                                    // When a system wallpaper picker exists, it is opened in place
                                    // of the direct write.
                                    WallpaperSupport.openWallpaperPicker(this);
                                } else {

                                    try {
                                        if (photoPath != "") {
                                            try {
                                                // Set before the stream is applied, so the receiver,
                                                // which fires on the wallpaper-changed broadcast,
                                                // shows the success toast.
                                                wallpaperPending = true;
                                                InputStream photoStream = getResources().getAssets().open(photoPath);
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                wallpaperManager.setStream(photoStream);
                                                photoStream.close();
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e) {
                                                // A failed write clears the flag, so a later
                                                // unrelated wallpaper change does not show a false
                                                // success.
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException exception) {
                                    }

                                }
                            }
                        }
                    }
                }
            } else {
                // Here the asset goes straight to WallpaperManager without an exported copy, using
                // the same pending-flag and failure-toast handling as the fallback above.
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    try {
                        wallpaperPending = true;
                        InputStream photoStream = getResources().getAssets().open(photoPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(photoStream);
                        photoStream.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

   /**
    * Creates one fragment per entry in the photo_files array. fragmentRefs keeps weak references
    * by position, so the activity can reach live fragments without holding them in memory after
    * the pager releases them.
    */
   public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // The map entry stays after the fragment is destroyed, but it now yields null, so
            // callers skip that position.
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if(fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        @Override public final int getCount() {
            // The count comes from the file list alone; the titles and captions arrays must be at
            // least as long, because getItem indexes them by the same position.
            return getResources().getStringArray(R.array.Gallery138723_photo_files).length;
        }

        @Override public final Fragment getItem(int position) {
            Fragment fragment = null;
            Resources res = getResources();

            if(res != null) {
                String[] photo_files = res.getStringArray(R.array.Gallery138723_photo_files);
                String[] photo_titles = res.getStringArray(R.array.Gallery138723_photo_titles);
                String[] photo_captions = res.getStringArray(R.array.Gallery138723_photo_captions);

                if (photo_files != null && photo_titles != null && photo_captions != null) {
                    String imageUrl = "Gallery138723/gallery_397357_260217_138723/" + photo_files[position];
                    // Each new page starts with the activity's current caption state, so pages
                    // created after a toggle already match it.
                    fragment = PhotoViewerFragment.newInstance(imageUrl, photo_titles[position], photo_captions[position], captionsVisible, captionStore);
                }
            }

            return fragment;
        }

        @Override public final Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            if(object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)object;
                // Any earlier reference for this position is cleared and replaced, so the map
                // always points at the fragment the pager is using now.
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if(fragmentRef != null) {
                    fragmentRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }
    }

}
