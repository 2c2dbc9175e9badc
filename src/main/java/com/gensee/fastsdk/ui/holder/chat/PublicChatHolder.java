/*
 * Mirrors the chat queue of PlayerChatImpl in a ListView. showMsgs copies the queue into msgs and
 * redraws, and PlayerChatImpl calls it once this holder registers in initComp. sendChatMsg checks
 * the text and the chat mode, then hands the message to PlayerChatImpl, which queues it and so
 * refreshes this list. setQcInputBottomHolder links the bottom input and this holder both ways, so
 * touching the list folds the input away.
 */
package com.gensee.fastsdk.ui.holder.chat;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.SendText;
import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.ui.holder.bottom.QcInputBottomHolder;
import com.gensee.fastsdk.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.view.MyTextViewEx;

import java.util.ArrayList;
import java.util.List;

/**
 * The public chat list. Its root is the screen's relRoot; the list lives in the chat_ly container
 * under it, which show toggles. Sending, from the bottom input or the full-screen dialog, comes
 * through sendChatMsg.
 */
public class PublicChatHolder extends BaseHolder {
    /**
     * The chat_ly container found under the root; show toggles this view, not the root.
     */
    private View chatLayout;
    private ListView lvChat;
    private PlayerChatImpl chatImpl;
    private QcInputBottomHolder bottomHolder;
    // Set in initComp, which the base constructor runs before any field initializer here.
    private List<ChatMsg> msgs;
    private BaseAdapter adapter;

    public PublicChatHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        // The value must be a PlayerChatImpl; the adapter and sending both rely on it.
        chatImpl = (PlayerChatImpl) value;
        msgs = new ArrayList<ChatMsg>();
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return msgs.size();
            }

            @Override
            public Object getItem(int position) {
                return msgs.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (null == convertView) {
                    // Each row's layout root must be a MyTextViewEx, because convertView is cast
                    // to it below.
                    convertView = LayoutInflater.from(parent.getContext()).inflate(ResManager.getLayoutId("fs_gs_chat_item"), parent, false);
                }
                ChatMsg msg = msgs.get(position);
                MyTextViewEx tv = (MyTextViewEx) convertView;
                // Messages whose id this user sent get the self color; all others get the other
                // color.
                tv.setTextColor(parent.getResources().getColor(ResManager.getColorId(chatImpl.isSelfSend(msg) ? "fs_gs_chat_self" : "fs_gs_chat_other")));
                tv.setChatContent(msg.getContent(), msg.getSendRichText());
                return convertView;
            }
        };
        chatLayout = findViewById(ResManager.getId("chat_ly"));
        // The chat layout is inflated into chat_ly, not into the root.
        LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("fs_gs_public_chat_layout"), (ViewGroup) chatLayout, true);
        lvChat = (ListView) chatLayout.findViewById(ResManager.getId("gs_chat_lv"));
        lvChat.setAdapter(adapter);
        lvChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list folds the keyboard and the emoticons away.
                if (null != bottomHolder && event.getAction() == MotionEvent.ACTION_DOWN) {
                    bottomHolder.hide();
                }
                // Returning false leaves the touch to the list, so scrolling and clicks still
                // work.
                return false;
            }
        });
        chatImpl.setChatHolder(this);
    }

    @Override
    public void show(boolean isShow) {
        // Only chat_ly is toggled; the root view's visibility is left alone.
        chatLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setQcInputBottomHolder(QcInputBottomHolder holder) {
        bottomHolder = holder;
        // The link back lets the input's send button reach sendChatMsg.
        holder.setChatHolder(this);
    }

    /** Shows what the chat queue holds, the latest in view. */
    public void showMsgs() {
        // The contents are copied because getMsgs builds a new list on each call.
        msgs.clear();
        msgs.addAll(chatImpl.getMsgs());
        adapter.notifyDataSetChanged();
        // Moves to the last row, so the newest message is in view.
        lvChat.setSelection(msgs.size() - 1);
    }

    /** Sends the typed text; an empty text or closed chat is refused with a toast. */
    public boolean sendChatMsg(SendText text) {
        String tip = null;
        // Whitespace alone counts as empty; for example, "  " trims to "".
        if (text.getChatText().trim().isEmpty()) {
            tip = "fs_gs_chat_empty";
        } else if (chatImpl.getChatMode() != PlayerChatImpl.CHAT_MODE_ALLOW) {
            tip = "fs_gs_chat_mute";
        } else if (!chatImpl.sendPublicMsg(text.getChatText(), text.getRichText())) {
            tip = "fs_gs_chat_send_fail";
        }
        if (null != tip) {
            Toast.makeText(getContext(), ResManager.getStringId(tip), Toast.LENGTH_SHORT).show();
        }
        // Returns true only when no tip was needed; the input clears its text only then.
        return null == tip;
    }
}
