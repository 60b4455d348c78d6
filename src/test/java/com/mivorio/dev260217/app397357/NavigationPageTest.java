/*
 * Starts each of five page screens with a navigation page that climbs out of its folder, and
 * checks that each screen's WebView still loads the index.html in the asset folder named after its
 * class.
 */
package com.mivorio.dev260217.app397357;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pages that check their navigation page keep it inside their own asset folder. */
@RunWith(RobolectricTestRunner.class)
public class NavigationPageTest {

    @Test
    public void aPageThatChecksRefusesOneThatClimbsOutOfItsFolder() {
        Class<?>[] checking = {Custompage608842.class, Custompage608854.class, Custompage608869.class,
                Custompage608872.class, Custompage608881.class};
        for (Class<?> screen : checking) {
            // The path leads one level up and into the asset folder of another screen.
            Intent intent = new Intent().putExtra("com.mivorio.dev260217.app397357.NAVIGATION_PAGE", "/../Custompage606584/index.html");
            Activity page = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
            WebView webView = page.findViewById(R.id.webView1);
            // The expected address comes from the class's simple name, so each screen's folder
            // must bear that name; the message names the screen that failed.
            assertEquals(screen.getSimpleName(), "file:///android_asset/" + screen.getSimpleName() + "/index.html",
                    shadowOf(webView).getLastLoadedUrl());
        }
    }
}
