// Stand-in for Twitter Kit's TwitterAuthClient (sign-in service): starts the sign-in screen for a result; only a result that a caller filled with a "user_id" signs in, any other fails.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    private static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        activity.startActivityForResult(new Intent().setClassName(activity, "com.twitter.sdk.android.core.identity.OAuthActivity"), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        final Callback<TwitterSession> done = callback;
        callback = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("user_id")) {
            final TwitterSession session = new TwitterSession(data.getLongExtra("user_id", 0));
            Twitter.getSessionManager().setActiveSession(session);
            done.success(new Result<TwitterSession>(session));
        } else {
            done.failure(new TwitterException("Authorize failed."));
        }
    }
}
