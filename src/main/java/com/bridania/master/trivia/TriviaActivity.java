package com.bridania.master.trivia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * The festival trivia game, played in TriviaFragment.
 */
public class TriviaActivity extends BaseActivity {

    public static Intent createIntent(BaseActivity activity) {
        return new Intent(activity, TriviaActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.nav_trivia);

        // A restored fragment is kept, so a rotation does not restart the game.
        if (savedInstanceState == null) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, Fragment.instantiate(this, TriviaFragment.class.getName()));
            ft.commit();
        }
    }
}
