/*
 * Tests FaqActivity in two ways. The first writes FAQ rows straight into the active app database.
 * The second serves a backend package whose Faq list is emptied, so that navigating to FAQ from
 * the start screen ends on a placeholder. The first test checks that groups and their children
 * follow SortOrder rather than insertion order, and that each child shows both question and
 * answer.
 */
package com.bridania.master.social;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bridania.master.AppStart;
import com.bridania.master.R;
import com.bridania.master.api.Backend;
import com.bridania.master.api.BackendServer;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.database.FreshDatabases;
import com.bridania.master.general.NothingHereYetActivity;
import com.bridania.master.social.faq.FaqActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqActivityTest {

    /**
     * Expects arguments in pairs, a column name then its value. Every value is stored as its
     * String.valueOf text before the row is inserted into the given table.
     */
    private static void put(Database db, String table, Object... columnsAndValues) {
        final ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        db.insert(table, values);
    }

    @Test
    public void faqShowsCategoriesWithTheirQuestionsInSortOrder() throws Exception {
        FreshDatabases.start();
        final Database db = DatabaseProvider.getActiveAppDatabase();
        // Tickets has id 1 but SortOrder 2, so Getting there, inserted later with SortOrder 1,
        // must be group 0.
        put(db, "FaqCategory", "FaqCategoryId", 1, "FaqCategoryName", "Tickets", "SortOrder", 2);
        put(db, "FaqCategory", "FaqCategoryId", 2, "FaqCategoryName", "Getting there", "SortOrder", 1);
        // Within Tickets, question 11 has SortOrder 1 and must come before question 10, although
        // it is inserted second.
        put(db, "Faq", "FaqId", 10, "FaqCategoryId", 1, "Question", "Can I re-enter?", "Answer", "Yes, with a wristband.", "SortOrder", 2);
        put(db, "Faq", "FaqId", 11, "FaqCategoryId", 1, "Question", "Are there day tickets?", "Answer", "Friday only.", "SortOrder", 1);
        put(db, "Faq", "FaqId", 12, "FaqCategoryId", 2, "Question", "Is there parking?", "Answer", "Lot B.", "SortOrder", 1);

        final FaqActivity activity = Robolectric.buildActivity(FaqActivity.class).setup().get();
        // The expandable list is the root view of the fragment in content_frame.
        final ExpandableListView list = (ExpandableListView) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();

        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        final View firstGroup = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        assertEquals("Getting there", ((TextView) firstGroup.findViewById(android.R.id.text1)).getText().toString());
        // After sorting, group 1 is Tickets and its child 0 is question 11. The question shows in
        // text1 and the answer in text2.
        final View firstTicketQuestion = list.getExpandableListAdapter().getChildView(1, 0, false, null, list);
        assertEquals("Are there day tickets?", ((TextView) firstTicketQuestion.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Friday only.", ((TextView) firstTicketQuestion.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void withoutQuestionsFaqOpensThePlaceholderUnderItsTitle() throws Exception {
        final Application app = FreshDatabases.start();
        final BackendServer server = Backend.start(app);
        try {
            // Serves the bundled package with its Faq array replaced by an empty one. (?s) lets
            // the pattern span lines, and the lazy .*? stops at the first closing bracket after
            // the Faq key.
            server.putPackage(Backend.APP_ID, "en", Backend.bundledPackage(app).replaceAll("(?s)\"Faq\": \\[.*?\\]", "\"Faq\": []"));

            // Tapping FAQ on the start screen must open NothingHereYetActivity, titled FAQ, with
            // its start drawer locked closed.
            final Activity placeholder = AppStart.tap(AppStart.launch(), "FAQ");

            assertEquals(NothingHereYetActivity.class, placeholder.getClass());
            assertEquals("FAQ", placeholder.getTitle().toString());
            assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) placeholder.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
        } finally {
            server.stop();
        }
    }
}
