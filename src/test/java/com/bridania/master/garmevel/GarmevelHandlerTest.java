package com.bridania.master.garmevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.social.news.GarmevelNewsDetailFragment;
import com.bridania.master.social.news.NewsDetailActivity;
import com.garmevel.sdk.GarmevelWebContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GarmevelHandlerTest {

    @Test
    public void fetchedToneContentBecomesANewsItemAndANotificationThatOpensIt() throws Exception {
        final Application app = FreshDatabases.start();
        GarmevelHandler.start(app, false);

        final Intent fetched = new Intent("ACTION_PORTAL_CONTENT_FETCHED")
                .putExtra("EXTRA_PORTAL_CONTENT_OBJECT", new GarmevelWebContent("c1", "Meet the band", "Signing tent", "http://stage.example/"));
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(fetched);

        final Cursor cursor = DatabaseProvider.getActiveAppDatabase().rawQuery(
                "SELECT NewsTitle, GarmevelContentType, GarmevelContentUrl FROM News WHERE FeedId=9001");
        cursor.moveToFirst();
        assertEquals("Signing tent", cursor.getString(0));
        assertEquals("web", cursor.getString(1));
        assertEquals("http://stage.example/", cursor.getString(2));
        cursor.close();

        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notification = shadowOf(nm).getAllNotifications().get(0);
        final Intent opened = shadowOf(notification.contentIntent).getSavedIntent();

        final NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, opened).setup().get();
        final Fragment shown = detail.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(GarmevelNewsDetailFragment.class, shown.getClass());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.garmevel_news_detail_web_button).getVisibility());
    }
}
