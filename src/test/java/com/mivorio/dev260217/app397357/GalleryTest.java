/*
 * Runs the same checks on two gallery screens, each with the titles and captions of its first two
 * photos. The helpers reach pages through the pager's adapter. toggleCaptions clicks the Captions
 * menu item and then idles the main looper past the fade.
 */
package com.mivorio.dev260217.app397357;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Both photo galleries: pages with their titles and captions, and the Captions toggle. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest {

    @Parameters(name = "{0}")
    public static List<Object[]> galleries() {
        // Each row holds the gallery class, then the title and caption of page 0, then those of
        // page 1.
        return Arrays.asList(
                new Object[] {Gallery138723.class, "Red circle", "A red circle on grey.", "Green square", "A green square on grey."},
                new Object[] {Gallery138724.class, "Orange circle", "An orange circle on grey.", "Purple square", "A purple square on grey."});
    }

    private final Class<? extends FragmentActivity> gallery;
    private final String[] firstPage;
    private final String[] secondPage;

    public GalleryTest(Class<? extends FragmentActivity> gallery, String title1, String caption1, String title2, String caption2) {
        this.gallery = gallery;
        this.firstPage = new String[] {title1, caption1};
        this.secondPage = new String[] {title2, caption2};
    }

    private static ViewPager pager(FragmentActivity activity) {
        return activity.findViewById(R.id.pager);
    }

    /** The view of the page at the position, as the gallery's adapter holds it. */
    private static View page(FragmentActivity activity, int position) {
        ViewPager pager = pager(activity);
        PagerAdapter adapter = pager.getAdapter();
        // Asks the adapter for the fragment at the position and returns its view, so the page must
        // already be live for the checks on it to work.
        return ((PhotoViewerFragment) adapter.instantiateItem(pager, position)).getView();
    }

    private static void assertShows(View page, String[] titleAndCaption) {
        assertEquals(titleAndCaption[0], ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        assertEquals(titleAndCaption[1], ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.caption_panel).getVisibility());
    }

    private static int captionVisibility(FragmentActivity activity, int position) {
        return page(activity, position).findViewById(R.id.caption_panel).getVisibility();
    }

    private static void toggleCaptions(FragmentActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.captions);
        // One second covers the 200 ms fade, so a hide has reached GONE before visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void opensOnTheFirstPhotoAndPagesToTheNext() {
        FragmentActivity activity = Robolectric.setupActivity(gallery);
        assertEquals(0, pager(activity).getCurrentItem());
        assertShows(page(activity, 0), firstPage);

        // Jumps without smooth scrolling, and idling the looper lets the pager settle on page 1.
        pager(activity).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(page(activity, 1), secondPage);
    }

    @Test
    public void captionsToggleHidesAndShowsThemOnEveryLivePage() {
        FragmentActivity activity = Robolectric.setupActivity(gallery);
        toggleCaptions(activity);
        assertEquals(View.GONE, captionVisibility(activity, 0));
        // Page 1 is already built as page 0's neighbor, so it must follow the toggle as well.
        assertEquals(View.GONE, captionVisibility(activity, 1));

        toggleCaptions(activity);
        assertEquals(View.VISIBLE, captionVisibility(activity, 0));
        assertEquals(View.VISIBLE, captionVisibility(activity, 1));
    }

    @Test
    public void hiddenCaptionsStayHiddenWhenTheGalleryIsRecreated() {
        ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(gallery).setup();
        // Captions are hidden while page 1 is current, which makes the recreation below depend on
        // the stored flag.
        pager(controller.get()).setCurrentItem(1, false);
        toggleCaptions(controller.get());

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Re-created fragments lose the PhotoPrefs handed to newInstance, so their hidden state
        // can only come from the stored flag.
        assertEquals(View.GONE, captionVisibility(controller.get(), 0));
        assertEquals(View.GONE, captionVisibility(controller.get(), 1));

        toggleCaptions(controller.get());
        // Toggling again after recreation must show the captions on the re-created current page.
        assertEquals(View.VISIBLE, captionVisibility(controller.get(), 1));
    }
}
