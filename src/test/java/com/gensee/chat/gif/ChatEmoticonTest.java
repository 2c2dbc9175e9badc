/*
 * Checks the chat emoticon code on a Robolectric activity. It covers ChatResource setup and its
 * text-tip hook, and how ChatEditText turns emoticon tokens into image spans and into a filtered
 * plain and rich send text within its limits. It also checks how MyTextViewEx renders rich text
 * with animated GIF emoticons and outside images, each test building its views after setUp has
 * loaded the chat resources.
 */
package com.gensee.chat.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;

import com.gensee.entity.SendText;
import com.gensee.view.ChatEditText;
import com.gensee.view.MyTextViewEx;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatEmoticonTest {

	/**
	 * Emoticon tokens as typed into the edit box: getSendText turns the GIF one into "[smile]" in
	 * the chat text and into an img tag with src "emotion/smile.gif" in the rich text, the PNG one
	 * likewise into "[good]".
	 */
	private static final String GIF = "[emotion_smile.gif]";
	private static final String PNG = "[emotion_good.png]";
	private static final int RED = 0xffdc0000;

	private Activity activity;
	private int filterCalls;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ChatResource.initChatResource(activity);
	}

	/**
	 * Collects every ImageSpan over the whole text; the cast needs text that carries spans, as the
	 * editor's Editable does.
	 */
	private ImageSpan[] images(CharSequence text) {
		return ((Spanned) text).getSpans(0, text.length(), ImageSpan.class);
	}

	@Test
	public void initResourceAsksForTextTipsAndRunsTheCallback() {
		final List<String> tips = new ArrayList<String>();
		final boolean[] ran = {false};
		// The subclass records each onInitTextTips call; the single entry shows initResource calls
		// it once, and the flag read right after shows the callback ran before initResource
		// returned.
		new ChatResource() {
			@Override
			protected void onInitTextTips(Context context, List<String> tipList) {
				tips.add("tip");
			}
		}.initResource(activity, () -> ran[0] = true);
		assertEquals(Arrays.asList("tip"), tips);
		assertTrue(ran[0]);
	}

	@Test
	public void editTextInsertsLimitsAndConverts() {
		ChatEditText edit = new ChatEditText(activity);
		edit.append("hi ");
		edit.insertAvatar(GIF, 0);
		assertEquals("hi " + GIF, edit.getText().toString());
		assertEquals(1, images(edit.getText()).length);

		// The filter turns "bad" into "***"; the rich text also escapes the angle brackets as &lt;
		// and &gt; and wraps it all in a span tag, while the chat text keeps them as typed.
		edit.setOnSensitiveWordFilter(str -> {
			filterCalls++;
			return str.replace("bad", "***");
		});
		edit.append("<bad>");
		edit.insertAvatar(PNG, 0);
		SendText send = edit.getSendText();
		assertEquals("hi [smile]<***>[good]", send.getChatText());
		assertEquals("<span>hi <img src=\"emotion/smile.gif\"/>&lt;***&gt;<img src=\"emotion/good.png\"/></span>",
				send.getRichText());
		// With the text unchanged, a second getSendText returns the same object and the filter
		// count stays put, so the earlier result is kept rather than rebuilt.
		int calls = filterCalls;
		assertSame(send, edit.getSendText());
		assertEquals(calls, filterCalls);
	}

	@Test
	public void editTextRefusesThe21stEmoticonAndThe513thCharacter() {
		ChatEditText edit = new ChatEditText(activity);
		// Twenty-one inserts leave twenty spans: the twenty-first emoticon is refused.
		for (int i = 0; i < 21; i++) {
			edit.insertAvatar(i % 2 == 0 ? GIF : PNG, 0);
		}
		assertEquals(20, images(edit.getText()).length);

		char[] a = new char[510];
		Arrays.fill(a, 'a');
		// setText drops the twenty emoticons; 510 letters plus the emoticon, counted here as one
		// character, plus "b" make 512, so "c" would be the 513th and is refused, though the raw
		// length is 510 + 19 + 1 = 530.
		edit.setText(new String(a));
		edit.insertAvatar(GIF, 0);
		edit.append("b");
		Editable text = edit.getText();
		assertEquals(510 + GIF.length() + 1, text.length());
		edit.append("c");
		assertEquals(text.toString(), edit.getText().toString());
	}

	@Test
	public void textViewShowsAnimatesAndStopsWhenGone() {
		Drawable extra = new ColorDrawable(RED);
		// The static getter answers only for the outside image's source and gives null for
		// anything else; the emoticons get their drawables without it.
		AbsChatResource.setImageGetter(source -> "http://x/a.png".equals(source) ? extra : null);
		MyTextViewEx view = new MyTextViewEx(activity);
		activity.setContentView(view);
		view.setChatContent("[smile][good]", "<span>a<img src=\"emotion/smile.gif\"/><img src=\"emotion/good.png\"/>"
				+ "<img src=\"http://x/a.png\"/></span>");
		ImageSpan[] spans = images(view.getText());
		assertEquals(3, spans.length);
		assertSame(extra, spans[2].getDrawable());
		GifDrawalbe gif = (GifDrawalbe) spans[0].getDrawable();
		assertTrue(gif.isRunning());
		assertSame(gif.getFrame(0), gif.getCurrent());
		// Idling the main looper 450 ms moves the GIF from frame 0 to frame 1, so its frames
		// advance through posted main-thread steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
		assertSame(gif.getFrame(1), gif.getCurrent());

		// Hiding the window stops the animation, and it stays stopped over the next second of
		// idling.
		view.dispatchWindowVisibilityChanged(View.GONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(gif.isRunning());

		view.setChatContent("<span>plain</span>", "<span>plain</span>");
		assertEquals("plain", view.getText().toString());
	}
}
