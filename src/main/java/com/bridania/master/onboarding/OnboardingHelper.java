package com.bridania.master.onboarding;

/**
 * Implemented by the screen that hosts the onboarding pages; a page calls goToNextPage when the
 * user skips it or is done with it.
 */
public interface OnboardingHelper {
    void goToNextPage();
}
