/*
 * Shows a news item or a push message as generated HTML in a WebView. onViewCreated reads the
 * arguments that NewsDetailActivity packed and picks a path. A proximity notification loads the
 * item and tracks it. A push notification renders the pushed date and message and cancels the
 * notification. Otherwise the item is loaded from the model store, and an optional View now button
 * is added. Every path that has content ends in loadNewsContent, which builds one HTML page from
 * date, title and description. Failures show the empty layout, and news is marked read at the end
 * either way.
 */
package com.bridania.master.social.news;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.NewsItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.AppUtils;
import com.bridania.master.view.FestButton;

public class NewsDetailFragment extends BaseFragment {
    public static final String TAG = NewsDetailFragment.class.getSimpleName();

    private NewsItem newsItem;
    private long newsId;
    private Long pushDate;
    private String pushMessage;
    private boolean launchedApp = true;
    private boolean fromNotification = false;
    private boolean showTitle = true;
    private boolean fromProximity;
    private WebView webView;
    private int notificationId;
    int layoutWidth;
    private FrameLayout parentLayout;
    private LinearLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.news_detail_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        webView = (WebView) view.findViewById(R.id.news_detail_webview);
        parentLayout = (FrameLayout) view.findViewById(R.id.news_parent_layout);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        FestButton viewNowButton = (FestButton) view.findViewById(R.id.view_now_btn);

        layoutWidth = parentLayout.getWidth();

        // SINGLE_COLUMN asks the WebView to fit the generated HTML into one column as wide as the
        // view.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);

        // The keys mirror the bundle built by NewsDetailActivity. Missing keys read as 0 or false,
        // so a fragment created without them takes the non-notification path.
        newsId = getArguments().getLong("OpenNewsItemById");
        fromNotification = getArguments().getBoolean("from_notification");
        notificationId = (int) getArguments().getLong("push_notification_id");
        launchedApp = getArguments().getBoolean("push_launched_app");
        pushDate = getArguments().getLong("push_date");
        showTitle = getArguments().getBoolean("showTitle");
        pushMessage = getArguments().getString("push_message");
        fromProximity = getArguments().getBoolean("from_proximity_notification");

        try {
            if (fromNotification) {
                if (fromProximity) {
                    // If the item is null, reading newsItem.title throws. The outer catch then
                    // shows the empty layout.
                    newsItem = (NewsItem) ModelCore.getInstance().loadModel(Model.ModelType.NEWS, newsId, true);
                    AnalyticsTracker.trackEventWithLabel(
                            getActivity().getApplicationContext(),
                            getString(R.string.analytics_category_proximity),
                            getString(R.string.analytics_action_proximity),
                            newsItem.title
                    );
                    loadNewsContent(newsItem);
                } else if (pushDate != null && pushDate != -1 && pushMessage != null) {
                    // This branch runs only when the activity supplied a real push date (not its
                    // -1 default) and a message. A notification launch that has neither renders
                    // nothing.
                    AnalyticsTracker.trackEventWithLabel(
                            getActivity().getApplicationContext(),
                            getString(R.string.analytics_category_push_notifications),
                            getString(R.string.analytics_action_received_push),
                            pushMessage
                    );
                    // Push content uses the fixed title "Push" and is treated as owned by the app,
                    // so bare URLs in the message are linked.
                    loadNewsContent(pushDate, "Push", pushMessage, true);
                    NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    int id = notificationId;
                    // Cancels the status-bar notification by the id it was posted under, which
                    // arrives as push_notification_id.
                    notificationManager.cancel(id);
                }

            } else {
                try {
                    // A failed lookup is only logged and leaves newsItem null; the else branch
                    // below turns that into the empty layout.
                    newsItem = (NewsItem) ModelCore.getInstance().loadModel(Model.ModelType.NEWS, newsId, true);
                } catch (Exception e) {
                    Log.e(TAG, "News item not found: " + newsId);
                }

                if (newsItem != null) {
                    // The literal string "null" counts as no URL, as do null and empty; only a
                    // real URL shows the View now button.
                    if (newsItem.url != null && !newsItem.url.equals("null") && !newsItem.url.isEmpty()) {
                        viewNowButton.setVisibility(View.VISIBLE);
                        viewNowButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(newsItem.url));
                                intent.putExtra("is_updated", true);
                                startActivity(intent);
                            }
                        });
                    }
                    loadNewsContent(newsItem);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    Log.e(TAG, "News item doesn't exist.");
                }
            }
        } catch (Exception e) {
            // Any exception from the branches above lands here and shows the empty layout,
            // including a null item on the proximity path.
            e.printStackTrace();
        	emptyLayout.setVisibility(View.VISIBLE);
            Log.e(TAG, "Null News model returned from id " + newsId, e);
        }

        // This call sits outside the try, so it runs after every branch, including failed ones.
        ModelQueries.markNewsAsRead();
    }

    private void loadNewsContent(NewsItem news) {
        // An item counts as owned by the app when its appId equals the configured owner id; only
        // then are the URLs in its message linked before rendering.
        boolean ownedByApp = news.appId == AppSettings.getAppConfig().getAppOwnerIdAsLong();
        loadNewsContent(news.date, news.title, news.message, ownedByApp);
    }

    private void loadNewsContent(long date, String title, String description, boolean ownedByApp) {

        // Builds one HTML page: an inline stylesheet, then a header with the formatted date and
        // the escaped title, then the escaped description.
        StringBuilder sb = new StringBuilder();
        //the stylesheet used to format specific elements inside the webview
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>")
                .append("<style>\n"
                        + "body {\n"
                        + "margin: 0 20px;\n"
                        + "background: url(blank) repeat-y;\n"
                        + "}\n"
                        + "\n"
                        + ".news_title {\n"
                        + "color: #333;\n"
                        + "font-family: serif, times,  georgia;\n"
                        + "font-weight: bold;\n"
                        + "font-size:1.2em;\n"
                        + "width:15em;\n"
                        + "padding:.3em 0;\n"
                        + "border-top: 1px solid #d3d3d3;\n"
                        + "line-height: 1.2em;\n"
                        + "}\n"
                        + ".newstitle_cont {\n"
                        + "margin:.8em 0 .3em 0;\n"
                        + "overflow:visible;\n"
                        + "position:relative;\n"
                        + "}\n"
                        + ".date {\n"
                        + "color:#333;\n"
                        + "font-size:.6em;\n"
                        + "text-transform:uppercase;\n"
                        + "font-family:arial,helvetica;\n"
                        + "margin:0;\n"
                        + "padding: 8px 0 10px 0;\n"
                        + "z-index:100;\n"
                        + "display: inline-block;\n"
                        + "}\n"
                        + ".time {\n"
                        + "color:#333;\n"
                        + "font-size:.6em;\n"
                        + "text-transform:uppercase;\n"
                        + "font-family:arial,helvetica;\n"
                        + "margin:0;\n"
                        + "padding: 8px 0 10px 0;\n"
                        + "z-index:100;\n"
                        + "display: inline-block;\n"
                        + "float: right;\n"
                        + "}\n"
                        + ".category {\n"
                        + "color:#333;\n"
                        + "font-size:.9em;\n"
                        + "font-family:arial,helvetica;\n"
                        + "margin:0;\n"
                        + "padding: 0 0 5px 0;\n"
                        + "z-index:100;\n"
                        + "font-style: italic;\n"
                        + "font-weight: bold;\n"
                        + "display: inline-block;\n"
                        + "}\n"
                        + ".news_content {\n"
                        + "color: #888;\n"
                        + "font-size:1.2em;\n"
                        + "margin: .5em 0;\n"
                        + "padding:0 0 .7em;\n"
                        + "}\n</style>\n\n")
                .append("<div class='newstitle_cont'>\n")
                .append("<span class='postmeta'>")
                .append(AppUtils.formatDayOfWeek(date))
                .append(" ")
                .append(AppUtils.formatDayAndMonth(date))
                .append("</span>\n")
                .append("<div class='news_title'>");

        sb
                .append(AppUtils.escapeHtmlEntities(title))
                .append("</div>\n</div>");

        // For owned text, Linkify marks web URLs and Html.toHtml turns those spans into anchor
        // markup. The result then goes through the same escaping as any other description.
        if (ownedByApp) {
            final SpannableString s = new SpannableString(description);
            Linkify.addLinks(s, Linkify.WEB_URLS);

            description = Html.toHtml(s);
        }

        sb.append(AppUtils.escapeHtmlEntities(description));

        String.format("News Detail text = %s", AppUtils.escapeHtmlEntities(description));
        sb
                .append("</div>\n")
                .append("</div>\n")
                .append("<div class='news_content'>")
                .append("</div>");

        final SpannableString s = new SpannableString(sb.toString());
        // skip URLs that already sit inside an anchor's href
        Linkify.MatchFilter matchFilter = new Linkify.MatchFilter() {
            @Override
            public final boolean acceptMatch(final CharSequence s, final int start, final int end) {
                return start < 9 || !s.subSequence(start - 9, start - 1).toString().equalsIgnoreCase("<a href=");
            }
        };

        Linkify.addLinks(s, Patterns.WEB_URL, "http://...", matchFilter, null);
        String str = s.toString();
        SpannableString linkedSpan = new SpannableString(str);
        Linkify.addLinks(linkedSpan, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);

        str = linkedSpan.toString();
        // With a null base URL the page loads as about:blank; the data is declared as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
    }
}
