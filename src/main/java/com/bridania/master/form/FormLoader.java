/*
 * Loads a form definition asset in the background and writes the answers held by a form's layouts
 * to JSON. LoadTask builds an AssetInfo request from its constructor arguments and the device
 * language. It fetches the asset text on a worker thread and parses it with a new FormParser. It
 * then hands the Form to its callback on the main thread, or null when the asset is missing or
 * cannot be parsed. toJson works on its own, reading each layout's current value.
 */
package com.bridania.master.form;

import android.content.Context;
import android.os.AsyncTask;

import com.bridania.master.assets.AssetInfo;
import com.bridania.master.assets.AssetLoader;
import com.bridania.master.form.model.Form;
import com.bridania.master.form.model.item.FormItem;
import com.bridania.master.form.ui.FormItemLayout;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.LocaleUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class FormLoader {

    /**
     * Outcome of a form operation; LoadListenerCallback forwards server message results to it.
     */
    interface LoadListener {
        void onSuccess();
        void onError(String message);
    }

    static final class LoadTask extends AsyncTask {

        interface LoadCallback {
            void onFormLoaded(Form form);
        }

        Context context;

        String formName;
        String category;
        String title;
        int appId;

        /**
         * Built once in the constructor; doInBackground only reads it.
         */
        AssetInfo request;

        LoadCallback callback;

        LoadTask(Context context, String formName, String title, int appId, LoadCallback callback) {
            request = new AssetInfo();
            this.context = context;
            this.formName = formName;
            this.category = "forms";

            request.festivalId = appId;
            request.fileName = title;
            request.assetRoot = this.formName;
            request.subFolder = this.category;

            // An unsupported system language falls back to the eng version of the form.
            if (AppUtils.isLanguageSupported()) {
                request.category = LocaleUtils.getSystemLanguage().isoCode;
            } else {
                request.category = "eng";
            }

            this.title = title;
            this.appId = appId;
            this.callback = callback;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Runs off the main thread; when no asset data comes back, the callback receives null.
            String data = AssetLoader.fetchAsset(context, request);

            if (data != null) {
                // Each load gets a fresh parser, because FormParser keeps the Form it builds in an
                // instance field.
                FormParser parser = new FormParser();
                Form form = parser.parse(data);
                return form;
            }

            return null;
        }

        @Override
        protected final void onPostExecute(Object o) {
            // Runs on the main thread; o is null when fetching or parsing failed, so callbacks
            // must handle a null form.
            Form form = (Form) o;
            callback.onFormLoaded(form);
        }
    }

    static JSONObject toJson(List<FormItemLayout> layouts) {
        // Keyed by item id, so of two layouts with the same id only the later value is kept;
        // HashMap gives the keys no fixed order.
        Map<String, String> answers = new HashMap<>();

        for (FormItemLayout layout : layouts) {
            FormItem item = layout.getItem();
            String itemId = item.getItemId();
            answers.put(itemId, layout.getValue());
        }

        JSONObject object = new JSONObject();

        try {
            // Set question answers
            for (Map.Entry<String, String> entry : answers.entrySet()) {
                object.put(entry.getKey(), entry.getValue());
            }

            // Set user identifiers
            object.put("Uuid", AppSettings.getInstance().getUuid());
            // Written after the answers, so an answer whose item id is AppId is replaced by this
            // value, and the same holds for Uuid just above.
            object.put("AppId", AppSettings.getInstance().getAppId());
        } catch (Exception e) {
            // A failure is only logged; the object is returned with whatever was put into it
            // before the exception.
            e.printStackTrace();
        }

        return object;
    }
}
