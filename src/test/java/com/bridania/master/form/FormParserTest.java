/*
 * Feeds one fixed form text to FormParser and checks how it splits the result. The header, the
 * submit button and every terms item are lifted into fields of their own, and only sections that
 * still hold inputs are kept. An unknown item type stops the parse at that item. Text lacking the
 * form keys, or not JSON at all, gives null.
 */
package com.bridania.master.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bridania.master.form.model.Form;
import com.bridania.master.form.model.item.NumericItem;
import com.bridania.master.form.model.item.SingleLineTextItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormParserTest {

    /**
     * Section a holds only a header and terms, b holds the two inputs, and c holds terms and the
     * button, so b alone should be left as a section.
     */
    private static final String FORM = "{\"AppFormId\": 3, \"ViewTitle\": \"Survey\", \"Sections\": ["
            + "{\"SectionId\": \"a\", \"Items\": [{\"Type\": \"SmallHeader\", \"Title\": \"Tell us\"},"
            + " {\"Type\": \"TermsAndConditions\", \"LabelText\": \"See\", \"LinkText\": \"privacy\", \"Url\": \"http://links.example/privacy\"}]},"
            + "{\"SectionId\": \"b\", \"Items\": [{\"ItemId\": \"City\", \"Type\": \"SingleLineText\", \"Name\": \"City\", \"LabelText\": \"City\"},"
            + " {\"ItemId\": \"Visits\", \"Type\": \"SingleLineNumeric\", \"Name\": \"Visits\", \"Width\": 40, \"Minimum\": 1, \"Maximum\": 9}]},"
            + "{\"SectionId\": \"c\", \"Items\": [{\"Type\": \"TermsAndConditions\", \"LabelText\": \"And\", \"LinkText\": \"terms\", \"Url\": \"http://links.example/terms\"},"
            + " {\"Type\": \"SubmitButton\", \"Text\": \"Send\"}]}]}";

    @Test
    public void inputSectionsAreKeptAndHeaderTermsAndButtonAreTakenOut() {
        final Form form = new FormParser().parse(FORM);

        assertEquals(3, form.formId);
        assertEquals("Survey", form.title);
        assertEquals("Tell us", form.header.title);
        assertEquals("Send", form.submitButton.text);
        // Terms from both sections; the sections without inputs are dropped.
        assertEquals(2, form.terms.size());
        // Terms keep document order: section a's privacy link is index 0 and section c's terms
        // link is index 1.
        assertEquals("http://links.example/terms", form.terms.get(1).url);
        assertEquals(1, form.sections.size());
        assertEquals(FormItemType.SingleLineNumeric, form.sections.get(0).items.get(1).getType());

        final SingleLineTextItem city = (SingleLineTextItem) form.sections.get(0).items.get(0);
        // City gives neither lines nor Width, so 1 and 100 are the parser's defaults, while Visits
        // sets Width 40 itself.
        assertEquals(1, city.lines);
        assertEquals(100, city.getWidth());
        assertEquals(9, ((NumericItem) form.sections.get(0).items.get(1)).maximum);
        assertEquals(40, form.sections.get(0).items.get(1).getWidth());
    }

    @Test
    public void anUnknownItemTypeEndsTheSectionsThere() {
        // The "Slider" type in section b stops the parse there; City, read before it, is dropped,
        // and only section a's terms were collected, leaving 0 sections and 1 term.
        final Form form = new FormParser().parse(FORM.replace("\"SingleLineNumeric\"", "\"Slider\""));

        assertEquals(0, form.sections.size());
        assertEquals(1, form.terms.size());
    }

    @Test
    public void textWithoutTheFormKeysGivesNoForm() {
        // The first text lacks AppFormId and Sections, and the second is not JSON; both give null
        // instead of throwing.
        assertNull(new FormParser().parse("{\"ViewTitle\": \"Survey\"}"));
        assertNull(new FormParser().parse("not json"));
    }
}
