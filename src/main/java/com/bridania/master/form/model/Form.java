package com.bridania.master.form.model;

import java.util.List;

/**
 * A parsed form: its id and title, the header, the input sections, the terms and the submit
 * button. FormParser fills it.
 */
public final class Form {
    public int formId;
    public String title;
    public FormHeader header;
    public List<FormSection> sections;
    public List<TermsItem> terms;
    public SubmitButton submitButton;
}
