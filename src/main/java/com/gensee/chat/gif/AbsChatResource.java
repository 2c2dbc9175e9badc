/*
 * Builds the emoticon lookup tables for chat text from items that subclasses supply and hands them
 * to SpanResource. initResource first sets GifDrawalbe.ration from the screen density, because
 * later decoding and zooming scale by it. It then collects text tips and turns each item into a
 * key, display text, rich path and drawable. A gif item gets an animated GifDrawalbe registered
 * with SpanResource plus a zoomed first frame for display, unless getPngDrawableForGif returns a
 * substitute. The optional Runnable runs synchronously once all tables are installed.
 */
package com.gensee.chat.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class AbsChatResource {

	/**
	 * 设置额外的图片获取器，为空时使用只打印日志并返回 null 的默认实现
	 * 
	 * @param getter
	 */
	public static void setImageGetter(Html.ImageGetter getter) {
		// A null getter is replaced by one that logs the source and returns null, so SpanResource
		// never receives null.
		if (null == getter) {
			getter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					Log.d("AbsChatResource", " getDrawable " + source);
					return null;
				}
			};
		}

		SpanResource.setExtraImageGetter(getter);
	}

	/**
	 * 请先确保已初始化
	 * 
	 * @param context
	 */
	protected void initResource(Context context) {
		initResource(context, null);
	}

	protected void initResource(Context context, Runnable run) {
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		GifDrawalbe.ration = metric.density;
		initTextTipList(context);
		initSourceMaps(context);
		if (null != run) {
			run.run();
		}
	}

	/**
	 * The list passed on holds the tips that onInitTextTips adds.
	 */
	private void initTextTipList(Context context) {
		List<String> tipList = new ArrayList<String>();
		onInitTextTips(context, tipList);
		SpanResource.initTextTipList(tipList);
	}

	/**
	 * 添加需要扩展的自定义文本提示
	 * 
	 * @param context
	 * @param tipList
	 *            用于添加数据
	 */
	protected abstract void onInitTextTips(Context context, List<String> tipList);

	private static Bitmap drawableToBitmap(Context context, Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();

		// Non-opaque drawables get ARGB_8888 to keep alpha; opaque ones use RGB_565, which stores
		// no alpha.
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;

		// An intrinsic width or height of zero or below makes createBitmap throw, so the drawable
		// must report a real size.
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);

		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	private static Drawable zoomDrawable(Context context, Drawable drawable) {

		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// drawable转换成bitmap
		Bitmap oldbmp = drawableToBitmap(context, drawable);

		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// Both axes scale by the density-derived ratio; with density 2.0 a 20x20 image becomes
		// 40x40.
		float sx = (float) GifDrawalbe.ration;

		float sy = (float) GifDrawalbe.ration;

		matrix.postScale(sx, sy);

		Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height,
				matrix, true);

		Drawable returnDrawable = new BitmapDrawable(context.getResources(),
				newbmp);
		returnDrawable.setBounds(0, 0,
				returnDrawable.getIntrinsicWidth(),
				returnDrawable.getMinimumHeight());

		// The source bitmap is recycled only when a distinct bitmap was produced, so the returned
		// drawable never wraps a recycled bitmap.
		if (newbmp != oldbmp) {
			oldbmp.recycle();
			oldbmp = null;
		}

		return returnDrawable;
	}

	/**
	 * Resource keys and texts are resolved through this overridable method, so a subclass can map
	 * ids to other strings.
	 */
	public String getString(Context context, int resId) {
		return context.getString(resId);
	}

	private void initSourceMaps(Context context) {
		List<Item> items = getItems();
		int size = items.size();
		HashMap<String, String> textMap = new HashMap<String, String>(size);
		LinkedHashMap<String, Integer> mBrowSource = new LinkedHashMap<String, Integer>(
				size);
		HashMap<String, String> richMap = new HashMap<String, String>(size);
		HashMap<String, Drawable> uiMap = new LinkedHashMap<String, Drawable>(
				size);

		String key = null;
		Drawable drawable = null;
		String value = null;

		// Items are processed in the order onGenseeBrowInit then onExtraBrowInit added them; a
		// repeated key overwrites the earlier text, drawable and path.
		for (Item item : items) {

			// 处理资源drawable
			if (null == item.stream) {
				key = getString(context, item.key);
				drawable = getDrawableByResource(context, key, item.drawale);
				value = getString(context, item.textId);
			} else {
				key = item.strKey;
				drawable = getDrawableByStream(context, key, item.stream);
				value = item.strText;
			}

			textMap.put(key, value);
			uiMap.put(key, drawable);
			richMap.put(key, item.path);

		}
		// The item list is built fresh by getItems on each call, so clearing it only drops these
		// references.
		items.clear();

		SpanResource.initTextMap(textMap);
		SpanResource.initUiMap(uiMap);
		SpanResource.initBrowSource(mBrowSource);
		SpanResource.initSendRichMap(richMap);
	}

	private Drawable getDrawableByResource(Context context, String key,
			int drawableId) {
		Drawable emoji = null;
		// The first and last characters are stripped before the suffix test, so a key such as
		// "[a.gif]" is treated as a gif; keys shorter than two characters throw.
		String tempKey = key.substring(1, key.length() - 1);
		if (tempKey.endsWith(".gif")) {

			// A subclass substitute, if any, is registered in place of the animation and no gif is
			// decoded.
			emoji = getPngDrawableForGif(context, key, drawableId);

			if (null == emoji) {
				GifDrawalbe gif = new GifDrawalbe(context, drawableId);
				SpanResource.putGifDrawable(key, gif);
				// The first frame, scaled up, is what the text span shows; the full animation is
				// reached through SpanResource.
				Drawable gifDrawable = gif.getFrame(0);
				emoji = zoomDrawable(context, gifDrawable);
			} else {
				SpanResource.putGifDrawable(key, emoji);

			}

		} else {
			emoji = context.getResources().getDrawable(drawableId);
			emoji.setBounds(0, 0, emoji.getIntrinsicWidth(),
					emoji.getIntrinsicWidth());
		}

		return emoji;
	}

	private Drawable getDrawableByStream(Context context, String key,
			InputStream stream) {
		Drawable emoji = null;
		String tempKey = key.substring(1, key.length() - 1);
		if (tempKey.endsWith(".gif")) {

			// Id 0 is passed because a stream item has no drawable resource.
			emoji = getPngDrawableForGif(context, key, 0);

			if (null == emoji) {
				GifDrawalbe gif = new GifDrawalbe(context, stream);
				SpanResource.putGifDrawable(key, gif);
				Drawable gifDrawable = gif.getFrame(0);
				emoji = zoomDrawable(context, gifDrawable);
			} else {
				SpanResource.putGifDrawable(key, emoji);

			}

		} else {
			// The bitmap is decoded for the screen density and then zoomed by the same ratio as
			// gif frames; the stream is closed only on this non-gif path.
			BitmapDrawable bitmapDrawable = new BitmapDrawable(stream);
			bitmapDrawable.setTargetDensity(context.getResources()
					.getDisplayMetrics());
			bitmapDrawable.setBounds(0, 0,
					bitmapDrawable.getMinimumWidth(),
					bitmapDrawable.getMinimumHeight());
			emoji = zoomDrawable(context, bitmapDrawable);
			GifHelper.closeStream(stream);

		}

		return emoji;
	}

	/**
	 * 返回 gif 表情对应的替代图。返回 null 时解析 gif 本身。
	 * 
	 * @param context
	 * @param key
	 * @param drawableId
	 * @return Drawable
	 */
	protected Drawable getPngDrawableForGif(Context context, String key,
			int drawableId) {
		return null;
	}

	private List<Item> getItems() {
		List<Item> items = new ArrayList<Item>(36);
		onGenseeBrowInit(items);
		// 添加其他业务图片
		onExtraBrowInit(items);

		return items;
	}

	/**
	 * 添加表情项，例如 new Item(key1,textId1,drawable1,path1)
	 */
	protected abstract void onGenseeBrowInit(List<Item> items);

	protected abstract void onExtraBrowInit(List<Item> items);

	/**
	 * Inner class, so instances are created from within an AbsChatResource subclass. One
	 * constructor takes string-resource ids for key and text plus a drawable id; the other takes
	 * literal strings and an image stream.
	 */
	public class Item {

		private int key;
		private int textId;
		private int drawale;
		private String path;
		private InputStream stream;
		private String strText;
		private String strKey;

		public Item(int key, int textId, int drawable, String path) {
			this.key = key;
			this.drawale = drawable;
			this.textId = textId;
			this.path = path;
		}

		public Item(String key, String text, InputStream stream, String path) {
			this.strKey = key;
			this.strText = text;
			this.path = path;
			this.stream = stream;

		}

		/**
		 * Copies every field; the copy shares the same stream object as the source.
		 */
		public Item(Item item) {
			this.key = item.key;
			this.drawale = item.drawale;
			this.textId = item.textId;
			this.path = item.path;
			this.strKey = item.strKey;
			this.strText = item.strText;
			this.stream = item.stream;
		}

	}

	public AbsChatResource() {

	}

}
