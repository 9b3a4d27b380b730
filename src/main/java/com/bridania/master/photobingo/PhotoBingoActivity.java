/*
 * Hosts the photo bingo screens in one content frame and swaps between a landing fragment, where a
 * card type is chosen, and the card fragment itself. On first creation the stored "BINGO_01"
 * boolean picks the start: false shows the landing screen, and true goes straight to a card. The
 * landing fragment reports the user's pick through the two card-choice callbacks, and each is
 * mapped to a number for the card fragment. The card fragment's completion callback puts the
 * landing screen back.
 */
package com.bridania.master.photobingo;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.settings.AppSettings;

public class PhotoBingoActivity extends BaseActivity implements
        PhotoBingoFragment.CompleteListener, PhotoBingoLandingFragment
        .CardChoiceListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(AppResources.StringRes.photobingo_title);

        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the fragment already in the frame, and adding another would stack a second one on top.
        if (savedInstanceState == null){
            final FragmentTransaction fragmentManager = getSupportFragmentManager
                    ().beginTransaction();

            if (!AppSettings.getPrefs().getBoolean("BINGO_01")){
                fragmentManager.add(AppResources.IdRes.content_frame,
                        PhotoBingoLandingFragment.newInstance());
            } else {
                fragmentManager.add(AppResources.IdRes.content_frame,
                        PhotoBingoFragment.newInstance());
            }

            fragmentManager.commit();
        }
    }

    @Override
    public void onClickUseOfficial(View v) {
        // The official card is choice 0 and the generated card is choice 1.
        showCardFragment(0);
    }

    @Override
    public void onClickUseGenerated(View v) {
        showCardFragment(1);
    }

    private void showCardFragment(int choice) {
        final FragmentTransaction fragmentManager = getSupportFragmentManager()
                .beginTransaction();

        // replace rather than add, so the landing fragment leaves the frame instead of staying
        // under the card.
        fragmentManager.replace(AppResources.IdRes.content_frame,
                PhotoBingoFragment.newInstance(choice));

        fragmentManager.commit();
    }


    @Override
    public final void onComplete() {
        final FragmentTransaction fragmentManager = getSupportFragmentManager()
                .beginTransaction();

        //Return to the card choice layout
        fragmentManager.replace(AppResources.IdRes.content_frame,
                PhotoBingoLandingFragment.newInstance());

        fragmentManager.commit();
    }
}
