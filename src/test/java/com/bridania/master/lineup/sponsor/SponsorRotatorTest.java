/*
 * Checks that sponsor banners take turns on one ImageView and that a tap opens the shown sponsor's
 * site in WebActivity.
 */
package com.bridania.master.lineup.sponsor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.bridania.master.database.FreshDatabases;
import com.bridania.master.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SponsorRotatorTest {

    @Test
    public void bannersTakeTurnsAndOpenTheSponsorsSite() throws Exception {
        FreshDatabases.start();
        // The sponsors are read from the bundled package, so it is imported before the rotator is
        // used.
        FreshDatabases.importBundledPackage();
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ImageView banner = new ImageView(activity);
        // The rotator keeps the sponsors it read first for the whole process; this test reads them afresh.
        final Field instance = SponsorRotator.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        // With two sponsors, the turns go Portbay Brewery, Coastline Radio, then back to Portbay
        // Brewery.
        assertEquals("Portbay Brewery", SponsorRotator.showNextSponsor(banner, activity).sponsorName);
        assertEquals("Coastline Radio", SponsorRotator.showNextSponsor(banner, activity).sponsorName);
        assertEquals("Portbay Brewery", SponsorRotator.showNextSponsor(banner, activity).sponsorName);

        // The banner last showed Portbay Brewery, so its click is expected to open that sponsor's
        // URL.
        banner.performClick();
        final Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://brewery.example", next.getStringExtra("webview_url"));
    }
}
