/*
 * Callers start it with createIntent (newIntent is an alias), which packs the URL and title as
 * extras; onCreate titles the screen and hands all extras to a WebFragment as its arguments.
 */
package com.bridania.master.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Shows a web page (extra "webview_url") inside the app, titled by the extra "title_string".
 */
public class WebActivity extends BaseActivity {

    public static Intent createIntent(Context context, String url, String title) {
        final Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("webview_url", url);
        intent.putExtra("title_string", title);
        return intent;
    }

    public static Intent newIntent(Context context, String url, String title) {
        return createIntent(context, url, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String title = getIntent().getStringExtra("title_string");
        // A missing title extra gives an empty title rather than null.
        setTitle(title == null ? "" : title);

        // Added only on first creation; after recreation the fragment manager restores the
        // existing WebFragment, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, Fragment.instantiate(this, WebFragment.class.getName(), getIntent().getExtras()))
                    .commit();
        }
    }
}
