/*
 * Lists news items as title-and-date rows and opens the detail screen for a tapped one. The ids
 * come from getNewsIds, which NotificationsFragment overrides to show its own set. Each id is
 * loaded through ModelCore into the newsItems list, which the adapter reads directly. The list is
 * rebuilt from scratch on every resume.
 */
package com.bridania.master.social.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.AbstractAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.NewsItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The official news: every stored News row, newest first, with its date. The list is read again
 * each time the screen shows, so stored pushes and audio-tone content appear; a row opens
 * NewsDetailActivity.
 */
public class NewsListFragment extends BaseListFragment {

    private static final String TAG = NewsListFragment.class.getSimpleName();

    /**
     * Reused across resumes; the adapter holds this same list, so the list is filled before the
     * adapter is set.
     */
    private final List<NewsItem> newsItems = new ArrayList<NewsItem>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.empty_list));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared first so rows are not doubled when the screen resumes again.
        newsItems.clear();
        for (Long newsId : getNewsIds()) {
            try {
                newsItems.add((NewsItem) ModelCore.getInstance().loadModel(Model.ModelType.NEWS, newsId, true));
            } catch (Exception e) {
                Log.e(TAG, "News item not found: " + newsId, e);
            }
        }
        listAdapter = new NewsAdapter(getActivity(), newsItems);
        setListAdapter(listAdapter);
    }

    /**
     * Subclasses override this to choose which stored news rows appear, in the order the list
     * should show them.
     */
    protected List<Long> getNewsIds() {
        return ModelQueries.getNewsIds();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // id is the news id, because NewsAdapter.getItemId returns it; the detail screen looks the
        // item up by this extra.
        startActivity(new Intent(getActivity(), NewsDetailActivity.class).putExtra("OpenNewsItemById", id));
    }

    /**
     * Title over date. Item ids are the news ids.
     */
    private static final class NewsAdapter extends AbstractAdapter {
        private final List<NewsItem> items;
        private final LayoutInflater inflater;

        NewsAdapter(Context context, List<NewsItem> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their inflated two-line layout; only the texts are set again.
            if (convertView == null) {
                convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            final NewsItem item = items.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.title);
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(AppUtils.formatNewsDate(item.date));
            return convertView;
        }
    }
}
