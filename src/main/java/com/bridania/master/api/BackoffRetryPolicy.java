/*
 * Volley retry policy allowing one retry, doubling the timeout and refreshing the session after a
 * 401.
 */
package com.bridania.master.api;

import android.util.Log;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

public final class BackoffRetryPolicy implements RetryPolicy {

    private int currentTimeout = 30000;
    private int retryCount;
    private final float backoffMultiplier = 1f;
    private final int maxRetries = 1;

    public BackoffRetryPolicy () {
    }

    @Override public final int getCurrentTimeout() {
        return currentTimeout;
    }

    @Override
    public final int getCurrentRetryCount() {
        return retryCount;
    }

    @Override
    public final void retry(VolleyError error) throws VolleyError {
        retryCount += 1;
        // With a multiplier of 1 the timeout doubles, from 30000 to 60000 ms on the first retry.
        currentTimeout += currentTimeout * backoffMultiplier;

        // The first retry gives count 1 and proceeds; the second gives 2 and rethrows, so a
        // request gets at most two attempts.
        boolean hasAttemptRemaining = retryCount <= maxRetries;
        if (!hasAttemptRemaining) {
            throw error;
        }
        // An unauthorized response triggers a session refresh before retrying
        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            Log.e("VOLLEY", "401");
            MasterApi.refreshSession();
        }
    }

}
