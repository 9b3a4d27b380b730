// Stand-in for Twitter Kit's TweetUi kit: a timeline renderer, nothing to set up here.
package com.twitter.sdk.android.tweetui;

import io.fabric.sdk.android.Kit;

public class TweetUi extends Kit {
}
