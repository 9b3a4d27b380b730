/*
 * Shows the configured Instagram news URL in a WebView on the social feed base screen, in place of
 * the base list. onViewCreated switches the base to web mode and sets up back-key navigation and
 * page callbacks. It then removes the connect layout, hides the list and loads the URL read from
 * preferences. The WebViewClient callbacks show and hide the base loading view for every page. The
 * list and header hooks below are overridden to do nothing, because this screen uses no list
 * content.
 */
package com.bridania.master.social.instagram;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.social.base.SocialFeedFragment;

public class InstagramNewsWebFragment extends SocialFeedFragment {

    WebView webView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setViewMode(ViewMode.WEB);
        setProgressVisible(true);

        webView = (WebView) getView().findViewById(R.id.webview);

        webView.getSettings().setJavaScriptEnabled(true);

        // Back is consumed only on key down and only when the WebView has history. Otherwise false
        // is returned, so the activity handles back and the screen closes from the first page.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView w = (WebView) v;

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (w.canGoBack()) {
                                w.goBack();
                                return true;
                            }
                            break;
                    }
                }

                return false;
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                addLoadingView();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

                removeLoadingView();

                // After the first removal the layout is detached, so later page loads find null
                // and skip this step.
                View connectLayout = getView().findViewById(R.id.connect_LinearLayout);
                if (connectLayout != null) {
                    ((ViewGroup) connectLayout.getParent()).removeView(connectLayout);
                }
            }
        });

        // This removal also runs before loading, so the layout is gone before the first page
        // finishes.
        View connectLayout = getView().findViewById(R.id.connect_LinearLayout);
        if (connectLayout != null) {
            ((ViewGroup) connectLayout.getParent()).removeView(connectLayout);
        }

        View listView = getView().findViewById(android.R.id.list);
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }

        setProgressVisible(false);

        // The URL is read once, at view creation; NewsFragment adds this tab only when this
        // preference is non-empty.
        webView.loadUrl(AppSettings.getPreferences().getInstagramNewsUrl());
    }

    @Override
    protected final void refreshData() {
        // NOOP
    }

    @Override
    protected final void onListLoaded(ListView listView, boolean listShown) {
        // NOOP
    }

    /**
     * 0 is never a valid Android resource id, so no header layout is supplied.
     */
    @Override
    protected final int getHeaderLayoutRes() {
        return 0;
    }

    @Override
    protected final CharSequence getHeaderTitle() {
        return null;
    }

    @Override
    protected final void onWebViewReady(WebView webView) {
        // NOOP
    }
}
