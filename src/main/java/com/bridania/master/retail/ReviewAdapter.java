/*
 * Builds one row per menu item of a vendor. Each row is a fresh LinearLayout holding the review
 * item layout and, when My Menu is on, a toggle button. A row tap goes to clickListener if one is
 * set at the time of the tap; otherwise it opens ReviewDialogFragment through the given
 * FragmentManager. The toggle reads and writes the item's menu state through MyMenuFragment on
 * every tap.
 */
package com.bridania.master.retail;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.model.MapPinItem;
import com.bridania.master.retail.mymenu.MyMenuFragment;

import java.text.NumberFormat;
import java.util.List;

/**
 * Rows of a vendor's menu: name, price, description and average rating. A tap on a row reports
 * the item to clickListener (to review it); without a listener the review dialog opens directly.
 * With My Menu on, each row also adds the item to or removes it from the user's menu.
 */
public class ReviewAdapter extends BaseAdapter {

    public interface ReviewClickListener {
        void onItemClick(long mapPinItemId);
    }

    /**
     * This field is public and read at tap time, so it can be set or changed after the adapter is
     * attached.
     */
    public ReviewClickListener clickListener;

    private final FragmentActivity activity;
    private final List<MapPinItem> items;
    private final FragmentManager fragmentManager;
    private final boolean myMenuEnabled;

    public ReviewAdapter(FragmentActivity activity, List<MapPinItem> items, FragmentManager fragmentManager, boolean myMenuEnabled) {
        this.activity = activity;
        this.items = items;
        this.fragmentManager = fragmentManager;
        this.myMenuEnabled = myMenuEnabled;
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
        // Row ids are the item ids, so list click callbacks receive the MapPinItem id.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MapPinItem item = items.get(position);

        // convertView is not reused; every call inflates a new row.
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);

        // The date field holds the price, formatted in the device's currency, and stays empty for
        // a price of zero or less. The star count is the rounded average: 3.5 shows 4 and 3.4
        // shows 3.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.vendor_detail_review_item, row, false);
        ((TextView) itemView.findViewById(R.id.reviewed_title)).setText(item.name);
        ((TextView) itemView.findViewById(R.id.reviewed_date)).setText(item.price > 0 ? NumberFormat.getCurrencyInstance().format(item.price) : "");
        ((TextView) itemView.findViewById(R.id.reviewed_text)).setText(item.description != null ? item.description : "");
        ((RatingHolder) itemView.findViewById(R.id.reviewed_stars)).setRating((int) Math.round(item.averageRating));
        row.addView(itemView);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(item.getId());
                } else {
                    // A null tag is passed, so the dialog has no tag to be found by later.
                    ReviewDialogFragment.newInstance(item).show(fragmentManager, null);
                }
            }
        });

        if (myMenuEnabled) {
            final TextView menuButton = new TextView(activity);
            // 12 dp in pixels, for example 24 at a density of 2. The top padding is 0 so the
            // button sits close under the item.
            int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
            menuButton.setPadding(padding, 0, padding, padding);
            menuButton.setTextColor(activity.getResources().getColor(R.color.main_fest_color));
            menuButton.setText(MyMenuFragment.isItemOnMenu(item.getId()) ? R.string.my_menu_remove_btn_txt : R.string.my_menu_add_btn_txt);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is read again at tap time instead of from the label, then flipped,
                    // saved and shown. The label names the next action, which is "remove" once the
                    // item is on the menu.
                    boolean onMenu = !MyMenuFragment.isItemOnMenu(item.getId());
                    MyMenuFragment.setItemOnMenu(item.getId(), onMenu);
                    menuButton.setText(onMenu ? R.string.my_menu_remove_btn_txt : R.string.my_menu_add_btn_txt);
                }
            });
            row.addView(menuButton);
        }
        return row;
    }
}
