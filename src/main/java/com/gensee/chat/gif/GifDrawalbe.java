/*
 * Animated drawable decoded from a gif stream. The constructor first reads only the image header
 * to set bounds scaled by ration, then resets the stream and decodes every frame through
 * GifHelper, adding each with its own delay and looping forever. The stream must therefore support
 * reset. Frame changes are posted through an internal Handler; each run notifies registered
 * listeners, and once no listener remains scheduleSelf stops the animation, so views must call
 * addListen to keep it moving.
 */
package com.gensee.chat.gif;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class GifDrawalbe extends AnimationDrawable {

	/**
	 * Scale applied to gif bounds; initResource replaces the 4/3 default with display density,
	 * e.g. 3.0 turns a 24x18 gif into 72x54.
	 */
	public static double ration = 4 / 3D;
	private Context context;
	private AtomicBoolean bParsing = new AtomicBoolean(false);

	public boolean isParsing() {
		return bParsing.get();
	}

	public GifDrawalbe(Context context, int id) {
		this(context, context.getResources().openRawResource(id));
	}

	public GifDrawalbe(Context context, final InputStream stream) {

		this.context = context;
		bParsing.set(false);
		updateUIListenList = new ArrayList<UpdateUIListen>();
		this.setOneShot(false);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are decoded.
		BitmapFactory.decodeStream(stream, null, opts);

		// 按缩放比例设置边界

		this.setBounds(0, 0, (int) (opts.outWidth * ration),
				(int) (opts.outHeight * ration));

		try {
			stream.reset();
		} catch (IOException e) {
			e.printStackTrace();
		}

		parseFrame(stream);

		this.invalidateSelf();
	}

	GifHelper helper;

	public void readFrames(boolean bStarted) {
		if (!bParsing.get()) {
		}
		if (bStarted) {
			start();
		}
	}

	private void parseFrame(InputStream inputStream) {
		synchronized (this) {
			// bParsing becomes true only after frames were added, so a repeated call does nothing,
			// while a gif with no frames leaves it false.
			if (!bParsing.get()) {
				GifHelper helper = new GifHelper();
				helper.read(inputStream);

				int gifCount = helper.getFrameCount();

				if (gifCount <= 0) {
					bParsing.set(false);
					return;
				}

				Resources resources = context.getResources();
				BitmapDrawable bd = new BitmapDrawable(resources,
						helper.getImage());

				// The first frame comes from getImage and later ones from nextBitmap, each paired
				// with the delay at its index.
				addFrame(bd, helper.getDelay(0));
				for (int i = 1; i < helper.getFrameCount(); i++) {
					addFrame(new BitmapDrawable(resources, helper.nextBitmap()),
							helper.getDelay(i));
				}
				bParsing.set(true);
			}
		}
	}

	/**
	 * Built without a Looper, so it binds to the constructing thread, which must have one.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			boolean bStarted = (Boolean) msg.obj;

			if (bStarted) {
				start();
			}

			return false;
		}

	});

	public void run() {
		super.run();
		this.invalidateSelf();
		synchronized (this) {
			for (UpdateUIListen listen : updateUIListenList) {
				listen.updateUI();
			}
		}

	}

	private List<UpdateUIListen> updateUIListenList;

	/**
	 * 当有些view对此动画感兴趣时，注册，当不感兴趣时，解除
	 */
	public void addListen(UpdateUIListen listen) {
		synchronized (this) {
			if (!updateUIListenList.contains(listen))
				updateUIListenList.add(listen);
		}

	}

	public void removeListen(UpdateUIListen listen) {
		synchronized (this) {
			updateUIListenList.remove(listen);
		}

	}

	@Override
	public void scheduleSelf(Runnable what, long when) {
		synchronized (this) {
			// With no listener left, the animation stops instead of scheduling the next frame.
			if (updateUIListenList.size() <= 0) {
				this.stop();
				return;
			}
		}

		handler.postAtTime(what, when);
	}

	public static interface UpdateUIListen {
		void updateUI();
	}

}
