/*
 * Reads the launch extras, packs them into one argument bundle and adds a news detail fragment to
 * content_frame. The fragment is chosen by loading the item: the Garmevel app id selects
 * GarmevelNewsDetailFragment, any other app id selects NewsDetailFragment, and a load exception
 * falls back to NewsDetailFragment. createIntent builds the notification form of the launch
 * intent.
 */
package com.bridania.master.social.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.model.NewsItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

/**
 * Entry point for a news detail. It copies all launch extras into fragment arguments and picks the
 * Garmevel or the standard detail fragment.
 */
public class NewsDetailActivity extends BaseActivity {
    public static final String TAG = NewsDetailActivity.class.getSimpleName();

    private NewsItem newsItem;
    private long newsId;
    private Long pushDate;
    private String pushMessage;
    private boolean launchedApp = true;
    private boolean fromNotification = false;
    private boolean showTitle = true;
    private boolean fromProximity;
    private int notificationId;
    private String contentType;
    private String contentUrl;

    /**
     * Builds a push launch. The id is stored under push_notification_id rather than
     * OpenNewsItemById, so onCreate reads newsId as its -2 default, and from_notification is set
     * to true.
     */
    public static Intent createIntent(Context context, long newsId, long date, String message, boolean launchedApp) {
        Intent intent = new Intent(context, NewsDetailActivity.class);

        intent.putExtra("push_notification_id", newsId);
        intent.putExtra("push_date", date);
        intent.putExtra("push_message", message);
        intent.putExtra("push_launched_app", launchedApp);
        intent.putExtra("showTitle", false);
        intent.putExtra("from_notification", true);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawersVisible(false);

        Intent intent = getIntent();
        // -2 marks a missing id. The push_date default of -1 is the sentinel that
        // NewsDetailFragment checks before it uses the push fields.
        newsId = intent.getLongExtra("OpenNewsItemById", -2);
        showTitle = intent.getBooleanExtra("showTitle", true);
        fromNotification = intent.getBooleanExtra("from_notification", false);
        pushDate = intent.getLongExtra("push_date", -1);
        pushMessage = intent.getStringExtra("push_message");
        launchedApp = intent.getBooleanExtra("push_launched_app", false);
        // The long id is narrowed to int; ids within int range keep their value.
        notificationId = (int) intent.getLongExtra("push_notification_id", 0);
        contentType = intent.getStringExtra("garmevel_content_type");
        contentUrl = intent.getStringExtra("garmevel_content_url");
        fromProximity = intent.getBooleanExtra("from_proximity_notification", false);

        Bundle arguments = new Bundle();
        arguments.putLong("OpenNewsItemById", newsId);
        arguments.putBoolean("from_notification", fromNotification);
        arguments.putBoolean("showTitle", showTitle);
        arguments.putLong("push_date", pushDate);
        arguments.putString("push_message", pushMessage);
        arguments.putBoolean("push_launched_app", launchedApp);
        arguments.putLong("push_notification_id", notificationId);
        arguments.putString("garmevel_content_type", contentType);
        arguments.putString("garmevel_content_url", contentUrl);
        arguments.putBoolean("from_proximity_notification", fromProximity);


        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // If loadModel throws, the standard fragment is added here. If it returns null without
        // throwing, the block below adds nothing and the frame stays empty.
        try {
            newsItem = (NewsItem) ModelCore.getInstance().loadModel(Model.ModelType.NEWS, newsId, true);
        } catch (Exception e) {
            transaction.add(R.id.content_frame, Fragment.instantiate(this, NewsDetailFragment.class.getName(), arguments));
        }

        if (newsItem != null) {
            // Items from the Garmevel app id get the Garmevel layout with video, image or web content.
            // All others get the HTML detail view.
            if (newsItem.appId == AppSettings.getAppConfig().getGarmevelAppId()) {
                transaction.add(R.id.content_frame, Fragment.instantiate(this, GarmevelNewsDetailFragment.class.getName(), arguments));
            } else {
                transaction.add(R.id.content_frame, Fragment.instantiate(this, NewsDetailFragment.class.getName(), arguments));
            }
        }

        // On recreation the fragment manager restores the earlier fragment itself, so a second
        // commit would stack another copy.
        if (savedInstanceState == null) {
            transaction.commit();
        }
    }


}
