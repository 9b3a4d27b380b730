/*
 * Holds the last loaded trivia question list as shared static state, plus the callback contract
 * for loading it.
 */
package com.bridania.master.trivia.questions;

import com.bridania.master.trivia.model.TriviaQuestion;

import java.util.List;

public final class TriviaQuestions {

	public static List<TriviaQuestion> questions;

	public interface LoadCallback {
		void onSuccess(List<TriviaQuestion> questions);
		void onFailure(List<TriviaQuestion> questions);
	}
}
