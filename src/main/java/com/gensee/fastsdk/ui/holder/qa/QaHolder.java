/*
 * Shows the live Q&A list and sends typed questions. It inflates its layout, binds an ArrayAdapter
 * to the list view and registers itself with the QaImpl it is given. QaImpl then pushes the full
 * item list on each change, and onQaMsg replaces the adapter's contents with it. The bottom input
 * reaches sendQaMsg once setQcInputBottomHolder links the two.
 */
package com.gensee.fastsdk.ui.holder.qa;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.ui.holder.bottom.QcInputBottomHolder;
import com.gensee.fastsdk.ui.holder.qa.impl.QaImpl;
import com.gensee.fastsdk.util.ResManager;

import java.util.ArrayList;
import java.util.List;

/** The Q&A list: each question with its asker, and its answer once there is one. */
public class QaHolder extends BaseHolder implements QaImpl.OnQaMsgListener {
    private QaImpl qaImpl;
    private ArrayAdapter<QaImpl.QaItem> adapter;

    public QaHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        qaImpl = (QaImpl) value;
        LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("fs_gs_qa_layout"), (ViewGroup) rootView, true);
        // The resource id is 0 because getView inflates the item layout itself and reuses rows
        // through convertView.
        adapter = new ArrayAdapter<QaImpl.QaItem>(getContext(), 0, new ArrayList<QaImpl.QaItem>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (null == convertView) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(ResManager.getLayoutId("fs_gs_qa_item"), parent, false);
                }
                QaImpl.QaItem item = getItem(position);
                // The user's own questions show the localized "me" label instead of an owner name.
                String asker = item.isSelf ? parent.getResources().getString(ResManager.getStringId("fs_gs_me")) : item.questionOwner;
                ((TextView) convertView.findViewById(ResManager.getId("gs_qa_question_tv"))).setText(asker + ": " + item.question);
                TextView tvAnswer = (TextView) convertView.findViewById(ResManager.getId("gs_qa_answer_tv"));
                // The answer view is hidden while answer is null, but its text is set either way,
                // so a reused row never keeps an old answer.
                tvAnswer.setVisibility(null == item.answer ? View.GONE : View.VISIBLE);
                tvAnswer.setText(item.answerOwner + ": " + item.answer);
                return convertView;
            }
        };
        ((ListView) findViewById(ResManager.getId("gs_qa_lv"))).setAdapter(adapter);
        qaImpl.setOnQaMsgListener(this);
    }

    public void setQcInputBottomHolder(QcInputBottomHolder holder) {
        holder.setQaHolder(this);
    }

    @Override
    public void onQaMsg(List<QaImpl.QaItem> items) {
        // Clearing before addAll turns each callback into a full replacement, so items are not
        // repeated.
        adapter.clear();
        adapter.addAll(items);
    }

    /** Asks the typed question; an empty text or closed Q&A is refused with a toast. */
    public boolean sendQaMsg(String text) {
        String tip = null;
        // The checks run in order and the first failure picks the toast: blank text, then closed
        // Q&A, then the player refusing. Only the trimmed text is sent.
        if (text.trim().isEmpty()) {
            tip = "fs_gs_qa_empty";
        } else if (!qaImpl.getQaEnable()) {
            tip = "fs_gs_qa_mute";
        } else if (!qaImpl.question(text.trim())) {
            tip = "fs_gs_qa_send_fail";
        }
        if (null != tip) {
            Toast.makeText(getContext(), ResManager.getStringId(tip), Toast.LENGTH_SHORT).show();
        }
        // True only when no tip was set, which tells the caller the question went out.
        return null == tip;
    }
}
