package com.gensee.chat.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.gensee.entity.SendText;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The emoticon tables AbsChatResource fills, and the conversions between typed text (emoticon
 * keys), chat text (the keys' texts), rich text (HTML with an image per emoticon whose source is
 * the item's path) and spans.
 */
public class SpanResource {

	private static final String RICH_START = "<span>";
	private static final String RICH_END = "</span>";

	private static Html.ImageGetter extraImageGetter;
	private static Map<String, String> textMap = new HashMap<String, String>();
	private static Map<String, Drawable> uiMap = new LinkedHashMap<String, Drawable>();
	private static Map<String, String> richMap = new HashMap<String, String>();
	private static Map<String, Drawable> gifMap = new HashMap<String, Drawable>();

	/** Gets the images of rich text whose source is no emoticon's path. */
	public static void setExtraImageGetter(Html.ImageGetter getter) {
		extraImageGetter = getter;
	}

	public static void initTextTipList(List<String> tipList) {
	}

	public static void initTextMap(HashMap<String, String> map) {
		textMap = map;
	}

	public static void initUiMap(HashMap<String, Drawable> map) {
		uiMap = map;
	}

	/** The emoticons in table order: key to image. */
	public static Map<String, Drawable> getUiMap() {
		return uiMap;
	}

	public static void initBrowSource(LinkedHashMap<String, Integer> source) {
	}

	public static void initSendRichMap(HashMap<String, String> map) {
		richMap = map;
	}

	/** The drawable shown for a GIF emoticon in rich text: a GifDrawalbe or its substitute. */
	public static void putGifDrawable(String key, Drawable drawable) {
		gifMap.put(key, drawable);
	}

	/** The key as text, with the emoticon's image over it. */
	public static CharSequence convetToSpan(String key, Context context) {
		SpannableString span = new SpannableString(key);
		Drawable drawable = uiMap.get(key);
		if (null != drawable) {
			span.setSpan(new ImageSpan(drawable), 0, key.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/** The longest emoticon key that starts at index, or null. */
	private static String keyAt(String text, int index) {
		String found = null;
		for (String key : textMap.keySet()) {
			if (text.startsWith(key, index)
					&& (null == found || key.length() > found.length())) {
				found = key;
			}
		}
		return found;
	}

	/**
	 * @return [0] the number of emoticon keys in text, [1] the characters they take
	 */
	public static int[] getAvatarCount(String text) {
		int[] count = new int[2];
		int i = 0;
		while (i < text.length()) {
			String key = keyAt(text, i);
			if (null == key) {
				i++;
			} else {
				count[0]++;
				count[1] += key.length();
				i += key.length();
			}
		}
		return count;
	}

	/**
	 * Chat text: each key becomes its text. Rich text: the typed text HTML-escaped, each key an
	 * image with the item's path as source, inside a span. The filter, when given, works on the
	 * typed text between the emoticons.
	 */
	public static void convertToSendText(String src, SendText sendText,
			IStrFilter filter) {
		StringBuilder chat = new StringBuilder();
		StringBuilder rich = new StringBuilder(RICH_START);
		int start = 0;
		int i = 0;
		while (i <= src.length()) {
			String key = i < src.length() ? keyAt(src, i) : null;
			if (null == key && i < src.length()) {
				i++;
				continue;
			}
			String typed = src.substring(start, i);
			if (null != filter && typed.length() > 0) {
				typed = filter.onFilter(typed);
			}
			chat.append(typed);
			// a typed line break stays one in the rich text
			rich.append(Html.escapeHtml(typed).replace("&#10;", "<br>"));
			if (null == key) {
				break;
			}
			chat.append(textMap.get(key));
			String path = richMap.get(key);
			if (null == path) {
				rich.append(Html.escapeHtml(textMap.get(key)));
			} else {
				rich.append("<img src=\"").append(Html.escapeHtml(path))
						.append("\"/>");
			}
			i += key.length();
			start = i;
		}
		sendText.setChatText(chat.toString());
		sendText.setRichText(rich.append(RICH_END).toString());
	}

	/**
	 * Rich text to spans: an image whose source is an emoticon's path shows that emoticon (its
	 * GifDrawalbe for a GIF), any other source comes from the extra image getter. The drawables
	 * used are added to drawables once each, GifDrawalbes before all others.
	 */
	public static Spanned convetRichToExpression(Context context, String rich,
			final Vector<Drawable> drawables) {
		return Html.fromHtml(rich, new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				for (Map.Entry<String, String> e : richMap.entrySet()) {
					if (null != e.getValue() && e.getValue().equals(source)) {
						drawable = gifMap.get(e.getKey());
						if (null == drawable) {
							drawable = uiMap.get(e.getKey());
						}
						break;
					}
				}
				if (null == drawable && null != extraImageGetter) {
					drawable = extraImageGetter.getDrawable(source);
				}
				if (null != drawable && !drawables.contains(drawable)) {
					if (drawable instanceof GifDrawalbe) {
						drawables.add(0, drawable);
					} else {
						drawables.add(drawable);
					}
				}
				return drawable;
			}
		}, null);
	}
}
