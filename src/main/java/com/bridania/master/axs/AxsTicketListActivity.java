/*
 * Opens the configured tickets page in a full-screen web view and sends the current access token
 * as a bearer Authorization header. When there is no current token, the activity finishes before
 * any title or view is set.
 */
package com.bridania.master.axs;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.settings.AppSettings;
import com.axs.sdk.core.models.AccessToken;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in account's tickets: the festival's tickets page, opened with the account's token.
 * Without a signed-in account the screen closes.
 */
public class AxsTicketListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            finish();
            // The early return skips the title and the content view, so nothing is shown before
            // the screen closes.
            return;
        }

        setTitle(R.string.axs_view_my_events);

        WebView webView = new WebView(this);
        // A plain WebViewClient keeps navigation inside this web view instead of handing links to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken.getToken());
        webView.loadUrl(AppSettings.getAppConfig().getTicketsUrl(), headers);
    }
}
