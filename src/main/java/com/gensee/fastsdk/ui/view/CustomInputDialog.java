/*
 * A Dialog that is only built through its Builder. Its context must be a LiveActivity, because the
 * private constructor casts it. onCreate inflates the layout by resource name, asks for the
 * keyboard, attaches the chat's sensitive-word filter and routes both buttons to onClick.
 */
package com.gensee.fastsdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.gensee.fastsdk.ui.LiveActivity;
import com.gensee.fastsdk.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.view.ChatEditText;

/**
 * Full-screen chat input, opened from the video's chat button. Sending goes through the live
 * screen's chat list, with the same checks as the bottom input; a sent message closes the dialog.
 */
public class CustomInputDialog extends Dialog implements View.OnClickListener {
    private final LiveActivity activity;
    private ChatEditText etInput;

    private CustomInputDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // The cast throws ClassCastException when the Builder was given any other Context.
        activity = (LiveActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResManager.getLayoutId("fs_gs_input_dialog_layout"));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        etInput = (ChatEditText) findViewById(ResManager.getId("gs_dialog_input_et"));
        etInput.setOnSensitiveWordFilter(PlayerChatImpl.WORD_FILTER);
        findViewById(ResManager.getId("gs_dialog_send_btn")).setOnClickListener(this);
        findViewById(ResManager.getId("gs_dialog_cancel_btn")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than send dismisses at once, and the cancel button is the only other
        // button wired up. For send, the dialog stays open with the typed text when sendChatMsg
        // returns false.
        if (v.getId() != ResManager.getId("gs_dialog_send_btn")
                || activity.getmChatHolder().sendChatMsg(etInput.getSendText())) {
            dismiss();
        }
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each call makes a new dialog, and the caller still has to call show().
         */
        public CustomInputDialog create() {
            return new CustomInputDialog(context);
        }
    }
}
