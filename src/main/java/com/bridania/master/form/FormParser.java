/*
 * Turns the form JSON text into a Form: the top-level id and title, then each section's items.
 * Header, submit-button and terms entries are taken out of the sections and stored on the Form
 * itself. Every other Type is resolved through FormItemType into a FormItem. The Form lives in an
 * instance field that parseSections writes into while parse runs, so one parser instance builds a
 * single Form.
 */
package com.bridania.master.form;

import com.bridania.master.form.model.Form;
import com.bridania.master.form.model.FormHeader;
import com.bridania.master.form.model.SubmitButton;
import com.bridania.master.form.model.FormSection;
import com.bridania.master.form.model.TermsItem;
import com.bridania.master.form.model.item.FormItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FormParser {

    /**
     * Shared with parseSections, which sets the header, submit button and terms on it directly.
     */
    private Form form = new Form();

    public final Form parse(String jsonData) {
        try {
            JSONObject fullJson = new JSONObject(jsonData);
            int formId = fullJson.getInt("AppFormId");
            String title = fullJson.getString("ViewTitle");
            JSONArray sectionsJson = fullJson.getJSONArray("Sections");
            List<FormSection> sections = parseSections(sectionsJson);

            form.formId = formId;
            form.title = title;
            form.sections = sections;
        } catch (Exception e) {
            // Malformed JSON or a missing AppFormId, ViewTitle or Sections yields null; errors
            // inside parseSections are caught there and do not null the form.
            e.printStackTrace();
            form = null;
        }

        return form;
    }

    private List<FormSection> parseSections(JSONArray sectionsJson) {
        List<FormSection> sections = new ArrayList<>();
        // A single list collects the terms from all sections, in order.
        List<TermsItem> terms = new ArrayList<>();

        try {
            for (int i = 0; i < sectionsJson.length(); i++) {
                JSONObject sectionJson = sectionsJson.getJSONObject(i);

                String sectionId = sectionJson.getString("SectionId");
                List<FormItem> itemsList = new ArrayList<>();
                JSONArray items = sectionJson.getJSONArray("Items");

                // Set only by an input item, so a section that holds only headers, buttons or
                // terms produces no FormSection.
                boolean needsToAddSection = false;
                for (int j = 0; j < items.length(); j++) {
                    JSONObject itemJson = items.getJSONObject(j);
                    String type = itemJson.getString("Type");

                    switch(type) {
                        // When there are several header items, the last one parsed replaces the
                        // earlier ones; the same applies to the submit button.
                        case "BigHeader":
                        case "SmallHeader":
                            FormHeader header = JsonMapper.fromJson(itemJson.toString(), FormHeader.class);
                            form.header = header;
                            break;
                        case "SubmitButton":
                            SubmitButton submitButton = JsonMapper.fromJson(itemJson.toString(), SubmitButton.class);
                            form.submitButton = submitButton;
                            break;
                        case "TermsAndConditions":
                            TermsItem termsItem = JsonMapper.fromJson(itemJson.toString(), TermsItem.class);
                            terms.add(termsItem);
                            break;
                        default:
                            // valueOf throws IllegalArgumentException for an unknown Type. The
                            // outer catch then stops parsing, dropping the current section and
                            // every later one, and the sections collected so far are returned.
                            FormItemType itemType = FormItemType.valueOf(type);
                            FormItem formItem = itemType.deserializeJson(itemJson.toString());
                            itemsList.add(formItem);
                            needsToAddSection = true;
                    }
                }

                // Reassigned to the same list for each section, so the form ends up holding all
                // the terms gathered.
                form.terms = terms;

                if (needsToAddSection) {
                    FormSection section = new FormSection();
                    section.sectionId = sectionId;
                    // The cast holds because itemsList was created as an ArrayList above.
                    section.items = (ArrayList<FormItem>) itemsList;
                    sections.add(section);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sections;
    }
}
