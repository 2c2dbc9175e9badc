/*
 * Stand-in for the maker's native VOD media engine (and its video and document renderers): it plays
 * a recording's description on the main looper's clock. The description is JSON: duration (ms),
 * pages [{time, title, text}], chats [{time, sender, text}], qas [{time, asker, question, answer,
 * answerer}] and chapters [{time, title}]. It "renders" by writing the position into the video view
 * and the current page into the document view.
 */
package com.gensee.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.gensee.fastsdk.entity.VodRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VodEngine {
    private static final long TICK = 500;
    private static final long BUFFERING = 300;

    public interface Listener {
        void onCaching(boolean isCaching);

        /** Playback starts (after the first buffering). */
        void onStart();

        void onPosition(long position, long duration);

        void onPage(int index, int count);

        /** The chat records playback has reached, oldest first; sent when they change. */
        void onChat(List<VodRecord> reached);

        void onQa(List<VodRecord> reached);

        /** Playback reached the end and stays paused there. */
        void onEnd();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long duration;
    private final JSONArray pages;
    private final List<VodRecord> chats, qas, chapters;
    private Listener listener;
    private TextView videoView, docView;
    private long position, lastTick;
    private int page = -1, chatCount = -1, qaCount = -1;
    private boolean started, paused, stopped;

    public VodEngine(JSONObject description) throws JSONException {
        duration = description.getLong("duration");
        pages = description.optJSONArray("pages") == null ? new JSONArray() : description.getJSONArray("pages");
        chats = records(description.optJSONArray("chats"), "sender", "text", null, null);
        qas = records(description.optJSONArray("qas"), "asker", "question", "answer", "answerer");
        chapters = records(description.optJSONArray("chapters"), null, "title", null, null);
    }

    private static List<VodRecord> records(JSONArray array, String name, String text, String answer, String answerer) throws JSONException {
        List<VodRecord> list = new ArrayList<>();
        for (int i = 0; null != array && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            list.add(new VodRecord(item.getLong("time"), item.optString(name, ""), item.optString(text, ""),
                    item.optString(answer, ""), item.optString(answerer, "")));
        }
        return list;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setVideoView(TextView videoView) {
        this.videoView = videoView;
    }

    public void setDocView(TextView docView) {
        this.docView = docView;
    }

    public long getPosition() {
        return position;
    }

    public List<VodRecord> getChapters() {
        return chapters;
    }

    /** Starts playing from {@code from} ms, paused if asked, after a short buffering. */
    public void play(long from, boolean startPaused) {
        position = Math.max(0, Math.min(from, duration));
        paused = startPaused;
        buffer();
    }

    public void pause() {
        advance();
        paused = true;
        render();
    }

    public void resume() {
        if (position >= duration) {
            position = 0;
            // The tick stopped at the end.
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, TICK);
        }
        paused = false;
        lastTick = SystemClock.uptimeMillis();
        render();
    }

    public void seek(long to) {
        position = Math.max(0, Math.min(to, duration));
        buffer();
    }

    public boolean isPaused() {
        return paused;
    }

    /** Started, not paused, not at the end and not stopped. */
    public boolean isPlaying() {
        return started && !paused && !stopped && position < duration;
    }

    public void stop() {
        stopped = true;
        handler.removeCallbacksAndMessages(null);
    }

    private void buffer() {
        handler.removeCallbacksAndMessages(null);
        listener.onCaching(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onCaching(false);
                if (!started) {
                    started = true;
                    listener.onStart();
                }
                lastTick = SystemClock.uptimeMillis();
                render();
                handler.postDelayed(tick, TICK);
            }
        }, BUFFERING);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            advance();
            boolean end = position >= duration;
            paused |= end;
            render();
            if (end) {
                listener.onEnd();
            } else {
                handler.postDelayed(this, TICK);
            }
        }
    };

    private void advance() {
        long now = SystemClock.uptimeMillis();
        if (started && !paused && !stopped) {
            position = Math.min(duration, position + now - lastTick);
        }
        lastTick = now;
    }

    private void render() {
        if (null != videoView) {
            videoView.setText(String.format(Locale.US, "%s %02d:%02d", paused ? "||" : ">", position / 60000, position / 1000 % 60));
        }
        int current = -1;
        for (int i = 0; i < pages.length(); i++) {
            if (pages.optJSONObject(i).optLong("time") <= position) {
                current = i;
            }
        }
        if (current != page) {
            page = current;
            if (null != docView) {
                JSONObject shown = pages.optJSONObject(Math.max(current, 0));
                docView.setText(null == shown ? "" : shown.optString("title") + "\n\n" + shown.optString("text"));
            }
            listener.onPage(current, pages.length());
        }
        List<VodRecord> reached = reached(chats);
        if (reached.size() != chatCount) {
            chatCount = reached.size();
            listener.onChat(reached);
        }
        reached = reached(qas);
        if (reached.size() != qaCount) {
            qaCount = reached.size();
            listener.onQa(reached);
        }
        listener.onPosition(position, duration);
    }

    private List<VodRecord> reached(List<VodRecord> records) {
        List<VodRecord> list = new ArrayList<>();
        for (VodRecord r : records) {
            if (r.time <= position) {
                list.add(r);
            }
        }
        return list;
    }
}
