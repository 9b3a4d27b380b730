/*
 * Runs the ticket account screens: the landing screen shown signed out, the sign-in screen reading
 * a redirect, the ticket list it opens, and the sign-out. setUp points the AxsRedirectUrl setting
 * at a fixed scheme; AxsLoginActivity.onRedirect compares each loaded URL with it and takes the
 * access token from the URL's fragment. The ticket SDK's current AccessToken is static, so
 * tearDown clears it between tests.
 */
package com.bridania.master.axs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.axs.sdk.core.models.AccessToken;
import com.bridania.master.R;
import com.bridania.master.api.Backend;
import com.bridania.master.database.FreshDatabases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The ticket account: signed out the screen offers the sign-in; the sign-in redirect's
 * token signs the user in and opens the tickets; signing out clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class AxsActivitiesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = FreshDatabases.start();
        // Only URLs that begin with this value count as the redirect; the tests below use the same
        // string.
        Backend.setting(app, "AxsRedirectUrl", "festapp://axs-signed-in");
    }

    @After
    public void tearDown() {
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void signedOutTheScreenOffersTheSignIn() {
        final AxsLandingActivity landing = Robolectric.buildActivity(AxsLandingActivity.class).setup().get();
        // Lets work the landing screen posted while it was set up finish before its views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Log in to see your tickets", ((TextView) landing.findViewById(R.id.login_text)).getText().toString());
        assertEquals(View.GONE, landing.findViewById(R.id.logout).getVisibility());

        landing.findViewById(R.id.login).performClick();
        assertEquals(AxsLoginActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSignInRedirectSignsInOpensTheTicketsAndSignOutClearsIt() {
        // Built before the sign-in and kept as a controller, so the same screen can be paused and
        // resumed later to pick up the new token.
        final ActivityController<AxsLandingActivity> landing = Robolectric.buildActivity(AxsLandingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        final AxsLoginActivity login = Robolectric.buildActivity(AxsLoginActivity.class).setup().get();

        // The token is taken from the fragment after "#", and true tells the caller the sign-in
        // screen has dealt with this URL.
        assertTrue(login.onRedirect("festapp://axs-signed-in#access_token=ticket-token&token_type=bearer"));

        assertEquals("ticket-token", AccessToken.getCurrentAccessToken().getToken());
        assertEquals(AxsTicketListActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());

        // The label is only checked after pause and resume, which is when the landing screen reads
        // the token again.
        landing.pause().resume();
        assertEquals("View My Events", ((TextView) landing.get().findViewById(R.id.login_text)).getText().toString());
        landing.get().findViewById(R.id.logout).performClick();
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void otherPagesOfTheSignInAreNotTheRedirect() {
        Robolectric.buildActivity(AxsLandingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        final AxsLoginActivity login = Robolectric.buildActivity(AxsLoginActivity.class).setup().get();

        // A page under a different address returns false and leaves no token behind.
        assertEquals(false, login.onRedirect("https://signin.example/forgot"));
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
