/*
 * Runs the first-run sign-up flow. Each entry of FORM_PAGES is shown in turn as a form fragment,
 * and the hosted page calls goToNextPage to move on. The current index survives recreation through
 * the saved state. After the last page, the landing activity named in resources is started and
 * this one finishes.
 */
package com.bridania.master.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.form.FormFragment;
import com.bridania.master.util.ClassLoading;

/**
 * First-run screen: shows the onboarding pages one after the other (the sign-up form) and then
 * opens the landing screen.
 */
public class OnboardingActivity extends BaseActivity implements OnboardingHelper {

    private static final String[] FORM_PAGES = { "signup_form.json" };

    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawersVisible(false);
        setContentView(R.layout.form_activity_layout);
        setTitle(R.string.onboarding_register);

        // On recreation the fragment manager restores the shown form itself, so only the index is
        // read back here.
        if (savedInstanceState == null) {
            showPage(0);
        } else {
            page = savedInstanceState.getInt("onboarding_page");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("onboarding_page", page);
    }

    private void showPage(int page) {
        this.page = page;

        Fragment fragment = FormFragment.newInstance(FORM_PAGES[page]);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    @Override
    public void goToNextPage() {
        // FORM_PAGES has a single entry, so the first call goes straight to the landing screen: 0
        // + 1 is not below 1.
        if (page + 1 < FORM_PAGES.length) {
            showPage(page + 1);
        } else {
            Intent intent = new Intent(this, ClassLoading.loadClass(this, getString(R.string.launch_landing_activity)));
            startActivity(intent);
            // Finishing takes onboarding off the back stack, so Back from the landing screen does
            // not return here.
            finish();
        }
    }
}
