/*
 * Shows a form whose definition FormLoader loads in the background by file name and festival id.
 * The load callback either shows the finished view for a form already submitted, or builds the
 * header, terms, submit button and one row per section. Each built field goes into formFields. The
 * submit button, the validation dialog, the JSON payload and onSaveInstanceState all read that
 * shared list, so it must be filled before any of them runs. A successful post records the form id
 * in app preferences. When an OnboardingHelper is present, skip and continue buttons advance
 * onboarding, and the title and screen tracking are left to the host.
 */
package com.bridania.master.form;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.AppResources.IdRes;
import com.bridania.master.AppResources.LayoutIds;
import com.bridania.master.AppResources.StringRes;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.api.MasterApi;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.form.model.Form;
import com.bridania.master.form.model.FormHeader;
import com.bridania.master.form.model.FormSection;
import com.bridania.master.form.model.SubmitButton;
import com.bridania.master.form.model.TermsItem;
import com.bridania.master.form.model.item.FormItem;
import com.bridania.master.form.ui.FormItemLayout;
import com.bridania.master.form.ui.TermsClickListener;
import com.bridania.master.form.ui.TermsHolder;
import com.bridania.master.onboarding.OnboardingHelper;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FormFragment extends BaseFragment {

    /**
     * The file name is stored in the arguments and read back in onViewCreated.
     */
    public static FormFragment newInstance(String fileName) {
        FormFragment fragment = new FormFragment();

        Bundle args = new Bundle();
        args.putString("file_name", fileName);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * One layout per rendered form item, in section then item order.
     */
    private List<FormItemLayout> formFields = new ArrayList<>();

    private ProgressBar progressSpinner;
    private OnboardingHelper onboardingHelper;

    /**
     * Shown when the form was already submitted, or after a successful submission.
     */
    FrameLayout finishedLayout;
    LinearLayout finishedContinueButtonLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.form_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Clears layouts from an earlier view of this fragment instance, so validation and saving
        // cover only the fields now shown.
        formFields.clear();

        final String formName = getArguments().getString("file_name");
        final LinearLayout formItemsLayout = (LinearLayout) view.findViewById(IdRes.form_items);
        final FestTextView headerTitleText = (FestTextView) view.findViewById(IdRes.form_header_title_text);
        final FestTextView headerDescriptionText = (FestTextView) view.findViewById(IdRes.form_header_description_text);
        final ImageView sponsorImage = (ImageView) view.findViewById(IdRes.sponsor_image);
        final FestButton formButton = (FestButton) view.findViewById(IdRes.form_button);

        final LinearLayout skipLayout = (LinearLayout) view.findViewById(IdRes.skip_layout);
        final FestButton skipButton = (FestButton) view.findViewById(IdRes.skip_button);

        final FestButton finishedContinueButton = (FestButton) view.findViewById(IdRes.finished_continue_button);

        final LinearLayout termsItemsLayout = (LinearLayout) view.findViewById(IdRes.terms_and_conditions_items);

        // Click listeners are set only during onboarding, where onboardingHelper was taken in
        // onAttach.
        if (isOnboarding()) {
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    onboardingHelper.goToNextPage();
                }
            });

            finishedContinueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    onboardingHelper.goToNextPage();
                }
            });
        }

        progressSpinner = (ProgressBar) view.findViewById(IdRes.progress_spinner);
        finishedLayout = (FrameLayout) view.findViewById(IdRes.finished_layout);
        finishedContinueButtonLayout = (LinearLayout) view.findViewById(IdRes.finished_continue_button_layout);

        // The spinner stays visible until the load callback hides it.
        showSpinner();
        finishedLayout.setVisibility(View.GONE);

        FormLoader.LoadTask loadTask = new FormLoader.LoadTask(
                getContext(),
                "forms",
                formName,
                AppSettings.getGlobalPreferences().getFestivalId(),
                new FormLoader.LoadTask.LoadCallback() {
                    @Override
                    public final void onFormLoaded(final Form formData) {

                        // The fragment may be detached by the time loading ends. In that case
                        // nothing is touched, and the spinner is left as is.
                        if (getActivity() == null) {
                            return;
                        }

                        hideSpinner();

                        if (formData == null) {
                            Toast.makeText(getContext(), StringRes.form_not_available, Toast.LENGTH_LONG).show();
                        } else {

                            final int formId = formData.formId;

                            // For an already submitted form id, only the finished view is shown
                            // and no fields are built, so formFields stays empty.
                            if (AppSettings.getAppPreferences().isFormSubmitted(formId)) {

                                finishedLayout.setVisibility(View.VISIBLE);

                                if (isOnboarding()) {
                                    finishedContinueButtonLayout.setVisibility(View.VISIBLE);
                                }


                            } else {
                                // The title is set only when standalone. In onboarding or inside a
                                // FestTabActivity tab, the host keeps its own title.
                                if (!isOnboarding() && !(getActivity() instanceof FestTabActivity)) {
                                    setTitle(formData.title);
                                }

                                final FormHeader formHeader = formData.header;
                                final SubmitButton submitButton = formData.submitButton;
                                final List<TermsItem> terms = formData.terms;

                                formButton.setVisibility(View.VISIBLE);

                                if (isOnboarding()) {
                                    skipLayout.setVisibility(View.VISIBLE);
                                    skipButton.setVisibility(View.VISIBLE);
                                }

                                if (formHeader != null) {
                                    headerTitleText.setText(formHeader.title);
                                    headerDescriptionText.setText(formHeader.description);

                                    // The sponsor image is shown only for a non-empty image URL,
                                    // and it is made clickable only when a non-empty click URL
                                    // also exists.
                                    if (formHeader.imageUrl != null && !formHeader.imageUrl.isEmpty()) {
                                        sponsorImage.setVisibility(View.VISIBLE);

                                        ImageLoader.loadImage(getContext(), formHeader.imageUrl, sponsorImage);

                                        if (formHeader.clickUrl != null && !formHeader.clickUrl.isEmpty()) {
                                            sponsorImage.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public final void onClick(View v) {
                                                    AnalyticsTracker.trackEventWithLabel(getContext(),
                                                            getString(StringRes.analytics_category_native_form),
                                                            getString(StringRes.analytics_action_native_form_click),
                                                            getString(StringRes.analytics_label_native_form_sponsor_image));
                                                    AppUtils.openUrl(getContext(), formHeader.clickUrl);
                                                }
                                            });
                                        }
                                    }
                                }

                                if (submitButton != null) {
                                    formButton.setText(submitButton.text);

                                    formButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View v) {
                                            AnalyticsTracker.trackEventWithLabel(getContext(),
                                                    getString(StringRes.analytics_category_native_form),
                                                    getString(StringRes.analytics_action_native_form_submit),
                                                    getString(StringRes.analytics_label_native_form_submit));

                                            // The spinner covers validation and the request. Each
                                            // path below hides it again, except when the fragment
                                            // is detached before a server reply.
                                            showSpinner();

                                            List<FormItemLayout> invalidFields = new ArrayList<>();

                                            // Every field is checked rather than stopping at the
                                            // first failure, so all errors are marked and listed
                                            // together.
                                            for (FormItemLayout formField : formFields) {
                                                if (!formField.isValid()) {
                                                    invalidFields.add(formField);
                                                    formField.showError();
                                                }

                                            }

                                            if (invalidFields.size() == 0) {

                                                // The payload is built only when no field is
                                                // invalid.
                                                JSONObject jsonObject = FormLoader.toJson(formFields);
                                                try {
                                                    // If adding the form id fails, the failure is only
                                                    // printed and the request is still sent.
                                                    jsonObject.put("AppFormId", formData.formId);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                FormLoader.LoadListener loadListener = new FormLoader.LoadListener() {
                                                    @Override
                                                    public final void onSuccess() {
                                                        // Recorded before the detached check, so the
                                                        // submission is remembered even if the fragment is
                                                        // gone, and the next load shows the finished view.
                                                        AppSettings.getAppPreferences().setFormSubmitted(formId);

                                                        if (getActivity() == null) {
                                                            return;
                                                        }

                                                        Toast.makeText(getContext(), StringRes.form_registration_successful, Toast.LENGTH_LONG).show();

                                                        hideSpinner();

                                                        finishedLayout.setVisibility(View.VISIBLE);

                                                        if (isOnboarding()) {
                                                            finishedContinueButtonLayout.setVisibility(View.VISIBLE);
                                                        }
                                                    }

                                                    @Override
                                                    public final void onError(String message) {
                                                        if (getActivity() == null) {
                                                            return;
                                                        }

                                                        // A non-empty server message is shown in preference
                                                        // to the generic failure text.
                                                        if (message != null && !message.isEmpty()) {
                                                            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                                                        } else {
                                                            Toast.makeText(getContext(), StringRes.form_registration_unsuccessful, Toast.LENGTH_LONG).show();
                                                        }

                                                        hideSpinner();
                                                    }
                                                };

                                                // The endpoint is the configured API URL with
                                                // "/api/Newsletter.svc/signupAppForm" appended.
                                                MasterApi.postJsonForMessage(getContext(),
                                                        AppSettings.getGlobalPreferences().getApiUrl() + "/api/Newsletter.svc/signupAppForm",
                                                        jsonObject, new LoadListenerCallback(loadListener));

                                            } else {
                                                // The spinner is hidden before the dialog listing
                                                // the invalid fields appears.
                                                hideSpinner();

                                                showValidationErrors(invalidFields);
                                            }

                                        }
                                    });

                                }

                                if (terms != null && terms.size() > 0) {
                                    // format T & C

                                    for (TermsItem termsItem : terms) {
                                        TermsHolder termsHolder = new TermsHolder(getContext(), termsItem);

                                        // Each terms item is inflated with no parent and appended
                                        // to the terms container in list order.
                                        LinearLayout termsItemsLayout_ = termsItemsLayout;

                                        View termsAndConditionsView = ((LayoutInflater) termsHolder.context
                                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                                                LayoutIds.form_terms_and_conditions_layout, null);

                                        final TextView termsLabelText = (TextView) termsAndConditionsView
                                                .findViewById(IdRes.terms_and_conditions_label);
                                        TextView termsLinkText = (TextView) termsAndConditionsView
                                                .findViewById(IdRes.link_text);

                                        termsLabelText.setText(termsHolder.terms.label);
                                        termsLinkText.setText(termsHolder.terms.linkText);
                                        termsLinkText.setOnClickListener(new TermsClickListener(termsHolder));

                                        termsItemsLayout_.addView(termsAndConditionsView);
                                    }
                                }

                                List<View> fieldLayouts = new ArrayList<>();

                                // Each section becomes one full-width horizontal row with a weight
                                // sum of 100, and the rows are added to the form in section order.
                                for (FormSection section : formData.sections) {
                                    final List<FormItem> items = section.items;

                                    final LinearLayout fieldLayout = new LinearLayout(getContext());
                                    LinearLayout.LayoutParams layoutSpecs = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                    fieldLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    fieldLayout.setWeightSum(100);

                                    fieldLayout.setLayoutParams(layoutSpecs);

                                    // All items of a section share one horizontal row
                                    for (FormItem item : items) {
                                        // The layout class is chosen by the item's type. Its view
                                        // is added to the row, and the layout is kept in
                                        // formFields for validation and saving.
                                        FormItemLayout formItemLayout = item.getType().createLayout(getContext(), item);
                                        formFields.add(formItemLayout);

                                        fieldLayout.addView(formItemLayout.createView());

                                    }

                                    fieldLayouts.add(fieldLayout);
                                }

                                for (View field : fieldLayouts) {
                                    formItemsLayout.addView(field);
                                }

                                // Runs after formFields is filled, because values are restored
                                // into the built layouts by item id. A missing key gives
                                // setValue(null).
                                if (savedInstanceState != null) {
                                    for (FormItemLayout formField : formFields) {
                                        String itemId = formField.getItem().getItemId();
                                        String value = savedInstanceState.getString(itemId);

                                        formField.setValue(value);
                                    }
                                }
                            }
                        }
                    }
                });

        // Runs on the thread-pool executor rather than AsyncTask's default serial one, so the load
        // does not wait behind other queued tasks.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showSpinner() {
        progressSpinner.setVisibility(View.VISIBLE);
    }

    final void hideSpinner() {
        progressSpinner.setVisibility(View.GONE);
    }

    /**
     * Lists the names of the invalid items one per line; for example, items named Email and Phone
     * give "Email\nPhone\n".
     */
    private void showValidationErrors(List<FormItemLayout> invalidItems) {

        StringBuilder errors = new StringBuilder();

        for (FormItemLayout error : invalidItems) {
            errors.append(error.getItem().getName());
            errors.append("\n");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(StringRes.form_invalid_response);
        builder.setMessage(errors.toString());
        builder.show();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        for (FormItemLayout formField : formFields) {
            // Saves each value under its item id, which is the key onViewCreated restores from.
            // When no fields were built, nothing is saved.
            outState.putString(formField.getItem().getItemId(), formField.getValue());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The helper is kept only in onboarding mode. A failure to get it is only printed, which
        // leaves onboardingHelper null.
        if (isOnboarding()) {
            try {
                onboardingHelper = getHelper(OnboardingHelper.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isOnboarding() {
        // Onboarding mode is decided only by whether getHelper finds an OnboardingHelper.
        return getHelper(OnboardingHelper.class) != null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen is tracked only outside onboarding.
        if (!isOnboarding()) {
            AnalyticsTracker.trackScreen(getContext(), getClass());
        }
    }

}
