/*
 * Stand-in for the native live engine's conference side and the live room it talks to. The
 * engine face (player.NativePlayer) joins, leaves and sends through it; everything the room
 * reports reaches each joined player's listener on the room's own thread, as the native engine's
 * callbacks arrive off the main thread. A run or test plays the other side of the room through the
 * same class (publish, its video, others' chat, nodes going down, or any listener call with toAll) and
 * reads what this user sent with getSent().
 */
package com.gensee.stub;

import android.graphics.Bitmap;

import com.gensee.entity.ChatMsg;
import com.gensee.player.NativePlayer;
import com.gensee.player.NativePlayer.OnNativeListener;
import com.gensee.routine.UserInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class LiveRoom {
    /** What a listener hears when it joins a node that cannot be reached. */
    public static final int JOIN_UNREACHABLE = 9;
    public static final int JOIN_OK = 6;

    private static final Map<String, LiveRoom> rooms = new ConcurrentHashMap<>();

    private final List<String> idcs;
    private final Set<String> downIdcs = ConcurrentHashMap.newKeySet();
    private final List<Member> members = new CopyOnWriteArrayList<>();
    private final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
    private final ExecutorService thread = Executors.newSingleThreadExecutor();
    private final AtomicInteger msgIds = new AtomicInteger();
    private volatile boolean publishing;
    private volatile Bitmap video;
    private volatile String[] cdnList = new String[0];

    private static class Member {
        final NativePlayer owner;
        final UserInfo user;
        final OnNativeListener listener;

        Member(NativePlayer owner, UserInfo user, OnNativeListener listener) {
            this.owner = owner;
            this.user = user;
            this.listener = listener;
        }
    }

    private LiveRoom(List<String> idcs) {
        this.idcs = idcs;
    }

    /** Opens (or reopens, empty) the room of a webcast with its nodes. */
    public static LiveRoom open(String confId, List<String> idcs) {
        LiveRoom room = new LiveRoom(idcs);
        LiveRoom old = rooms.put(confId, room);
        if (old != null) {
            old.thread.shutdown();
        }
        return room;
    }

    public static LiveRoom get(String confId) {
        return confId == null ? null : rooms.get(confId);
    }

    // ---- the engine's side ----

    /** "auto" (or nothing) picks the first node that is up. */
    public String pickIdc(String wanted) {
        if (wanted != null && !wanted.isEmpty() && !"auto".equals(wanted)) {
            return wanted;
        }
        for (String idc : idcs) {
            if (!downIdcs.contains(idc)) {
                return idc;
            }
        }
        return idcs.isEmpty() ? "" : idcs.get(0);
    }

    public String[] getCdnList() {
        return cdnList;
    }

    /** Joins at a node: onJoin(6) and the room's state follow, or onJoin(9) when the node is down. */
    public void join(final NativePlayer owner, final UserInfo self, final OnNativeListener listener, final String idc) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!idcs.contains(idc) || downIdcs.contains(idc)) {
                    listener.onJoin(JOIN_UNREACHABLE);
                    return;
                }
                members.add(new Member(owner, self, listener));
                listener.onJoin(JOIN_OK);
                for (UserInfo user : users()) {
                    listener.onUserJoin(user);
                }
                listener.onRosterTotal(users().size());
                if (publishing) {
                    listener.onPublish(true);
                }
                if (null != video) {
                    owner.onRoomVideo(video);
                }
            }
        });
    }

    /** Leaves; onLeave(reason) is raised when notify is true, then done runs on the room's thread. */
    public void leave(final NativePlayer owner, final boolean notify, final Runnable done) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Member m : members) {
                    if (m.owner == owner) {
                        members.remove(m);
                        if (notify) {
                            m.listener.onLeave(0);
                        }
                    }
                }
                if (done != null) {
                    done.run();
                }
            }
        });
    }

    /** Records what this user sent: a JSON object of the given type and key/value pairs. */
    public void send(long userId, String type, Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type).put("userId", userId);
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        sent.add(json.toString());
    }

    /** The room's copy of a joined player's user. */
    public UserInfo findUser(long userId) {
        for (Member m : members) {
            if (m.user.getUserId() == userId) {
                return m.user;
            }
        }
        return null;
    }

    // ---- the other side of the room, played by a run or test ----

    /** Runs call on every joined listener, in order, on the room's thread. */
    public void toAll(final Consumer<OnNativeListener> call) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Member m : members) {
                    call.accept(m.listener);
                }
            }
        });
    }

    public void publish(boolean isPublish) {
        publishing = isPublish;
        toAll(new Consumer<OnNativeListener>() {
            @Override
            public void accept(OnNativeListener l) {
                l.onPublish(isPublish);
            }
        });
    }

    /** The publisher's video: each player's engine draws the frame into its video view; null ends the video. */
    public void publishVideo(final Bitmap frame) {
        video = frame;
        post(new Runnable() {
            @Override
            public void run() {
                for (Member m : members) {
                    m.owner.onRoomVideo(frame);
                }
            }
        });
    }

    /** A chat message whose rich text is its text. */
    public void chat(UserInfo from, String text, int toId, String id, String subClass, String toGroup) {
        chat(from, text, text, toId, id, subClass, toGroup);
    }

    /**
     * A chat message from a user to everybody (toId 0) or to one user, with the rich text the
     * sender made. Each receiver's engine
     * asks its listener whether the message belongs to another group or class, and drops it then.
     * A public message also comes back to its sender under its own id.
     */
    public void chat(final UserInfo from, final String text, final String richText, final int toId, final String id,
                     final String subClass, final String toGroup) {
        final String msgId = id != null ? id : "msg" + msgIds.incrementAndGet();
        post(new Runnable() {
            @Override
            public void run() {
                for (Member m : members) {
                    boolean self = m.user.getUserId() == from.getUserId();
                    if (toId != 0 && toId != m.user.getUserId() || toId != 0 && self) {
                        continue;
                    }
                    if (!self && (m.listener.isFilterOtherGroupMsg(subClass, toGroup) || m.listener.isFilterOtherGroupMsg(from))) {
                        continue;
                    }
                    ChatMsg msg = new ChatMsg(text, richText, toId, msgId);
                    if (toId == 0) {
                        m.listener.OnChatWithPublic(msg);
                    } else {
                        m.listener.OnChatWithPersion(msg);
                    }
                }
            }
        });
    }

    /** A node that is down answers joins with onJoin(9). */
    public void setIdcDown(String idc, boolean down) {
        if (down) {
            downIdcs.add(idc);
        } else {
            downIdcs.remove(idc);
        }
    }

    /** CDN lines that players joining later are offered; the first is current. */
    public void setCdnList(String... cdnList) {
        this.cdnList = cdnList;
    }

    /** What this room's players sent, oldest first, one JSON object each. */
    public List<String> getSent() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }

    /** Waits until everything posted to the room's thread so far has run. */
    public void sync() throws Exception {
        thread.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(10, TimeUnit.SECONDS);
    }

    private List<UserInfo> users() {
        List<UserInfo> users = new ArrayList<>();
        for (Member m : members) {
            users.add(m.user);
        }
        return users;
    }

    private void post(Runnable r) {
        thread.execute(r);
    }
}
