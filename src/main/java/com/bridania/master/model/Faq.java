/*
 * Reads rows of the Faq table into Faq objects, each a question and answer with its category id
 * and a sort position. FaqTable registers five columns and fromCursor copies every one into a
 * field. The private constructor leaves fromCursor as the only way to build an instance.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * One question and its answer, in a FaqCategory.
 */
public final class Faq extends Model {

    public static final FaqTable SCHEMA = new FaqTable();
    /**
     * Both names refer to one FaqTable, whose fromCursor is declared to return Faq, so callers
     * need no cast.
     */
    public static final FaqTable TABLE = SCHEMA;

    private long faqId;
    public long faqCategoryId;
    public String question;
    public String answer;
    public int sortOrder;

    private Faq() {
    }

    @Override
    public long getId() {
        return faqId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FAQ;
    }

    public static final class FaqTable extends ModelTable {

        private FaqTable() {
            addColumn("FaqId", new IntegerColumn("FaqId"));
            addColumn("FaqCategoryId", new IntegerColumn("FaqCategoryId"));
            addColumn("Question", new StringColumn("Question"));
            addColumn("Answer", new StringColumn("Answer"));
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FAQ;
        }

        @Override
        public String getTableName() {
            return "Faq";
        }

        @Override
        public String getPrimaryKey() {
            return "FaqId";
        }

        @Override
        public Faq fromCursor(Cursor c) {
            Faq o = new Faq();
            o.faqId = getLong(c, "FaqId");
            // faqCategoryId uses the same column name, FaqCategoryId, that the FaqCategory table
            // names as its primary key.
            o.faqCategoryId = getLong(c, "FaqCategoryId");
            o.question = getString(c, "Question");
            o.answer = getString(c, "Answer");
            o.sortOrder = getInt(c, "SortOrder");
            return o;
        }
    }
}
