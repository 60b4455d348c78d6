/*
 * Runs the same checks against eighteen web page screens, each loaded by class name through
 * Robolectric. Each test starts a screen and drives its WebView client, download listener, menu or
 * back key. It then reads from the shadows what the screen started, loaded or toasted.
 * getNextStartedActivity takes an intent off the shadow's queue, so each assertStarted consumes
 * exactly one.
 */
package com.mivorio.dev260217.app397357;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Every web page screen, each through its own code: content, link routing, sub-pages, menu, back, downloads. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CustompageTest {
    /**
     * The extra in which IntentLauncher.openInternalUri puts the page path; the screens read it to
     * choose which asset page to load.
     */
    private static final String PAGE = "com.mivorio.dev260217.app397357.NAVIGATION_PAGE";

    @Parameters(name = "{0}")
    public static List<Object[]> pages() {
        // Each screen name becomes one parameter set and, through "{0}", the test's name.
        List<Object[]> pages = new ArrayList<>();
        for (String id : new String[] {"606584", "606609", "608840", "608842", "608847", "608851", "608854", "608868",
                "608869", "608871", "608872", "608875", "608876", "608880", "608881", "608883", "608884", "608886"}) {
            pages.add(new Object[] {"Custompage" + id});
        }
        return pages;
    }

    private final String name;

    public CustompageTest(String name) {
        this.name = name;
    }

    private ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        // The class is looked up by name in this test's package and must be an Activity, otherwise
        // forName or asSubclass throws.
        Class<? extends Activity> screen = Class.forName(getClass().getPackage().getName() + "." + name).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume, so the WebView has loaded
        // its first page before the test reads it.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        return start(intent).get();
    }

    private static WebView webView(Activity page) {
        return page.findViewById(R.id.webView1);
    }

    /** What the page does with a link the WebView is about to follow: true when it keeps the WebView from loading it. */
    private static boolean follow(Activity page, String url) {
        // Calls the client the screen installed on its WebView, as the WebView would before
        // following a link.
        WebViewClient client = shadowOf(webView(page)).getWebViewClient();
        return client.shouldOverrideUrlLoading(webView(page), url);
    }

    private static void assertStarted(Activity page, String action, String data) {
        // Fails when nothing was started, naming the link in the message.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertNotNull("nothing started for " + data, started);
        assertEquals(action, started.getAction());
        assertEquals(data, started.getDataString());
    }

    @Test
    public void loadsItsContentAndDialsTelLinks() throws Exception {
        Activity page = open(null);
        // With no page extra, the screen loads index.html from the asset folder named after the
        // screen.
        assertEquals("file:///android_asset/" + name + "/index.html", shadowOf(webView(page)).getLastLoadedUrl());

        // The escaped space is decoded and then dropped, so tel:555%200100 reaches the dialer as
        // tel:5550100.
        assertTrue(follow(page, "tel:555%200100"));
        assertStarted(page, Intent.ACTION_DIAL, "tel:5550100");
    }

    @Test
    public void sendsEachSchemeToItsAppAndKeepsWebLinks() throws Exception {
        Activity page = open(null);
        assertTrue(follow(page, "mailto:info@example.com?subject=Hello%20there"));
        // A mailto link keeps its escape, unlike a tel link.
        assertStarted(page, Intent.ACTION_VIEW, "mailto:info@example.com?subject=Hello%20there");
        assertTrue(follow(page, "geo:0,0?q=Main%20Street"));
        assertStarted(page, Intent.ACTION_VIEW, "geo:0,0?q=Main%20Street");
        assertTrue(follow(page, "market://details?id=com.example.app#top"));
        // The market link loses its "#top" fragment and is otherwise passed on unchanged.
        assertStarted(page, Intent.ACTION_VIEW, "market://details?id=com.example.app");
        assertTrue(follow(page, "vnd.youtube:dQw4w9WgXcQ"));
        assertStarted(page, Intent.ACTION_VIEW, "vnd.youtube:dQw4w9WgXcQ");
        assertTrue(follow(page, "sms:5550100"));
        assertStarted(page, Intent.ACTION_VIEW, "sms:5550100");

        // http(s) and file links return false, so the WebView loads them itself, and they start
        // nothing.
        assertFalse(follow(page, "https://example.com/page.html"));
        assertFalse(follow(page, "file:///android_asset/" + name + "/other.html"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void opensTheScreenAnAppLinkNamesWithItsPage() throws Exception {
        Activity page = open(null);
        assertTrue(follow(page, "mivorio://Custompage608840/more/page2.html"));
        Intent started = shadowOf(page).getNextStartedActivity();
        // The link's host names the screen class, and its path becomes the page extra.
        assertEquals(Custompage608840.class.getName(), started.getComponent().getClassName());
        assertEquals("/more/page2.html", started.getStringExtra(PAGE));

        // An unknown screen is still consumed and returns true, but the only result is a toast.
        assertTrue(follow(page, "mivorio://NoSuchScreen/page.html"));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("Failed to open mivorio://NoSuchScreen/page.html", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toastsWhenNoAppTakesALink() throws Exception {
        Activity page = open(null);
        // With activity checking on, an intent that no app resolves throws
        // ActivityNotFoundException on start; each case then expects its scheme's toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String[][] cases = {
                {"tel:5550100", "No dialer is available"},
                {"mailto:info@example.com", "No email client is configured"},
                {"geo:0,0?q=Main", "No app found to open the map location"},
                {"market://details?id=com.example.app", "No app found to open the market link"},
                {"vnd.youtube:dQw4w9WgXcQ", "No app found to open the link"},
                {"sms:5550100", "No app found to open the link"},
        };
        for (String[] link : cases) {
            // Reset so each case sees only its own toast; link[0] in the assertion message names
            // the failing case.
            ShadowToast.reset();
            assertTrue(follow(page, link[0]));
            assertEquals(link[0], link[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void loadsTheNavigationPageItIsGiven() throws Exception {
        Intent intent = new Intent().putExtra(PAGE, "/more/page2.html");
        assertEquals("file:///android_asset/" + name + "/more/page2.html", shadowOf(webView(open(intent))).getLastLoadedUrl());
    }

    @Test
    public void keepsThePageHistoryAndViewStateWhenRecreated() throws Exception {
        ActivityController<? extends Activity> page = start(new Intent().putExtra(PAGE, "/more/page2.html"));
        String followed = "file:///android_asset/" + name + "/other.html";
        // The history entry stands for a link followed after start, so after recreation the
        // WebView must show it rather than the page the intent named.
        shadowOf(webView(page.get())).pushEntryToHistory(followed);
        Bundle saved = new Bundle();
        page.saveInstanceState(saved);
        // This is the key under which Activity saves its view hierarchy, so the check shows the
        // saved state includes the views.
        assertNotNull("view state saved", saved.getBundle("android:viewHierarchyState"));

        page.recreate();
        assertEquals(followed, webView(page.get()).getUrl());
    }

    @Test
    public void refreshReloadsAndShowsLoadingWhileThePageLoads() throws Exception {
        Activity page = open(null);
        MenuItem refresh = shadowOf(page).getOptionsMenu().findItem(R.id.refresh);
        // The page must handle Refresh and reload the WebView exactly once.
        assertTrue(page.onOptionsItemSelected(refresh));
        assertEquals(1, shadowOf(webView(page)).getReloadInvocations());

        WebViewClient client = shadowOf(webView(page)).getWebViewClient();
        client.onPageStarted(webView(page), "https://example.com/", null);
        // While a page loads, the refresh item carries an action view, which is removed when
        // loading finishes.
        assertNotNull(refresh.getActionView());
        client.onPageFinished(webView(page), "https://example.com/");
        assertNull(refresh.getActionView());
    }

    @Test
    public void backGoesBackInThePageHistoryFirst() throws Exception {
        Activity page = open(null);
        shadowOf(webView(page)).setCanGoBack(true);
        // When history is available, back is consumed and goes back one page instead of closing
        // the screen.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView(page)).getGoBackInvocations());
        assertFalse(page.isFinishing());
    }

    @Test
    public void handsDownloadsOnWithTheirMimeType() throws Exception {
        Activity page = open(null);
        // The listener gets the URL, user agent, content disposition, MIME type and length; only
        // the URL and MIME type are expected in the started intent.
        shadowOf(webView(page)).getDownloadListener()
                .onDownloadStart("https://example.com/guide.pdf", "agent", "attachment", "application/pdf", 1024);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/guide.pdf", started.getDataString());
        assertEquals("application/pdf", started.getType());
    }
}
