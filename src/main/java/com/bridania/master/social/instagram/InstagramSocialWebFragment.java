/*
 * Shows the configured Instagram social URL in a WebView on the social feed base screen, following
 * the same flow as the news variant. The view is created in web mode with JavaScript on, and the
 * back key walks the page history. Every page start and finish shows and hides the base loading
 * view. The connect layout is removed and the list is hidden before the URL from preferences is
 * loaded. The list, refresh and header hooks are overridden as no-ops.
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

public class InstagramSocialWebFragment extends SocialFeedFragment {

    private static final String TAG = InstagramSocialWebFragment.class.getSimpleName();

    WebView webView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setViewMode(ViewMode.WEB);
        setProgressVisible(true);

        webView = (WebView) getView().findViewById(R.id.webview);

        webView.getSettings().setJavaScriptEnabled(true);

        // Back navigates inside the WebView only on ACTION_DOWN and only while canGoBack is true.
        // Any other key or state returns false, so the event is left to the activity.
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
                // This runs for every navigation, including back steps, so each new page shows the
                // loading view again until onPageFinished removes it.
                addLoadingView();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

                removeLoadingView();

                // Repeated on every finished page; once the layout is detached, findViewById
                // returns null and nothing happens.
                View connectLayout = getView().findViewById(R.id.connect_LinearLayout);
                if (connectLayout != null) {
                    ((ViewGroup) connectLayout.getParent()).removeView(connectLayout);
                }
            }
        });

        View connectLayout = getView().findViewById(R.id.connect_LinearLayout);
        if (connectLayout != null) {
            ((ViewGroup) connectLayout.getParent()).removeView(connectLayout);
        }

        // The base list is hidden because the WebView carries all of the content.
        View listView = getView().findViewById(android.R.id.list);
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }

        // NewsFragment adds only the news URL tab; this fragment reads the separate social URL
        // preference.
        String url = AppSettings.getPreferences().getInstagramSocialUrl();
        webView.loadUrl(url);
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

    @Override
    protected final void onWebViewReady(WebView webView) {
        // NOOP
    }

}
