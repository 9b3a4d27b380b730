/*
 * These are Robolectric tests of the first-run OnboardingActivity, each run against a
 * BackendServer started in setUp on the fresh application and stopped in tearDown. The open helper
 * builds and starts the activity and waits until its progress spinner is hidden. Each test then
 * clicks a button and checks that the next started activity's class name equals the
 * launch_landing_activity string resource.
 */
package com.bridania.master.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.api.Backend;
import com.bridania.master.api.BackendServer;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * First run: the sign-up form as an onboarding page, which can be skipped or continued
 * past to the landing screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {

    private Application app;
    /**
     * Each test gets its own server, and tearDown stops it even when the test fails.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        app = FreshDatabases.start();
        server = Backend.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private OnboardingActivity open() throws Exception {
        final OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        // The tests act only once waitFor has seen the spinner hidden, because the buttons they
        // click are checked after loading ends.
        Backend.waitFor(() -> activity.findViewById(R.id.progress_spinner).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void skippingTheFormOpensTheLandingScreen() throws Exception {
        final OnboardingActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.skip_button).getVisibility());
        activity.findViewById(R.id.skip_button).performClick();

        final Intent next = shadowOf(activity).getNextStartedActivity();
        // The expected landing class comes from a string resource, not from a class reference.
        assertEquals(app.getString(R.string.launch_landing_activity), next.getComponent().getClassName());
        // Skipping also finishes onboarding, so Back can't return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAlreadySubmittedFormOffersOnlyContinue() throws Exception {
        // Set before open so that the activity sees the submitted form when it is created.
        AppSettings.getAppPreferences().setFormSubmitted(7);

        final OnboardingActivity activity = open();

        // With the form already submitted, the continue button's layout is what the screen shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.finished_continue_button_layout).getVisibility());
        activity.findViewById(R.id.finished_continue_button).performClick();
        assertEquals(app.getString(R.string.launch_landing_activity), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
