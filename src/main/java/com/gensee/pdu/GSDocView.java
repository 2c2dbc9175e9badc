package com.gensee.pdu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The document view the engine draws pages into. */
public class GSDocView extends View {
    public GSDocView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
