/*
 * Loads every partner from the active app database in the background, sorts them by sortOrder and
 * shows each as a row with logo, name and optional description. onViewCreated keeps the list and
 * empty views and starts the load under the key "Partners". loadData builds a PartnerResult, and
 * onDataLoaded binds it to an ArrayAdapter and a click handler. Tapping a row opens the partner's
 * url in WebActivity, but only when the url is non-empty.
 */
package com.bridania.master.lineup.partner;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Partner;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.loader.LoadResult;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The festival's partners in their sort order, each with logo, name and description. A partner
 * with a link opens it in the in-app browser.
 */
public class PartnersFragment extends BaseFragment implements LoadResult.LoadListener {

    private ListView listView;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.event_types_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(android.R.id.list);
        emptyView = view.findViewById(android.R.id.empty);
        // Hidden until the load finishes, so the empty message doesn't flash before the data is
        // there; onDataLoaded decides its final state.
        emptyView.setVisibility(View.GONE);

        ModelCore.getInstance().loadAsync("Partners", this);
    }

    @Override
    public LoadResult loadData() {
        final PartnerResult result = new PartnerResult();
        for (long partnerId : ModelQueries.getPartnerIds(DatabaseProvider.getActiveAppDatabase())) {
            // Each partner loads on its own: one that throws is logged and skipped, so the list
            // still shows the rest.
            try {
                result.partners.add((Partner) ModelCore.getInstance().loadModel(Model.ModelType.PARTNERS, partnerId, true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Collections.sort(result.partners, new Comparator<Partner>() {
            @Override
            public int compare(Partner lhs, Partner rhs) {
                // Three-way comparison by sortOrder, ascending, and partners with equal sortOrder
                // keep the order getPartnerIds returned because Collections.sort is stable; e.g.
                // sortOrders 2, 1, 2 come out as 1, 2, 2.
                return lhs.sortOrder < rhs.sortOrder ? -1 : (lhs.sortOrder == rhs.sortOrder ? 0 : 1);
            }
        });
        return result;
    }

    @Override
    public LoadResult refreshData(LoadResult previous) {
        // A refresh reuses the earlier result whenever there is one, so the partners are read from
        // the database only when no result exists yet.
        return previous != null ? previous : loadData();
    }

    @Override
    public void onDataLoaded(LoadResult result) {
        // The load can finish after the fragment has left its activity or before its view exists;
        // in either case there is nothing to bind to.
        if (getActivity() == null || listView == null) {
            return;
        }

        final List<Partner> partners = ((PartnerResult) result).partners;
        listView.setAdapter(new ArrayAdapter<Partner>(getActivity(), R.layout.event_list_item, partners) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled: a new one is inflated only when the list has none to reuse,
                // and every field below is set again each time.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_list_item, parent, false);
                }

                final Partner partner = getItem(position);
                ((TextView) convertView.findViewById(R.id.event_list_item_name)).setText(partner.name);

                final TextView description = (TextView) convertView.findViewById(R.id.event_list_item_stage);
                description.setText(partner.description);
                // The visibility is set both ways because a recycled row may come from a partner
                // whose empty description hid it.
                description.setVisibility(TextUtils.isEmpty(partner.description) ? View.GONE : View.VISIBLE);

                ImageLoader.loadImageWithPlaceholder(getContext(), partner.imageUrl,
                        (ImageView) convertView.findViewById(R.id.event_list_item_image), R.drawable.list_view_default_ic);
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Partner partner = partners.get(position);
                if (!TextUtils.isEmpty(partner.url)) {
                    startActivity(WebActivity.newIntent(getActivity(), partner.url, partner.name));
                }
            }
        });

        emptyView.setVisibility(partners.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public static final class PartnerResult implements LoadResult {
        public final List<Partner> partners = new ArrayList<Partner>();
    }
}
