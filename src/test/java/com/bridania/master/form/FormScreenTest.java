/*
 * Drives the form screen against a fresh database and a local backend server that is started
 * before each test and stopped after. open builds FormActivity for a form file and waits for the
 * form fragment's spinner to hide. answer types into the input of the row tagged with an item id.
 * The tests cover rendering, a valid post with the saved submitted flag, validation errors shown
 * in a dialog, an already submitted form and a form found nowhere.
 */
package com.bridania.master.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.api.Backend;
import com.bridania.master.api.BackendServer;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.settings.AppSettings;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The sign-up form: loaded from the APK copy when the asset server has none, validated,
 * and posted to the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class FormScreenTest {

    private Application app;
    /**
     * Records each form the screen posts, which the tests read through getFormSubmissions.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        app = FreshDatabases.start();
        server = Backend.start(app);
    }

    /**
     * Runs after every test, even a failed one, so no server is left running.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    private View open(String fileName) throws Exception {
        final FormActivity activity = Robolectric.buildActivity(FormActivity.class,
                new Intent(app, FormActivity.class).putExtra("file_name", fileName)).setup().get();
        final FormFragment fragment = (FormFragment) activity.getSupportFragmentManager().findFragmentByTag("form_fragment_tag");
        // The spinner going away marks the end of loading, whether a form or only a notice was
        // shown.
        Backend.waitFor(() -> fragment.getView().findViewById(R.id.progress_spinner).getVisibility() == View.GONE);
        return fragment.getView();
    }

    /**
     * Looks up the row by its item id tag, then its input; an unknown id throws a
     * NullPointerException.
     */
    private static void answer(View form, String itemId, String value) {
        ((TextView) form.findViewWithTag(itemId).findViewById(R.id.input)).setText(value);
    }

    @Test
    public void signupFormShowsItsHeaderRowsTermsAndButton() throws Exception {
        final View form = open("signup_form.json");

        assertEquals("Stay in the loop", ((TextView) form.findViewById(R.id.form_header_title_text)).getText().toString());
        // The header-only section gives no row; the other four sections give one row each.
        assertEquals(4, ((ViewGroup) form.findViewById(R.id.form_items)).getChildCount());
        assertEquals(2, ((ViewGroup) ((ViewGroup) form.findViewById(R.id.form_items)).getChildAt(0)).getChildCount());
        assertEquals(1, ((ViewGroup) form.findViewById(R.id.terms_and_conditions_items)).getChildCount());
        assertEquals("Sign Up", ((TextView) form.findViewById(R.id.form_button)).getText().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.form_button).getVisibility());
        // Outside onboarding there is no skip button.
        assertEquals(View.GONE, form.findViewById(R.id.skip_layout).getVisibility());
    }

    @Test
    public void validAnswersArePostedAndTheFormIsThenFinished() throws Exception {
        final View form = open("signup_form.json");
        answer(form, "FirstName", "Ada");
        answer(form, "LastName", "Quay");
        answer(form, "Email", "ada@example.com");
        answer(form, "Age", "30");

        form.findViewById(R.id.form_button).performClick();
        // The post arrives first and the finished view follows, so the two waits run in that
        // order.
        Backend.waitFor(() -> server.getFormSubmissions().size() == 1);
        Backend.waitFor(() -> form.findViewById(R.id.finished_layout).getVisibility() == View.VISIBLE);

        final JsonObject posted = server.getFormSubmissions().get(0);
        // 7 is signup_form.json's form id; it is also the id under which the submitted flag is
        // stored and read.
        assertEquals(7, posted.get("AppFormId").getAsInt());
        assertEquals("Ada", posted.get("FirstName").getAsString());
        assertEquals("ada@example.com", posted.get("Email").getAsString());
        assertEquals("30", posted.get("Age").getAsString());
        // Newsletter is never typed in this test, yet it is posted as "true".
        assertEquals("true", posted.get("Newsletter").getAsString());
        // Each post carries the app's Uuid from the app config.
        assertEquals(AppSettings.getAppConfig().getUuid(), posted.get("Uuid").getAsString());
        assertTrue(AppSettings.getAppPreferences().isFormSubmitted(7));
        assertEquals("Thanks for registering!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invalidAnswersAreListedAndNothingIsPosted() throws Exception {
        final View form = open("signup_form.json");
        answer(form, "FirstName", "Ada");
        answer(form, "LastName", "Quay");
        // Only Email and Age are invalid, and the dialog lists their labels in form order, each
        // followed by a newline.
        answer(form, "Email", "not an address");
        answer(form, "Age", "12");

        form.findViewById(R.id.form_button).performClick();

        final Dialog dialog = ShadowDialog.getLatestDialog();
        final String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertEquals("Email\nAge\n", message);
        // A failed check posts nothing, and the finished view stays hidden.
        assertTrue(server.getFormSubmissions().isEmpty());
        assertEquals(View.GONE, form.findViewById(R.id.finished_layout).getVisibility());
    }

    @Test
    public void aSubmittedFormShowsOnlyTheFinishedView() throws Exception {
        // Marking form 7 as submitted before opening makes the screen skip the rows and show only
        // the finished view.
        AppSettings.getAppPreferences().setFormSubmitted(7);

        final View form = open("signup_form.json");

        assertEquals(View.VISIBLE, form.findViewById(R.id.finished_layout).getVisibility());
        assertEquals(0, ((ViewGroup) form.findViewById(R.id.form_items)).getChildCount());
        assertEquals(View.GONE, form.findViewById(R.id.finished_continue_button_layout).getVisibility());
    }

    @Test
    public void aFormThatIsNowhereShowsOnlyANotice() throws Exception {
        // no_such_form.json exists neither on the server nor in the APK.
        final View form = open("no_such_form.json");

        assertEquals("This form is not available right now.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) form.findViewById(R.id.form_items)).getChildCount());
        // assertFalse accepts both GONE and INVISIBLE for the button.
        assertFalse(form.findViewById(R.id.form_button).getVisibility() == View.VISIBLE);
    }
}
