/*
 * Shows a web page in a view built in code. The view is a bare WebView; once it exists, the title
 * is set and the prizes URL from the app config is loaded into it.
 */
package com.bridania.master.photobingo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.settings.AppSettings;

/**
 * Shows the photo bingo prizes page named by AP_PRIZES_SHORTLINK.
 */
public class PhotoBingoPrizesFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // With a WebViewClient set, links tapped on the page load inside this view instead of
        // leaving for a browser app.
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(getString(R.string.photo_bingo_prizes));

        String prizesUrl = AppSettings.getAppConfig().getString(R.string.AP_PRIZES_SHORTLINK);
        // Without a configured link the view stays blank.
        if (prizesUrl != null) {
            ((WebView) view).loadUrl(prizesUrl);
        }
    }
}
