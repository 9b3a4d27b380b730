/*
 * Runs the Facebook login flow from a fragment that has no view. addTo attaches at most one
 * instance per fragment manager, found by TAG. onCreate sets up the login callback and a profile
 * tracker, and onActivityResult passes the login screen's result to callbackManager, so onCreate
 * must run first. Each login outcome goes to the optional LoginListener. Each new non-null profile
 * is saved locally, and its id becomes the stored user id. When the v3 account flag is on, the
 * token is also registered with MasterApi and analytics are posted afterwards.
 */
package com.bridania.master.facebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.api.MasterApi;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.SettingsFragment;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookFragment extends Fragment {

    /**
     * Used both as the log tag and as the fragment tag that addTo searches for, so repeated addTo
     * calls return the instance already attached.
     */
    public static final String TAG = FacebookFragment.class.getSimpleName();
    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;
    /**
     * Null until loginWithListener sets it; while null, login results only reach the log line in
     * onError.
     */
    private LoginListener loginListener;

    public interface LoginListener {
        void onLoginSuccess();
        void onLoginCancel();
        void onLoginError();
    }

    public FacebookFragment() {}

    /**
     * If no fragment is attached under TAG, a new one is added without a container. commit only
     * schedules the add, so the returned instance may not have run onCreate yet.
     */
    public static FacebookFragment addTo(FragmentManager fm) {
        FacebookFragment fragment = (FacebookFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new FacebookFragment();
            fm.beginTransaction().add(fragment, TAG).commit();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getContext());

        // Init the facebook callback manager
        callbackManager = CallbackManager.Factory.create();
        // The callback reads loginListener each time a result arrives, so a listener set after
        // onCreate still receives it.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (loginListener != null) {
                    loginListener.onLoginSuccess();
                }
            }

            @Override
            public void onCancel() {
                if (loginListener != null) {
                    loginListener.onLoginCancel();
                }
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e(TAG, "Facebook login failed.");
                if (loginListener != null) {
                    loginListener.onLoginError();
                }
            }
        });

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                // A null current profile skips saving, the user id update and the backend
                // registration.
                if (currentProfile != null) {
                    String id = currentProfile.getId();
                    String token = AccessToken.getCurrentAccessToken().getToken();
                    String firstName = currentProfile.getFirstName();
                    String lastName = currentProfile.getLastName();
                    //save locally
                    SettingsFragment.saveFacebookProfile( currentProfile);

                    try {
                        JSONObject facebook = new JSONObject();
                        facebook.put("user_id", id);
                        facebook.put("token", token);

                        JSONObject accounts = new JSONObject();
                        accounts.put("facebook", facebook);

                        JSONObject user = new JSONObject();
                        user.put("accounts", accounts);
                        user.put( "first_name", firstName);
                        user.put( "last_name", lastName);

                        JSONObject data = new JSONObject();
                        data.put( "user", user);

                        //cache the user id for the remote db id key
                        AppSettings.getUserPreferences().setUserId(id);

                        // Post the user account when v3 user accounts are enabled, then its analytics
                        if(AppSettings.getGlobalPreferences().getBoolean( R.bool.GP_ENABLE_V3_USER_ACCOUNT)){
                            // The application context is captured once for the API callbacks.
                            // Analytics are posted from both onSuccess and onFailure, so they
                            // follow every registration attempt whatever its outcome.
                            final Context context = getContext().getApplicationContext();
                            MasterApi.registerWithFacebook(context, token, new MasterApi.ResultCallback() {
                                @Override
                                public void onSuccess() {
                                    MasterApi.postAnalytics(context);
                                }

                                @Override
                                public void onFailure() {
                                    MasterApi.postAnalytics(context);
                                }
                            });
                        }
                    } catch ( Exception e) {
                        // A failure while building the JSON or posting is printed and otherwise
                        // dropped. The local profile save above has already happened by then.
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView( LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        // Returning null keeps this fragment without UI; it is used only for its lifecycle and for
        // activity results.
        return null;
    }

    public final void login() {
        // The login screen's result must come back through onActivityResult below, or the
        // registered callback never runs.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"));
    }

    /**
     * Requests the same three read permissions as login(), but uses the given fragment as the
     * caller that starts the login screen.
     */
    public static void login( Fragment pFragment){
        LoginManager.getInstance().logInWithReadPermissions(pFragment, Arrays.asList("public_profile", "user_friends", "email"));
    }

    /**
     * The listener is set before login starts so that the result finds it. A later call replaces
     * any earlier listener.
     */
    public final void loginWithListener(LoginListener listener) {
        loginListener = listener;
        login();
    }

    public static void logout() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops profile-change callbacks once the fragment is destroyed.
        if( profileTracker != null){
            profileTracker.stopTracking();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // callbackManager is assigned in onCreate; this forwarding is what makes the
        // FacebookCallback registered there fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
