/*
 * Wraps another adapter and inserts header rows chosen by section rules. rebuildRows flattens the
 * inner items into a row list, asking each rule whether to put its header before each item, and
 * every position query resolves against that list. An observer on the inner adapter rebuilds the
 * rows on each change and forwards the notice.
 */
package com.bridania.master.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SectionedAdapter<E> extends AbstractAdapter {

    public interface SectionRule<E> {

        /**
         * Returning true puts this rule's header before currentItem; previousItem is null for the
         * first item.
         */
        boolean isSameSection(E previousItem, E currentItem);

        View bindView(E item, View recycleView);
    }

    /**
     * Item rows carry the inner adapter position; header rows carry their rule key in position and
     * no item.
     */
    private static final class Row<E> {

        public final boolean isItem;
        public final E item;
        public final int position;

        public Row(int index) {
            this(false, null, index);
        }

        public Row(boolean isItem, E item, int position) {
            this.isItem = isItem;
            this.item = item;
            this.position = position;
        }
    }

    private final List<SectionRule<E>> sections;
    /**
     * Rule keys 1..n double as the header view types.
     */
    private final Map<Integer, SectionRule<E>> ruleMap;
    private final List<Row<E>> rows;
    private final AbstractAdapter inner;

    public SectionedAdapter(AbstractAdapter inner, List<SectionRule<E>> sections) {
        this.inner = inner;
        this.rows = new ArrayList<>();
        this.sections = sections;

        // Rules are keyed from 1 so that view type 0 stays reserved for items
        this.ruleMap = new HashMap<>();
        for (int i = 0; i < sections.size(); ++i) {
            ruleMap.put(i + 1, sections.get(i));
        }

        // Rows are rebuilt before this adapter notifies its own observers, so those observers see
        // the new rows and count.
        inner.registerDataSetObserver(new DataSetObserver() {

            @Override
            public final void onChanged() {
                super.onChanged();

                rebuildRows();
                notifyDataSetChanged();
            }

            @Override
            public final void onInvalidated() {
                super.onInvalidated();

                rebuildRows();
                notifyDataSetInvalidated();
            }
        });

        rebuildRows();
    }

    /**
     * Several rules may match one item, giving consecutive headers in key order: rules 1 and 2
     * both matching the first item give header1, header2, item0. Each header is followed by an
     * item row.
     */
    private void rebuildRows() {
        rows.clear();

        E previousItem = null;
        for (int i = 0; i < inner.getCount(); ++i) {
            E currentItem = (E) inner.getItem(i);
            for (int j = 1; j <= ruleMap.size(); j++) {

                // A header row is inserted before the item whenever a rule matches
                if (ruleMap.get(j).isSameSection(previousItem, currentItem)) {
                    rows.add(new Row<>(j));
                }
            }
            rows.add(new Row<>(true, currentItem, i));
            previousItem = currentItem;
        }
    }

    @Override
    public final int getCount() {
        return rows.size();
    }

    @Override
    public final Object getItem(int position) {
        Row<E> row = rows.get(position);
        return row.isItem ? inner.getItem(row.position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // Headers and out-of-range positions yield -1.
        return rows.size() > position && rows.get(position).isItem
                                                        ? inner.getItemId(rows.get(position).position) : -1;
    }

    @Override
    public final int getViewTypeCount() {
        // Types 0..n: one for items plus one per rule key.
        return sections.size() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        Row<E> row = rows.get(position);
        return row.isItem ? 0 : row.position;
    }

    @Override
    public final boolean isEnabled(int position) {
        return true;
    }

    @Override
    public final View getView(int position, View recycleView, ViewGroup parent) {
        Row<E> row = rows.get(position);
        View view;
        if (row.isItem) {
            view = inner.getView(row.position, recycleView, parent);
        } else {
            // The rule key is saved before the scan moves position; in header1, header2, item0 a
            // call at 0 visits 1 then 2 and binds item0 with rule 1.
            int positionTemp = row.position;
            Row<E> currentRow;
            // A header is bound with the first item that follows it
            do { currentRow = rows.get(++position); } while (!currentRow.isItem);
            SectionRule<E> sectionRule = ruleMap.get(positionTemp);
            view = sectionRule.bindView(currentRow.item, recycleView);
        }
        return view;
    }
}
