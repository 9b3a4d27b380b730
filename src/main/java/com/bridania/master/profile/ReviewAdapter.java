/*
 * Shows the TimedItem list of a ReviewData as list rows, one review per row. TimedItem fields are
 * reused for review content: the title stays the title, the subtitle is the body, the start time
 * is the date and hours-before is the star rating. Row ids come from the item ids. Each row gets a
 * fresh holder and one of two grey backgrounds, alternating by position.
 */
package com.bridania.master.profile;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.model.TimedItem;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.AppUtils;

public class ReviewAdapter extends BaseAdapter {

	private static final String TAG = ReviewAdapter.class.getSimpleName();

	/**
	 * Holds the caller's object, not a copy, so the count and the rows read the live reviews list,
	 * which must be non-null.
	 */
	private ReviewData data;

	@Override
	public Object getItem(int position) {
		return getReview(position);
	}

	public ReviewAdapter(ReviewData reviewData) {
		data = reviewData;
	}

	@Override
	public int getCount() {

		return data.reviews.size();
	}

	private TimedItem getReview(int position) {
		return data.reviews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getReview(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			final LayoutInflater inflater = LayoutInflater
					.from(parent.getContext());
			// The row is inflated without a parent, so the layout parameters on the row's root are
			// not taken from the list.
			convertView = inflater.inflate(AppResources.LayoutIds.vendor_detail_review_item, null);
		}

		if (data == null && data.reviews.size() == 0)
			return null;

		TimedItem review = getReview(position);

		ReviewHolder holder;
		// A new holder is made on every call, even for a recycled row, so the view lookups run
		// each time.
		holder = new ReviewHolder(convertView);

		convertView.setTag(holder);

		// A title that, once trimmed, equals "null" in any letter case hides the title view, and
		// any other title is shown trimmed.
		if (review.getTitle().trim().equalsIgnoreCase("null") || 
				review.getTitle().trim() == null) {
			holder.title.setVisibility(View.GONE);
		} else {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(review.getTitle().trim());
		}
		
		String reviewString = review.getSubtitle().trim();
		holder.text.setText(reviewString);

		holder.date.setText(AppUtils.formatReviewDate(review.getStartTime()));

		// The star rating comes from getHoursBefore.
		holder.stars.setRating(review.getHoursBefore());

		// Even positions get the lighter grey and odd positions the darker, so row 0 is #ECECEC
		// and row 1 is #DCDCDC.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(Color.parseColor("#ECECEC"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#DCDCDC"));
		}

		return convertView;
	}

	private final class ReviewHolder {
		public TextView title;
		public TextView date;
		public TextView text;
		public RatingHolder stars;

		public ReviewHolder(View convertView) {
			title = (TextView) convertView
					.findViewById(AppResources.IdRes.reviewed_title);
			date = (TextView) convertView
					.findViewById(AppResources.IdRes.reviewed_date);
			text = (TextView) convertView
					.findViewById(AppResources.IdRes.reviewed_text);
			stars = (RatingHolder) convertView
					.findViewById(AppResources.IdRes.reviewed_stars);
		}
	}
}
