/*
 * Builds a new JavaScript-enabled WebView each time the view is created and loads into it the URL
 * from the arguments, if there is one.
 */
package com.bridania.master.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridania.master.base.BaseFragment;

/**
 * A web page from the argument "webview_url"; "show_zoom" turns on the zoom controls.
 */
public class WebFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final WebView webView = new WebView(getActivity());
        // A plain WebViewClient keeps followed links inside this view instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Without arguments, zoom controls default to on and no page loads.
        final Bundle args = getArguments() == null ? new Bundle() : getArguments();
        webView.getSettings().setBuiltInZoomControls(args.getBoolean("show_zoom", true));
        final String url = args.getString("webview_url");
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }
}
