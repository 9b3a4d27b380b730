package com.bridania.master.social.news.facebook;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.social.base.SocialFeedFragment;

/**
 * The festival's Facebook page, from the app's settings, in the web side of the social feed frame.
 */
public class FacebookNewsFragment extends SocialFeedFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The page needs no account, so the connect prompt is not shown.
        view.findViewById(R.id.connect_LinearLayout).setVisibility(View.GONE);
        setViewMode(ViewMode.WEB);
    }

    @Override
    protected final void onWebViewReady(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                removeLoadingView();
            }
        });
        addLoadingView();
        webView.loadUrl(AppSettings.getPreferences().getFacebookUrl());
    }

    @Override
    protected final void refreshData() {
        // NOOP
    }

    @Override
    protected final void onListLoaded(ListView listView, boolean listShown) {
        // NOOP
    }

    @Override
    protected final int getHeaderLayoutRes() {
        return 0;
    }

    @Override
    protected final CharSequence getHeaderTitle() {
        return null;
    }
}
