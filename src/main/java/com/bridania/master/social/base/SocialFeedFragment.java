package com.bridania.master.social.base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;

/**
 * Frame of a social feed: a list feed with an optional header, or a web feed, in
 * social_feed_fragment. Subclasses pick the mode with setViewMode and fill in the hooks of that
 * mode.
 */
public abstract class SocialFeedFragment extends BaseFragment {

    public enum ViewMode {
        LIST, WEB
    }

    private FrameLayout rootView;
    private ListView listView;
    private WebView webView;
    private View loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (FrameLayout) inflater.inflate(R.layout.social_feed_fragment, container, false);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        webView = (WebView) rootView.findViewById(R.id.webview);
        return rootView;
    }

    /**
     * Shows the list or the web view and hands it to the subclass. A list gets its header first,
     * when the subclass names one, and is then refreshed.
     */
    protected final void setViewMode(ViewMode mode) {
        listView.setVisibility(mode == ViewMode.LIST ? View.VISIBLE : View.GONE);
        webView.setVisibility(mode == ViewMode.WEB ? View.VISIBLE : View.GONE);

        if (mode == ViewMode.WEB) {
            onWebViewReady(webView);
        } else {
            final int headerRes = getHeaderLayoutRes();
            if (headerRes != 0 && listView.getHeaderViewsCount() == 0) {
                final View header = LayoutInflater.from(getActivity()).inflate(headerRes, listView, false);
                final TextView title = (TextView) header.findViewById(android.R.id.title);
                if (title != null) {
                    title.setText(getHeaderTitle());
                }
                listView.addHeaderView(header, null, false);
            }
            refreshData();
            onListLoaded(listView, listView.getAdapter() != null && !listView.getAdapter().isEmpty());
        }
    }

    protected final void setProgressVisible(boolean visible) {
        if (visible) {
            addLoadingView();
        } else {
            removeLoadingView();
        }
    }

    /**
     * Puts a spinner over the feed until removeLoadingView; adding it twice shows one.
     */
    protected final void addLoadingView() {
        if (loadingView == null && rootView != null) {
            loadingView = new ProgressBar(getActivity());
            rootView.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    protected final void removeLoadingView() {
        if (loadingView != null) {
            rootView.removeView(loadingView);
            loadingView = null;
        }
    }

    protected abstract void refreshData();

    protected abstract void onListLoaded(ListView listView, boolean listShown);

    protected abstract int getHeaderLayoutRes();

    protected abstract CharSequence getHeaderTitle();

    protected abstract void onWebViewReady(WebView webView);
}
