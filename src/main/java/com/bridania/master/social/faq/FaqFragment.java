/*
 * Reads every FAQ category from the active app database, and for each category its questions. Both
 * are sorted by sortOrder and shown in an expandable list with every category opened. Categories
 * and questions become two parallel lists of string maps, which SimpleExpandableListAdapter binds
 * to the platform's one-line and two-line rows.
 */
package com.bridania.master.social.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.Faq;
import com.bridania.master.model.FaqCategory;
import com.bridania.master.model.ModelQueries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The FAQ categories of the active app, each opened on its questions and their answers; both in
 * their sort order.
 */
public class FaqFragment extends BaseFragment {

    /**
     * Map keys shared by group rows and child rows; the adapter maps them to text1 and text2.
     */
    private static final String KEY_TEXT = "text";
    private static final String KEY_DETAIL = "detail";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Database db = DatabaseProvider.getActiveAppDatabase();

        final List<FaqCategory> categories = ModelQueries.getFaqCategories(db);
        // Ascending sortOrder: orders 5 and 2 give 5 - 2 = 3, so the category with order 2 comes
        // first.
        Collections.sort(categories, new Comparator<FaqCategory>() {
            @Override
            public int compare(FaqCategory lhs, FaqCategory rhs) {
                return lhs.sortOrder - rhs.sortOrder;
            }
        });

        final List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
        // children.get(i) must hold the questions of groups.get(i); both are appended in the same
        // loop pass, so their indexes stay aligned.
        final List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
        for (FaqCategory category : categories) {
            final Map<String, String> group = new HashMap<String, String>();
            group.put(KEY_TEXT, category.name);
            groups.add(group);

            // One query runs per category, on the main thread, while the view is built.
            final List<Faq> faqs = ModelQueries.getFaqsByCategory(db, category.getId());
            Collections.sort(faqs, new Comparator<Faq>() {
                @Override
                public int compare(Faq lhs, Faq rhs) {
                    return lhs.sortOrder - rhs.sortOrder;
                }
            });
            final List<Map<String, String>> questions = new ArrayList<Map<String, String>>();
            for (Faq faq : faqs) {
                final Map<String, String> question = new HashMap<String, String>();
                question.put(KEY_TEXT, faq.question);
                // The answer goes under KEY_DETAIL, so it shows as the second line below the
                // question.
                question.put(KEY_DETAIL, faq.answer);
                questions.add(question);
            }
            children.add(questions);
        }

        final ExpandableListView listView = new ExpandableListView(getActivity());
        listView.setAdapter(new SimpleExpandableListAdapter(getActivity(),
                groups, android.R.layout.simple_expandable_list_item_1, new String[]{KEY_TEXT}, new int[]{android.R.id.text1},
                children, android.R.layout.simple_expandable_list_item_2, new String[]{KEY_TEXT, KEY_DETAIL}, new int[]{android.R.id.text1, android.R.id.text2}));
        // Every category starts expanded; with no categories the list is simply empty.
        for (int i = 0; i < groups.size(); i++) {
            listView.expandGroup(i);
        }
        return listView;
    }
}
