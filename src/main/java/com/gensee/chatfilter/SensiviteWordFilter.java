/*
 * Downloads the word list through AbsHttpAction and swaps it in whole once the reply is parsed.
 * filter reads the volatile list once per call, so a call sees either the old list or the full new
 * one, never a half-built one. release puts back the empty list, after which text passes unchanged
 * again.
 */
package com.gensee.chatfilter;

import com.gensee.net.AbsHttpAction;
import com.gensee.net.StringRes;
import com.gensee.utils.GenseeLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Masks the site's sensitive words with '*'. init downloads the list (one word a line); until it
 * has arrived, text passes unchanged.
 */
public class SensiviteWordFilter extends AbsHttpAction {
    private static final String TAG = "SensiviteWordFilter";
    /**
     * Written on the thread that delivers the HTTP reply and read by filter callers. The list is
     * replaced, never changed in place, which is why volatile is enough here.
     */
    private volatile List<String> words = Collections.emptyList();

    public SensiviteWordFilter() {
        super(null);
    }

    public void init(String wordListUrl) {
        doGetRequest(wordListUrl, new StringRes() {
            @Override
            public void onRes(String res) {
                List<String> list = new ArrayList<>();
                // Trimming also drops the "\r" of CRLF lines, and blank lines are skipped, so a
                // trailing newline adds no empty word.
                for (String word : res.split("\n")) {
                    if (word.trim().length() > 0) {
                        list.add(word.trim());
                    }
                }
                // The list is built locally first and assigned in one step, so readers never see
                // it partly filled.
                words = list;
            }

            @Override
            public void onConnectError(int errorType, String err) {
                // On failure the list stays as it was, which is the empty list before the first
                // load.
                GenseeLog.w(TAG, "word list not loaded " + errorType + " " + err);
            }
        });
    }

    public String filter(String src) {
        if (src == null) {
            return null;
        }
        String text = src;
        for (String word : words) {
            StringBuilder mask = new StringBuilder();
            for (int i = 0; i < word.length(); i++) {
                mask.append('*');
            }
            // This is a literal replace, not a regex, done in list order; for example "bad" in
            // "badly" gives "***ly".
            text = text.replace(word, mask);
        }
        return text;
    }

    public void release() {
        words = Collections.emptyList();
    }
}
