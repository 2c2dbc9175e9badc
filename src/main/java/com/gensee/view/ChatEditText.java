/*
 * Chat input box that keeps typed or pasted content within 20 icons and 512 counted characters,
 * inserts icon spans at the cursor, and turns its content into a cached SendText. An icon is
 * counted as a single character, however many characters it takes in the text. The optional
 * sensitive-word filter is stored and later used only by getSendText.
 */
package com.gensee.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import com.gensee.chat.gif.IStrFilter;
import com.gensee.chat.gif.SpanResource;
import com.gensee.entity.SendText;

/**
 * 
 *         [类描述] 聊天界面聊天编辑框
 * 
 */
public class ChatEditText extends EditText {

    public ChatEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatEditText(Context context) {
        super(context);
        init();
    }

    public void insertAvatar(String key, int resId) {
        // The span goes in at the selection start, so any selected text is kept rather than
        // replaced.
        getText().insert(getSelectionStart(),
                SpanResource.convetToSpan(key, getContext()));
    }

    private void init() {
        setFilters(new InputFilter[] { new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start,
                    int end, Spanned dest, int dstart, int dend) {
                // Index 0 of the returned array is treated as the icon count and index 1 as the
                // characters those icons occupy in the text.
                // The replaced range dstart..dend is left out of the text already there.
                String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
                int[] nAvatarCountOld = SpanResource.getAvatarCount(kept);
                // 已经输入的字符个数（图标算一个字符）
                int totalCountOld = kept.length()
                        - nAvatarCountOld[1] + nAvatarCountOld[0];

                int[] nAvatarCountNew = SpanResource.getAvatarCount(source
                        .toString());
                // 需要复制的文本字符数（图标算一个字符）
                int totalCountNew = source.toString().length()
                        - nAvatarCountNew[1] + nAvatarCountNew[0];

                // 小画面总数
                int totalAvatarCount = nAvatarCountOld[0] + nAvatarCountNew[0];

                // 已输入字符 + 复制字符总数
                int totalCount = totalCountOld + totalCountNew;
                // For example, kept text of length 7 holding one icon that takes 5 characters
                // counts 7 - 5 + 1 = 3, and a pasted "abc" counts 3, giving 6 in total, so the
                // input is accepted.
                if (totalAvatarCount <= 20 && totalCount <= 512) {
                    return source;
                }

                // Returning an empty string rejects the whole insertion, so an over-limit paste is
                // dropped rather than cut down to fit.
                return "";
            }
        } });
    }

    /**
     * Created on first use and then reused, so every call hands back the same object.
     */
    private SendText mSendText = null;

    /**
     * 弃用接口,请使用getSendText()函数
     * 
     * @return
     */
    @Deprecated
    public String getChatText() {
        return getSendText().getChatText();
    }

    /**
     * 弃用接口,请使用getSendText()函数
     * 
     * @return
     */
    @Deprecated
    public String getRichText() {
        return getSendText().getRichText();
    }

    /**
     * 获取发送的聊天信息
     * 
     * @return
     */
    public SendText getSendText() {
        if (null == mSendText) {
            mSendText = new SendText();
        }
        String src = getText().toString();
        // Unchanged text returns the cached result without converting it again; earlier callers
        // hold this same instance and see it change on a later rebuild.
        if (src.equals(mSendText.getSrc())) {
            return mSendText;
        }
        mSendText.setSrc(src);
        // Both outputs are cleared first, so empty editor text yields empty rich and chat text.
        mSendText.setRichText("");
        mSendText.setChatText("");

        if (!"".equals(src)) {
            // The filter is passed as stored, which is null if setOnSensitiveWordFilter was never
            // called.
            SpanResource.convertToSendText(src, mSendText, mfilter);

        }
        return mSendText;
    }

    public interface OnSensitiveWordFilter extends IStrFilter {

    }

    private OnSensitiveWordFilter mfilter;

    public void setOnSensitiveWordFilter(OnSensitiveWordFilter filter) {
        this.mfilter = filter;
    }
}
