package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The document view the engine draws pages into. */
public class GSDocViewGx extends View {
    public GSDocViewGx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
