/*
 * Runs the input bar shared by the chat and Q&A tabs, kept in step with the tab through
 * setCurSelectIndex, which resets the tip, the emoticon button and the enabled state. The chat
 * side reads its mute state from the PlayerChatImpl passed as the value, and registers itself with
 * it so that mute changes and private messages reach onChatMode and onPrivateMsg. Q&A mute and
 * answers arrive through onQaEnable and onQaAnswerTip. Send hands the text to the chat or Q&A
 * holder, which must first be set through setChatHolder or setQaHolder for that tab.
 */
package com.gensee.fastsdk.ui.holder.bottom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gensee.chat.gif.ChatResource;
import com.gensee.chat.gif.SpanResource;
import com.gensee.entity.ChatMsg;
import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.ui.holder.chat.PublicChatHolder;
import com.gensee.fastsdk.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.fastsdk.ui.holder.qa.QaHolder;
import com.gensee.fastsdk.ui.holder.qa.impl.QaImpl;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.view.ChatEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The input under the chat and Q&A tabs. The selected index (0 chat, 2 Q&A, 3 doc, 4 intro) picks
 * what send does, whether the emoticons are offered and which mute state applies. Private messages
 * to this user and answers to this user's questions are kept as tips, shown above the input on
 * their tab.
 */
public class QcInputBottomHolder extends BaseHolder implements QaImpl.OnQaMsgBottomListener {
    private ChatEditText etInput;
    private View ivEmotion;
    private View btnSend;
    private GridView gvEmotion;
    private TextView tvTip;
    private PlayerChatImpl chatImpl;
    private PublicChatHolder chatHolder;
    private QaHolder qaHolder;
    /**
     * Starts at 0, the chat tab, until setCurSelectIndex is called.
     */
    private int curSelectIndex;
    /**
     * The last Q&A state is kept because onQaEnable changes the input only while the Q&A tab is
     * selected; updateInputEnable applies it again on switching back. It starts open.
     */
    private boolean qaEnable = true;
    /**
     * Both tip lists gather messages on any tab and are emptied only by tapping the tip on their
     * own tab.
     */
    private final List<String> privateMsgTips = new ArrayList<String>();
    private final List<String> qaMsgTips = new ArrayList<String>();

    public QcInputBottomHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        // The value must be a PlayerChatImpl; any other type fails this cast.
        chatImpl = (PlayerChatImpl) value;
        LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("fs_gs_input_bottom_layout"), (ViewGroup) rootView, true);
        etInput = (ChatEditText) findViewById(ResManager.getId("gs_input_et"));
        etInput.setOnSensitiveWordFilter(PlayerChatImpl.WORD_FILTER);
        ivEmotion = findViewById(ResManager.getId("gs_input_emotion_btn"));
        btnSend = findViewById(ResManager.getId("gs_input_send_btn"));
        gvEmotion = (GridView) findViewById(ResManager.getId("gs_input_emotion_gv"));
        tvTip = (TextView) findViewById(ResManager.getId("gs_input_tip_tv"));
        ivEmotion.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        tvTip.setOnClickListener(this);
        ChatResource.initChatResource(getContext());
        // The entries are copied into a list so that a grid position maps to the same emoticon key
        // when it is clicked.
        final List<Map.Entry<String, Drawable>> emotions = new ArrayList<Map.Entry<String, Drawable>>(SpanResource.getUiMap().entrySet());
        // The resource id is 0 because getView builds its own image views instead of inflating
        // one.
        gvEmotion.setAdapter(new ArrayAdapter<Map.Entry<String, Drawable>>(getContext(), 0, emotions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = null == convertView ? new ImageView(parent.getContext()) : (ImageView) convertView;
                iv.setImageDrawable(getItem(position).getValue());
                return iv;
            }
        });
        gvEmotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Inserts the emoticon's key into the text being typed.
                etInput.insertAvatar(emotions.get(position).getKey(), 0);
            }
        });
        // Registers with the chat so its mute and private-message callbacks reach this bar.
        chatImpl.setBottomHolder(this);
    }

    public void setChatHolder(PublicChatHolder holder) {
        chatHolder = holder;
    }

    public void setQaHolder(QaHolder holder) {
        qaHolder = holder;
    }

    public void setCurSelectIndex(int index) {
        curSelectIndex = index;
        // the bar serves the chat (0) and Q&A (2) tabs only
        show(0 == index || 2 == index);
        // Every tab switch hides the tip; a tab's pending tips come back only through
        // onHistoryPrivateMsg or onHistoryQaMsg.
        tvTip.setVisibility(View.GONE);
        ivEmotion.setVisibility(0 == index ? View.VISIBLE : View.GONE);
        // For example, switching to tab 2 after the host closed Q&A leaves qaEnable false, so the
        // input is disabled with the Q&A mute hint. On tabs 3 and 4 the bar is hidden and nothing
        // else changes.
        updateInputEnable();
        hide();
    }

    private void updateInputEnable() {
        if (0 == curSelectIndex) {
            onChatMode(chatImpl.getChatMode());
        } else if (2 == curSelectIndex) {
            onQaEnable(qaEnable, false);
        }
    }

    public void onChatMode(int mode) {
        // Ignored on other tabs; the mode is read from the chat again when the chat tab is
        // selected.
        if (0 == curSelectIndex) {
            setInputEnable(mode == PlayerChatImpl.CHAT_MODE_ALLOW, "fs_gs_chat_hint", "fs_gs_chat_mute");
        }
    }

    /** @param isTip also say so in a toast, as when the host changes it */
    @Override
    public void onQaEnable(boolean enable, boolean isTip) {
        // Stored before the tab check, so the state survives until the Q&A tab is shown.
        qaEnable = enable;
        if (2 == curSelectIndex) {
            setInputEnable(enable, "fs_gs_qa_hint", "fs_gs_qa_mute");
        }
        if (isTip) {
            // The closed state uses the same string as the mute hint of the input.
            Toast.makeText(getContext(), ResManager.getStringId(enable ? "fs_gs_qa_open" : "fs_gs_qa_mute"), Toast.LENGTH_SHORT).show();
        }
    }

    private void setInputEnable(boolean enable, String hint, String muteHint) {
        etInput.setEnabled(enable);
        btnSend.setEnabled(enable);
        // When the input is disabled, the hint gives the reason instead of the usual prompt.
        etInput.setHint(ResManager.getStringId(enable ? hint : muteHint));
    }

    public void onPrivateMsg(ChatMsg msg) {
        // Always kept, but shown only while the chat tab is selected.
        privateMsgTips.add(msg.getContent());
        if (0 == curSelectIndex) {
            onHistoryPrivateMsg();
        }
    }

    @Override
    public void onQaAnswerTip(String answer) {
        qaMsgTips.add(answer);
        if (2 == curSelectIndex) {
            onHistoryQaMsg();
        }
    }

    public void onHistoryPrivateMsg() {
        showTips(0, privateMsgTips);
    }

    public void onHistoryQaMsg() {
        showTips(2, qaMsgTips);
    }

    /** The tips of the given tab: how many there are and the latest; tapping them clears them. */
    private void showTips(int index, List<String> tips) {
        // If the tips belong to another tab or there are none, the tip view is left as it is.
        if (curSelectIndex != index || tips.isEmpty()) {
            return;
        }
        // After three private messages "a", "b" and "c", the format receives 3 and "c".
        tvTip.setText(getContext().getString(ResManager.getStringId("fs_gs_input_tip"), tips.size(), tips.get(tips.size() - 1)));
        tvTip.setVisibility(View.VISIBLE);
    }

    /** Folds the keyboard and the emoticons away. */
    public void hide() {
        gvEmotion.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the input's window token to close the soft keyboard.
        imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
    }

    public void onStop() {
        hide();
    }

    /** Mutes may have changed while the screen was away. */
    public void onResume() {
        updateInputEnable();
    }

    @Override
    public void onClick(View v) {
        if (v == ivEmotion) {
            // The new state is read before hide sets the grid to GONE. An open grid stays closed;
            // a closed grid opens after the keyboard is folded.
            boolean isShow = gvEmotion.getVisibility() != View.VISIBLE;
            hide();
            gvEmotion.setVisibility(isShow ? View.VISIBLE : View.GONE);
        } else if (v == tvTip) {
            (0 == curSelectIndex ? privateMsgTips : qaMsgTips).clear();
            // Tapping clears the list of the tab being shown. Only indexes 0 and 2 show the bar,
            // so any index other than 0 clears the Q&A tips.
            tvTip.setVisibility(View.GONE);
        } else if (v == btnSend) {
            // Q&A gets only the plain text, while chat gets the whole SendText with its rich text.
            boolean isSent = 2 == curSelectIndex ? qaHolder.sendQaMsg(etInput.getSendText().getChatText())
                    : chatHolder.sendChatMsg(etInput.getSendText());
            // A refused send keeps the text in the input, so it can be sent again.
            if (isSent) {
                etInput.setText("");
                hide();
            }
        }
    }
}
