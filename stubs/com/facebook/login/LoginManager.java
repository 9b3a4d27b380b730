// Stand-in for the Facebook SDK's LoginManager (sign-in service): starts the sign-in screen for a result from the fragment; only a result that a caller filled with "access_token" and "user_id" (and "first_name", "last_name") signs in, any other cancels.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {

    private static final int REQUEST_CODE = 64206;

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token") && data.hasExtra("user_id")) {
                    final AccessToken token = new AccessToken(data.getStringExtra("access_token"));
                    AccessToken.setCurrentAccessToken(token);
                    Profile.setCurrentProfile(new Profile(data.getStringExtra("user_id"), data.getStringExtra("first_name"), data.getStringExtra("last_name")));
                    callback.onSuccess(new LoginResult(token));
                } else {
                    // Any other result cancels here; the SDK reports failed sign-ins through
                    // onError instead.
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    /**
     * The permissions are ignored here, while the SDK asks the user to grant them.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(new Intent().setClassName(fragment.getActivity(), "com.facebook.FacebookActivity"), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
