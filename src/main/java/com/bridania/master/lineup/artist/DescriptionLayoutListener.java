package com.bridania.master.lineup.artist;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.bridania.master.view.FestButton;

/**
 * Cuts the artist description to five lines once it is laid out, and shows the read-more button
 * only when it was cut.
 */
final class DescriptionLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TourPerformerDetailFragment fragment;
    private final TextView descriptionView;
    private final String description;
    private final FestButton readMoreButton;

    DescriptionLayoutListener(TourPerformerDetailFragment fragment, TextView descriptionView, String description, FestButton readMoreButton) {
        this.fragment = fragment;
        this.descriptionView = descriptionView;
        this.description = description;
        this.readMoreButton = readMoreButton;
    }

    @Override
    public final void onGlobalLayout() {
        descriptionView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (descriptionView.getLineCount() > 5) {
            int lineEndIndex = descriptionView.getLayout().getLineEnd(4);
            // The HTML is parsed again so the links stay in the cut text.
            SpannableStringBuilder cut = new SpannableStringBuilder(Html.fromHtml(description.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)", "")).subSequence(0, Math.max(0, lineEndIndex - 3)));
            cut.append("...");
            descriptionView.setText(cut);
            readMoreButton.setVisibility(View.VISIBLE);
        } else {
            readMoreButton.setVisibility(View.GONE);
        }
    }
}
