/*
 * Fetches trivia questions over HTTP on a background thread and reports the outcome on the UI
 * thread. doInBackground runs loadQuestions, which builds the URL from festival settings, parses
 * the response into TriviaQuestion objects and publishes them in the static
 * TriviaQuestions.questions. onPostExecute then passes that same shared field to onSuccess or
 * onFailure.
 */
package com.bridania.master.trivia.questions;

import android.os.AsyncTask;

import com.bridania.master.settings.AppSettings;
import com.bridania.master.trivia.model.TriviaQuestion;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public final class TriviaQuestionsTask extends AsyncTask<Object,Object,Boolean> {
	final TriviaQuestions.LoadCallback callback;

	public TriviaQuestionsTask(TriviaQuestions.LoadCallback loadCallback) {
		callback = loadCallback;
	}

	@Override
	protected final Boolean doInBackground(Object... objects) {
		return loadQuestions();
	}

	@Override
	protected final void onPostExecute(Boolean success) {
		super.onPostExecute(success);

		// On failure the callback still receives the static list, which holds whatever an earlier
		// successful load stored, or null if none has.
		if (success) {
			callback.onSuccess(TriviaQuestions.questions);
		} else {
			callback.onFailure(TriviaQuestions.questions);
		}
	}

	private static Boolean loadQuestions() {
		HttpClient client = new DefaultHttpClient(AppUtils.createHttpParams());
		boolean success;
		try {

			String url = AppSettings.getFestivalSettings().getTriviaApiUrl() + "/api/Game.svc/questions/" + AppSettings.getFestivalSettings().getFestivalId();
			if (AppSettings.getGlobalSettings().isLocalizationEnabled()) {
				url += LocaleUtils.getLocaleQuery();
			}
			HttpResponse response = client.execute(new HttpGet(url));

			if (response.getStatusLine().getStatusCode() == 200) {
				JSONObject triviaJson = new JSONObject(AppUtils.readResponseBody(response));

				List<TriviaQuestion> questions = new ArrayList<TriviaQuestion>();
				JSONArray questionsJsonArray = triviaJson.getJSONArray("Questions");
				// Entries for which fromJson returns null are dropped, so the list can be shorter
				// than the JSON array.
				for (int i = 0; i < questionsJsonArray.length(); i++) {
					TriviaQuestion q = TriviaQuestion.fromJson(questionsJsonArray.getJSONObject(i));
					if (q != null) {
						questions.add(q);
					}
				}

				// The shared list is replaced only after the whole array parses; a non-200 status
				// or any exception leaves the previous list in place.
				TriviaQuestions.questions = questions;
				success = true;
			} else {
				success = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			// Runs in finally, so the client is released on every outcome.
			client.getConnectionManager().shutdown();
		}
		return success;
	}
}
