// Stand-in for Twitter Kit's TweetComposer kit: nothing to set up here.
package com.twitter.sdk.android.tweetcomposer;

import io.fabric.sdk.android.Kit;

public class TweetComposer extends Kit {
}
