/*
 * Wraps the published vote's JSON and edits it in place: setSelected marks choices, the two have-
 * checks read them back, and setSiteId and setConfId add keys before toString serialises it all. A
 * missing questions array reads as empty, missing answers as unanswered.
 */
package com.gensee.vote;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A vote as the room publishes it, kept as its JSON:
 * {"id":..,"subject":..,"force":bool,"questions":[{"id":..,"subject":..,"answers":[{"id":..,"text":..,"selected":bool}]}]}.
 * The user's choices are marked in place and the whole group is submitted.
 */
public class VotePlayerGroup {
    private final JSONObject json;

    public VotePlayerGroup(JSONObject json) {
        this.json = json;
    }

    /** A forced vote must have every question answered. */
    public boolean isM_bForce() {
        return json.optBoolean("force");
    }

    public void setSelected(int question, int answer, boolean selected) throws JSONException {
        // Indexes are zero-based; an index past either array makes getJSONObject throw
        // JSONException.
        questions().getJSONObject(question).getJSONArray("answers").getJSONObject(answer).put("selected", selected);
    }

    /**
     * True once any question has a selected answer; an empty question list gives false.
     */
    public boolean haveAnswer() {
        JSONArray questions = questions();
        for (int i = 0; i < questions.length(); i++) {
            if (isAnswered(questions.optJSONObject(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when no question lacks a selected answer, so an empty list gives true; with question A
     * answered and B not, haveAnswer is true and haveAllAnswer false.
     */
    public boolean haveAllAnswer() {
        JSONArray questions = questions();
        for (int i = 0; i < questions.length(); i++) {
            if (!isAnswered(questions.optJSONObject(i))) {
                return false;
            }
        }
        return true;
    }

    public void setSiteId(String siteId) {
        put("siteId", siteId);
    }

    public void setConfId(String confId) {
        put("confId", confId);
    }

    private void put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // Turns the checked JSONException into an unchecked one so the setters need no throws
            // clause.
            throw new IllegalArgumentException(e);
        }
    }

    private JSONArray questions() {
        JSONArray questions = json.optJSONArray("questions");
        return questions != null ? questions : new JSONArray();
    }

    private static boolean isAnswered(JSONObject question) {
        JSONArray answers = question == null ? null : question.optJSONArray("answers");
        for (int i = 0; answers != null && i < answers.length(); i++) {
            JSONObject answer = answers.optJSONObject(i);
            if (answer != null && answer.optBoolean("selected")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
