/*
 * Renders one news item from the model store in a fixed layout, with extra content chosen by
 * contentType. The item id comes from the fragment arguments that NewsDetailActivity builds. Date,
 * title and message are always filled in. A video plays in a VideoView with a media controller, an
 * image is loaded asynchronously, and a web item gets a button that opens its URL externally.
 */
package com.bridania.master.social.news;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.model.NewsItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.AppUtils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestImageView;
import com.bridania.master.view.FestTextView;

/**
 * Detail screen for news items whose appId matches the Garmevel app id. It shows the date, title and
 * message, plus a video, an image or a web button chosen by contentType.
 */
public class GarmevelNewsDetailFragment extends BaseFragment {

    public static final String TAG = GarmevelNewsDetailFragment.class.getSimpleName();

    private NewsItem newsItem;
    private long newsId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.garmevel_news_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This is the same key NewsDetailActivity copies into the arguments; if the key is absent,
        // getLong gives 0.
        newsId = getArguments().getLong("OpenNewsItemById");

        try {
            newsItem = (NewsItem) ModelCore.getInstance().loadModel(Model.ModelType.NEWS, newsId, true);
        } catch (Exception e) {
            // a missing item leaves newsItem null and nothing is shown
        }

        if (newsItem != null) {
            long date = newsItem.date;
            String title = newsItem.title;
            String message = newsItem.message;
            String contentType = newsItem.contentType;
            final String contentUrl = newsItem.contentUrl;

            //set date
            FestTextView newsDate = (FestTextView) getView().findViewById(R.id.garmevel_news_detail_date_created_view);
            // The date is formatted twice and joined with one space: the weekday first, then the
            // day and month.
            newsDate.setText(AppUtils.formatDayOfWeek(date) + " " + AppUtils.formatDayAndMonth(date));

            //set title
            FestTextView newsTitleTextView = (FestTextView) getView().findViewById(R.id.garmevel_news_detail_title_view);
            newsTitleTextView.setText(title);

            //set news body message
            FestTextView newsBodyTextView = (FestTextView) getView().findViewById(R.id.garmevel_news_detail_message_view);
            newsBodyTextView.setText(message);

            // contentType must be non-null at this point. A value other than video, image or web
            // adds no content view beyond the text.
            if (contentType.equals("video")) {
                final FrameLayout videoLayout = (FrameLayout) getView().findViewById(R.id.garmevel_news_detail_video_view_frame_layout);
                final VideoView videoView = (VideoView) getView().findViewById(R.id.garmevel_news_detail_video_view);

                videoView.setVisibility(View.VISIBLE);

                final ProgressBar progressSpinner = (ProgressBar) videoLayout.findViewById(R.id.garmevel_news_detail_progress_spinner);
                // The spinner stays visible until the player reports it is prepared.
                progressSpinner.setVisibility(View.VISIBLE);

                MediaController videoController = new MediaController(getActivity());
                videoController.setAnchorView(videoView);

                videoView.setMediaController(videoController);

                // The listener is set before setVideoURI, so the callback that hides the spinner
                // and starts playback is already in place when preparation finishes.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        progressSpinner.setVisibility(View.GONE);
                        videoView.start();
                    }
                });

                videoView.setVideoURI(Uri.parse(contentUrl));
            } else if (contentType.equals("image")) {
                FestImageView imageView = (FestImageView) getView().findViewById(R.id.garmevel_news_detail_image_view);
                // The name passed with the image is built from the item date. For example, date
                // 1000 gives "garmevel_image1000", so two items with the same date share a name.
                AppUtils.executeAsyncTask(new AppUtils.ImageLoadTask(contentUrl, "garmevel_image" + date, imageView), new Object[0]);
                // The view is shown at once; the image arrives later, when the async task
                // completes.
                imageView.setVisibility(View.VISIBLE);
            } else if (contentType.equals("web")) {
                FestButton webButton = (FestButton) getView().findViewById(R.id.garmevel_news_detail_web_button);

                webButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens contentUrl in whatever app handles ACTION_VIEW for it, and passes
                        // the is_updated extra along.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(contentUrl));
                        intent.putExtra("is_updated", true);
                        startActivity(intent);
                    }
                });

                webButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
