package com.gensee.chat.gif;

import android.content.Context;

import com.gensee.fastsdk.R;

import java.util.List;

/**
 * The SDK's own emoticon table: the built-in emoticons, nothing extra.
 */
public class ChatResource extends AbsChatResource {

	/**
	 * Builds the emoticon tables. Call on the main thread (a GifDrawalbe makes a Handler) before
	 * any chat text is converted, e.g. at the start of the live screen.
	 */
	public static void initChatResource(Context context) {
		new ChatResource().initResource(context.getApplicationContext());
	}

	@Override
	protected void onGenseeBrowInit(List<Item> items) {
		items.add(new Item(R.string.fs_brow_key_smile,
				R.string.fs_brow_text_smile, R.raw.fs_brow_smile,
				"emotion/smile.gif"));
		items.add(new Item(R.string.fs_brow_key_good,
				R.string.fs_brow_text_good, R.drawable.fs_brow_good,
				"emotion/good.png"));
	}

	@Override
	protected void onExtraBrowInit(List<Item> items) {
	}

	@Override
	protected void onInitTextTips(Context context, List<String> tipList) {
	}
}
