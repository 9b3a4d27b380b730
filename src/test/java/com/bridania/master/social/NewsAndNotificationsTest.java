/*
 * Covers the news list, the notification inbox and the news detail screen under Robolectric on
 * fresh databases. Most tests write News rows straight into the active app database and open
 * NewsAndSocialTabActivity, NotificationActivity or NewsDetailActivity directly. One test instead
 * starts the backend server, signs up accounts and lets the app pull a push into News before
 * opening the inbox from the start screen. Pushes are stored as rows with a negative NewsId. The
 * assertions cover list contents, the opening tab, what the detail web view loads, the HasRead
 * flag and the notification manager.
 */
package com.bridania.master.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.bridania.master.AppStart;
import com.bridania.master.R;
import com.bridania.master.adapter.TabPagerAdapter;
import com.bridania.master.api.Backend;
import com.bridania.master.api.BackendServer;
import com.bridania.master.config.AppConfig;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.social.news.NewsFragment;
import com.bridania.master.social.news.NewsListFragment;
import com.bridania.master.social.news.NotificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class NewsAndNotificationsTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = FreshDatabases.start();
    }

    /**
     * Writes one News row. AddDate and CreatedDate get the same timestamp, and FeedId decides
     * which list may show the row.
     */
    private static void putNews(long id, String title, String text, long created, long feedId) {
        final ContentValues values = new ContentValues();
        values.put("NewsId", id);
        values.put("NewsTitle", title);
        values.put("NewsText", text);
        values.put("AddDate", created);
        values.put("CreatedDate", created);
        values.put("FeedId", feedId);
        DatabaseProvider.getActiveAppDatabase().insert("News", values);
    }

    @Test
    public void newsTabListsStoredNewsNewestFirst() {
        // Item 2 is newer by 100000 seconds, so it must be the list's first row, which is checked
        // by its id.
        putNews(1, "Gates open", "Doors at noon", 1700000000L, 1);
        putNews(2, "Headliner announced", "Tonight", 1700100000L, 1);

        final NewsAndSocialTabActivity activity = Robolectric.buildActivity(NewsAndSocialTabActivity.class,
                new Intent(context, NewsAndSocialTabActivity.class)).setup().get();
        // Idles the main looper so the news list has loaded before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Tab 0 holds the NewsFragment; its child fragment in container lists the official news.
        final NewsFragment news = (NewsFragment) ((TabPagerAdapter) pager.getAdapter()).getItem(0);
        final NewsListFragment official = (NewsListFragment) news.getChildFragmentManager().findFragmentById(R.id.container);
        final ListView list = official.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2L, list.getAdapter().getItemId(0));
    }

    @Test
    public void notificationsTabIsOpenedByItsIntent() {
        final NewsAndSocialTabActivity activity = Robolectric.buildActivity(NewsAndSocialTabActivity.class,
                new Intent(context, NewsAndSocialTabActivity.class).putExtra("news_tab", AppConfig.NewsTab.NOTIFICATIONS)).setup().get();

        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(activity.getString(R.string.nav_notifications), pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
    }

    @Test
    public void inboxListsPushesOfTheAppFeedsAndOpensOneAsRead() {
        // Both are push rows with negative ids, but only feed 1 belongs to the app, so the inbox
        // lists one row.
        putNews(-42, "Harbour Lights", "Gates open at noon", 1700000000L, 1);
        putNews(-43, "Other festival", "Not ours", 1700000000L, 99);

        final NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        final Fragment inbox = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        final ListView list = ((NewsListFragment) inbox).getListView();
        assertEquals(1, list.getAdapter().getCount());

        // Clicking the row starts NewsDetailActivity. That started intent is then built into an
        // activity to check what it shows.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        final Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());

        final NewsDetailActivity detailActivity = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
        final WebView webView = (WebView) detailActivity.findViewById(R.id.news_detail_webview);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Gates open at noon"));

        // Opening the detail marks the push as read, so HasRead must be 1.
        final Cursor cursor = DatabaseProvider.getActiveAppDatabase().rawQuery("SELECT HasRead FROM News WHERE NewsId=-42");
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(0));
        cursor.close();
    }

    @Test
    public void pushesPulledForTheAccountShowInNotifications() throws Exception {
        final BackendServer server = Backend.start((Application) context);
        try {
            // Turns the user account feature on before any sign-up.
            Backend.setting((Application) context, "GP_ENABLE_V3_USER_ACCOUNT", "true");
            // Another account takes id 1, which is also a feed's id; this device's account is 2.
            Backend.signUp(context);
            Backend.signUp(context);
            // The push is added with id 42 and arrives in News as NewsId -42.
            server.addPushNotification(42, "Gates open", "The gates open at noon.");

            final Activity landing = AppStart.launch();
            // Polls the database until the pulled push is stored, closing the cursor on every
            // poll.
            Backend.waitFor(() -> {
                final Cursor pulled = DatabaseProvider.getActiveAppDatabase().rawQuery("SELECT NewsId FROM News WHERE NewsId=-42");
                try {
                    return pulled.moveToFirst();
                } finally {
                    pulled.close();
                }
            });

            // The inbox is opened only after the row exists, then polled until the push's title is
            // visible.
            final Activity inbox = AppStart.tap(landing, "Notifications");
            Backend.waitFor(() -> AppStart.visibleTexts(inbox).contains("Gates open"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void pushDetailShowsTheMessageAndClearsItsNotification() {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts a notification with id 7, so it can be seen that opening the detail for item 7
        // cancels it.
        nm.notify(7, new Notification());

        final Intent intent = NewsDetailActivity.createIntent(context, 7, 1700000000L, "Shuttle leaves at 11", false);
        final NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();

        final WebView webView = (WebView) activity.findViewById(R.id.news_detail_webview);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Shuttle leaves at 11"));
        // The manager must end with no notifications, which shows the detail screen cleared the
        // one matching its item id.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void missingNewsItemShowsTheEmptyState() {
        // No News row has id 404, so the detail must show its empty layout.
        final Intent intent = new Intent(context, NewsDetailActivity.class).putExtra("OpenNewsItemById", 404L);
        final NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
    }
}
