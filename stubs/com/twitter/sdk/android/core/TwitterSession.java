// Stand-in for Twitter Kit's TwitterSession: a signed-in user.
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final long userId;

    public TwitterSession(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
