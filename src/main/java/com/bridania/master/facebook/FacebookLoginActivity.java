/*
 * Starts Facebook login through a FacebookFragment attached to this activity and finishes on
 * success, cancel or error. On success, it starts the activity that launched it for a result,
 * passing the current access token as FACEBOOK_ACCESS_TOKEN when one exists.
 */
package com.bridania.master.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.facebook.AccessToken;

public class FacebookLoginActivity extends AppCompatActivity {

    public static final String TAG = FacebookLoginActivity.class.getSimpleName();

    private FacebookFragment facebookFragment;

    public FacebookLoginActivity() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        facebookFragment = FacebookFragment.addTo(getSupportFragmentManager());

        // Login starts 500 ms later on the main thread, after the fragment add, which was
        // committed asynchronously, has had time to take effect.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                facebookFragment.loginWithListener(new FacebookFragment.LoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        try {
                            // getCallingActivity is set only when this activity was started for a
                            // result. Any exception here, such as a missing caller or an
                            // unloadable class, is printed, and finish still runs.
                            Class<?> clz = Class.forName(getCallingActivity().getClassName());
                            Intent callbackIntent = new Intent(getApplicationContext(), clz);
                            if (AccessToken.getCurrentAccessToken() != null) {
                                callbackIntent.putExtra("FACEBOOK_ACCESS_TOKEN", AccessToken.getCurrentAccessToken().getToken());
                            }
                            startActivity(callbackIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    }

                    @Override
                    public void onLoginCancel() {
                        finish();
                    }

                    @Override
                    public void onLoginError() {
                        finish();
                    }
                });
            }
        }, 500);
    }
}
