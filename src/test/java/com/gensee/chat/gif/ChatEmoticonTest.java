package com.gensee.chat.gif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;

import com.gensee.entity.SendText;
import com.gensee.fastsdk.R;
import com.gensee.view.ChatEditText;
import com.gensee.view.MyTextViewEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatEmoticonTest {

	private static final String GIF = "[emotion_smile.gif]";
	private static final String PNG = "[emotion_good.png]";
	private static final int YELLOW = 0xffffcc00, RED = 0xffdc0000;

	private Activity activity;
	private int filterCalls;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ChatResource.initChatResource(activity);
	}

	private ImageSpan[] images(CharSequence text) {
		return ((Spanned) text).getSpans(0, text.length(), ImageSpan.class);
	}

	@Test
	public void tableIsBuiltAndUnknownImagesComeFromTheExtraGetter() {
		assertArrayEquals(new int[] { 2, GIF.length() + PNG.length() },
				SpanResource.getAvatarCount("a" + PNG + "b" + GIF));
		assertEquals(1, images(SpanResource.convetToSpan(PNG, activity)).length);

		final Drawable extra = new ColorDrawable(RED);
		AbsChatResource.setImageGetter(source -> "http://x/a.png".equals(source) ? extra : null);
		Vector<Drawable> used = new Vector<Drawable>();
		Spanned s = SpanResource.convetRichToExpression(activity,
				"<img src=\"http://x/a.png\"/><img src=\"emotion/good.png\"/><img src=\"emotion/smile.gif\"/>", used);
		assertEquals(3, images(s).length);
		assertEquals(3, used.size());
		assertEquals(3, ((GifDrawalbe) used.get(0)).getNumberOfFrames());
		assertSame(extra, used.get(1));
	}

	@Test
	public void gifHelperDecodesEveryFrameComposited() throws IOException {
		GifHelper helper = new GifHelper();
		InputStream in = activity.getResources().openRawResource(R.raw.fs_brow_smile);
		helper.read(in);
		GifHelper.closeStream(in);
		GifHelper.closeStream(null);
		assertEquals(3, helper.getFrameCount());
		assertEquals(Arrays.asList(400, 300, 300),
				Arrays.asList(helper.getDelay(0), helper.getDelay(1), helper.getDelay(2)));
		Bitmap first = helper.getImage();
		// transparent corner, interlaced rows in place (row 1 is narrow, row 8 wide)
		assertEquals(0, first.getPixel(0, 0));
		assertEquals(0, first.getPixel(3, 1));
		assertEquals(YELLOW, first.getPixel(3, 8));
		assertEquals(YELLOW, first.getPixel(12, 12));
		// local colour table over the kept first frame
		Bitmap second = helper.nextBitmap();
		assertEquals(RED, second.getPixel(12, 12));
		assertEquals(YELLOW, second.getPixel(3, 8));
		// the second frame is restored to the previous picture
		assertEquals(YELLOW, helper.nextBitmap().getPixel(12, 12));
	}

	@Test
	public void gifHelperKeepsFramesBeforeAFault() throws IOException {
		InputStream in = activity.getResources().openRawResource(R.raw.fs_brow_smile);
		byte[] all = new byte[1024];
		int n = in.read(all);
		GifHelper helper = new GifHelper();
		helper.read(new ByteArrayInputStream(Arrays.copyOf(all, n - 12)));
		assertEquals(2, helper.getFrameCount());
		helper.read(new ByteArrayInputStream("not a gif".getBytes()));
		assertEquals(0, helper.getFrameCount());
	}

	@Test
	public void editTextInsertsLimitsAndConverts() {
		ChatEditText edit = new ChatEditText(activity);
		edit.append("hi ");
		edit.insertAvatar(GIF, 0);
		assertEquals("hi " + GIF, edit.getText().toString());
		assertEquals(1, images(edit.getText()).length);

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
		int calls = filterCalls;
		assertSame(send, edit.getSendText());
		assertEquals(calls, filterCalls);
		assertEquals("hi \uFFFC<***>\uFFFC",
				SpanResource.convetRichToExpression(activity, send.getRichText(), new Vector<Drawable>()).toString());
	}

	@Test
	public void editTextRefusesThe21stEmoticonAndThe513thCharacter() {
		ChatEditText edit = new ChatEditText(activity);
		for (int i = 0; i < 21; i++) {
			edit.insertAvatar(i % 2 == 0 ? GIF : PNG, 0);
		}
		assertEquals(20, SpanResource.getAvatarCount(edit.getText().toString())[0]);

		char[] a = new char[510];
		Arrays.fill(a, 'a');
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
		MyTextViewEx view = new MyTextViewEx(activity);
		activity.setContentView(view);
		view.setChatContent("[smile][good]", "<span>a<img src=\"emotion/smile.gif\"/><img src=\"emotion/good.png\"/></span>");
		ImageSpan[] spans = images(view.getText());
		assertEquals(2, spans.length);
		GifDrawalbe gif = (GifDrawalbe) spans[0].getDrawable();
		assertTrue(gif.isRunning());
		assertSame(gif.getFrame(0), gif.getCurrent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
		assertSame(gif.getFrame(1), gif.getCurrent());

		view.dispatchWindowVisibilityChanged(View.GONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(gif.isRunning());

		view.setChatContent("<span>plain</span>", "<span>plain</span>");
		assertEquals("plain", view.getText().toString());
	}
}
