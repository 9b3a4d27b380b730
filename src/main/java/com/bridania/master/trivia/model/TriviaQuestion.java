package com.bridania.master.trivia.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One trivia question, read from an entry of the game service's "Questions" array:
 * {"QuestionId": 7, "Question": "...", "Answers": ["...", "..."], "CorrectAnswer": 1}, where
 * CorrectAnswer is the index of the right answer.
 */
public final class TriviaQuestion {

    public long id;
    public String question;
    public List<String> answers = new ArrayList<String>();
    public int correctAnswer;

    public boolean isCorrect(int answer) {
        return answer == correctAnswer;
    }

    /**
     * Null for an entry without question text, with fewer than two answers, or whose correct
     * answer is not one of them.
     */
    public static TriviaQuestion fromJson(JSONObject json) {
        final TriviaQuestion q = new TriviaQuestion();
        q.id = json.optLong("QuestionId");
        q.question = json.optString("Question", null);
        q.correctAnswer = json.optInt("CorrectAnswer", -1);

        final JSONArray answers = json.optJSONArray("Answers");
        if (answers != null) {
            for (int i = 0; i < answers.length(); i++) {
                q.answers.add(answers.optString(i));
            }
        }

        if (q.question == null || q.question.isEmpty() || q.answers.size() < 2
                || q.correctAnswer < 0 || q.correctAnswer >= q.answers.size()) {
            return null;
        }
        return q;
    }
}
