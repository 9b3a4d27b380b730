package com.bridania.master.general;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Shown where a section has no content yet; the caller may name the section ("nothing_title") and
 * lock its menu ("nothing_disable_menu").
 */
public class NothingHereYetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.nothing_here_yet);
        setContentView(text);

        if (getIntent().getStringExtra("nothing_title") != null) {
            setTitle(getIntent().getStringExtra("nothing_title"));
        }
        if (getIntent().getBooleanExtra("nothing_disable_menu", false)) {
            setDrawersVisible(false);
        }
    }
}
