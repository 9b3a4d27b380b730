/*
 * Screen that configures the ticketing SDK, then offers either a login entry or a link to the
 * user's events depending on whether an SDK access token is present. onResume refreshes the label
 * and logout button visibility from the current token, and the click handlers check the token
 * again at click time. Logging out clears both the SDK user session token and the current access
 * token, then leaves the screen.
 */
package com.bridania.master.axs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.AppConfig;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestTextView;
import com.axs.sdk.core.Settings;
import com.axs.sdk.core.enums.Environment;
import com.axs.sdk.core.models.AccessToken;
import com.axs.sdk.core.models.UserSession;

public class AxsLoginFragment extends BaseFragment {

    private RelativeLayout loginLayout;
    FestTextView loginText;
    FestButton logoutButton;

    /**
     * Sets the SDK to its PRODUCTION environment and client key, secret and redirect URL from the
     * app config each time the activity is created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppConfig asett = AppSettings.getInstance();
        // valueOf throws IllegalArgumentException if the enum has no constant with this exact
        // name.
        Environment env = Environment.valueOf("PRODUCTION");
        Settings.getInstance().setApiEnvironment(env);
        Settings.getInstance().setClientProperties(asett.getClientKey(),
                asett.getClientSecret(),
                asett.getRedirectUrl(),
                getActivity().getApplication());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.axs_verify_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getActivity() != null) {
            String title = getString(AppResources.StringRes.axs_tickets);
            setTitle(title);
        }
        loginLayout = (RelativeLayout) view.findViewById(AppResources.IdRes.login);
        loginText = (FestTextView) view.findViewById(AppResources.IdRes.login_text);
        logoutButton = (FestButton) view.findViewById(AppResources.IdRes.logout);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Rechecked on every resume, so returning from the login activity updates the label and
        // shows the logout button.
        if (AccessToken.getCurrentAccessToken() == null) {
            loginText.setText(getString(AppResources.StringRes.axs_login));
            logoutButton.setVisibility(View.GONE);
        } else {
            loginText.setText(getString(AppResources.StringRes.axs_view_my_events));
            logoutButton.setVisibility(View.VISIBLE);
        }

        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides at click time, so a token gained or lost since the label was set still
                // picks the right screen.
                if (AccessToken.getCurrentAccessToken() == null) {
                    startActivity(new Intent(getActivity(), AxsLoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), AxsTicketListActivity.class));
                }
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the session token and the current access token are cleared so the token
                // check above sees the user as logged out.
                UserSession.getInstance().setToken(null);
                AccessToken.setCurrentAccessToken(null);
                getActivity().onBackPressed();
            }
        });
    }

}
