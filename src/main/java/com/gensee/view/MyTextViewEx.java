/*
 * TextView that shows chat messages either as plain text or as rich text whose expressions become
 * drawables, including animated GIFs. For each GIF it registers itself as the redraw listener and
 * starts reading frames, and its updateUI callback asks for a redraw. When the window becomes GONE
 * it unregisters from every GIF and drops the drawable list, which insertGif rebuilds on the next
 * rich message.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.gensee.chat.gif.GifDrawalbe;
import com.gensee.chat.gif.SpanResource;

import java.util.Vector;

/**
 * 
 *         [类描述] 自定义扩展TextView，用于支持显示gif GifDrawalbe 实现了，添加监听的UpdateUIListen接口
 * 
 */
public class MyTextViewEx extends TextView implements GifDrawalbe.UpdateUIListen {
	/**
	 * Becomes null after destroy and is recreated by insertGif.
	 */
	private Vector<Drawable> drawables;

	private static final String SPAN_LOWER_START = "<span>";
	private static final String SPAN_LOWER_END = "</span>";

	private static final String SPAN_UPER_START = "<SPAN>";
	private static final String SPAN_UPER_END = "</SPAN>";

	public MyTextViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		drawables = new Vector<Drawable>();
	}

	public MyTextViewEx(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public MyTextViewEx(Context context) {
		this(context, null);
	}

	public void setRichText(String content) {
		insertGif(content);
	}

	/**
	 * Rich rendering is used only when richText is non-null and differs from content; otherwise
	 * content is shown as plain text.
	 */
	public void setChatContent(String content, String richText) {
		if (null == content && null == richText)
			return;
		if (null == richText) {
			setChatText(content);
		} else {
			if (richText.equals(content)) {
				setChatText(content);
			} else {
				setRichText(richText);
			}
		}
	}

	private void setChatText(String content) {
		content = null == content ? "" : content;
		if ((content.startsWith(SPAN_LOWER_START) && content
				.endsWith(SPAN_LOWER_END))
				|| (content.startsWith(SPAN_UPER_START) && content
						.endsWith(SPAN_UPER_END))) {
			// The upper- and lower-case tags have the same length, so the lower-case lengths strip
			// either pair: "<span>hi</span>" becomes "hi".
			content = content.substring(SPAN_LOWER_START.length(),
					content.length() - SPAN_LOWER_END.length());
		}
		setText(content);
	}

	private void insertGif(String str) {
		if (null == str) {
			Log.w("Gensee", "MyTextViewEx insertGif chat message is null");
			return;
		}
		if (null == drawables) {
			drawables = new Vector<Drawable>();
		}
		// The drawable vector is handed to the converter, and the loop below then walks it.
		Spanned spannableString = SpanResource.convetRichToExpression(
				getContext(), str, drawables);
		setText(spannableString);

		// Drawables that are not a GifDrawalbe are skipped; every GIF gets a listener and starts.
		for(Drawable drawable : drawables){
			if(!(drawable instanceof GifDrawalbe)){
				continue;
			}
			((GifDrawalbe) drawable).addListen(this);
			((GifDrawalbe) drawable).readFrames(true);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Only GONE triggers cleanup; INVISIBLE keeps the listeners and drawables.
		if (visibility == View.GONE && null != drawables) {
			for (Drawable drawable : drawables) {
				if (!(drawable instanceof GifDrawalbe)) {
					continue;
				}
				((GifDrawalbe) drawable).removeListen(this);
			}
			destroy();
		}
	}

	private void destroy() {
		drawables.clear();
		drawables = null;
	}

	@Override
	public void updateUI() {
		// postInvalidate can be called off the UI thread, where GIF frame updates may arrive.
		postInvalidate();
	}
}
