package com.bridania.master.axs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.axs.sdk.core.Settings;
import com.axs.sdk.core.models.AccessToken;
import com.axs.sdk.core.models.UserSession;

/**
 * Ticket account sign-in: shows the ticketing service's sign-in page and, once it redirects back
 * with an access token, keeps the token and opens the ticket list.
 */
public class AxsLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.axs_tickets);

        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onRedirect(url);
            }
        });
        setContentView(webView);

        webView.loadUrl(Settings.getInstance().getLoginUrl());
    }

    /**
     * True when the url is the sign-in redirect; a token in it (query or fragment) signs the user in.
     */
    final boolean onRedirect(String url) {
        String redirectUrl = Settings.getInstance().getRedirectUrl();
        if (redirectUrl == null || url == null || !url.startsWith(redirectUrl)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        String token = uri.getQueryParameter("access_token");
        if (token == null && uri.getFragment() != null) {
            token = Uri.parse("?" + uri.getFragment()).getQueryParameter("access_token");
        }

        if (token != null) {
            AccessToken.setCurrentAccessToken(new AccessToken(token));
            UserSession.getInstance().setToken(token);
            startActivity(new Intent(this, AxsTicketListActivity.class));
        }
        finish();
        return true;
    }
}
