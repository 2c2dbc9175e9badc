package com.gensee.chat.gif;

import android.graphics.Bitmap;

import com.gensee.utils.GenseeLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a whole GIF (87a/89a) into full-size frames: global and local colour tables, LZW,
 * interlace, transparency, disposal and per-frame delays. Each frame is the complete picture
 * after drawing it over the previous ones.
 */
public class GifHelper {

	private static final String TAG = "GifHelper";
	private static final int MAX_CODES = 4096;
	/** Browsers show frames with a delay under 20 ms for 100 ms; so does this decoder. */
	private static final int DEFAULT_DELAY = 100;

	private byte[] data;
	private int pos;
	private int width;
	private int height;
	private int[] globalTable;
	private int[] canvas;
	private int[] saved;

	// graphic control extension of the next image
	private int disposal;
	private int delay;
	private boolean transparent;
	private int transIndex;

	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private final List<Integer> delays = new ArrayList<Integer>();
	private int frameIndex;

	/**
	 * Reads the stream to its end and decodes every frame; a broken stream keeps the frames
	 * decoded before the fault.
	 */
	public void read(InputStream in) {
		frames.clear();
		delays.clear();
		frameIndex = 0;
		globalTable = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			data = out.toByteArray();
		} catch (IOException e) {
			GenseeLog.e(TAG, e);
			return;
		}
		pos = 0;
		if (!readHeader()) {
			GenseeLog.w(TAG, "read not a GIF stream");
			return;
		}
		readContents();
		data = null;
		canvas = null;
		saved = null;
	}

	private boolean readHeader() {
		if (data.length < 13 || data[0] != 'G' || data[1] != 'I'
				|| data[2] != 'F') {
			return false;
		}
		pos = 6;
		width = readShort();
		height = readShort();
		int packed = readByte();
		readByte(); // background colour index: disposal clears to transparent
		readByte(); // pixel aspect ratio
		if ((packed & 0x80) != 0) {
			globalTable = readColorTable(2 << (packed & 7));
		}
		canvas = new int[width * height];
		return width > 0 && height > 0;
	}

	private void readContents() {
		while (pos < data.length) {
			int code = readByte();
			if (code == 0x2C) {
				readImage();
			} else if (code == 0x21) {
				if (readByte() == 0xF9) {
					readGraphicControl();
				} else {
					skipBlocks();
				}
			} else {
				// 0x3B ends the stream; anything else is not GIF data
				return;
			}
		}
	}

	private void readGraphicControl() {
		readByte(); // block size
		int packed = readByte();
		disposal = (packed >> 2) & 7;
		transparent = (packed & 1) != 0;
		int delayMillis = readShort() * 10;
		delay = delayMillis < 20 ? DEFAULT_DELAY : delayMillis;
		transIndex = readByte();
		readByte(); // block terminator
	}

	private void readImage() {
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = readByte();
		boolean interlaced = (packed & 0x40) != 0;
		int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7))
				: globalTable;
		byte[] pixels = decodePixels(iw * ih);
		if (null == table || pos > data.length) {
			return;
		}

		if (disposal == 3) {
			saved = canvas.clone();
		}
		int row = 0;
		int pass = 1;
		int inc = interlaced ? 8 : 1;
		for (int i = 0; i < ih; i++) {
			int line = i;
			if (interlaced) {
				// passes: every 8th row from 0, every 8th from 4, every 4th from 2, every 2nd from 1
				while (row >= ih && pass < 4) {
					pass++;
					row = pass == 2 ? 4 : pass == 3 ? 2 : 1;
					inc = pass == 2 ? 8 : pass == 3 ? 4 : 2;
				}
				line = row;
				row += inc;
			}
			int y = iy + line;
			if (y >= height) {
				continue;
			}
			for (int j = 0; j < iw && ix + j < width; j++) {
				int index = pixels[i * iw + j] & 0xff;
				if ((transparent && index == transIndex) || index >= table.length) {
					continue;
				}
				canvas[y * width + ix + j] = table[index];
			}
		}
		frames.add(Bitmap.createBitmap(canvas, width, height,
				Bitmap.Config.ARGB_8888));
		delays.add(delay);

		// the disposal tells what the next frame is drawn over
		if (disposal == 2) {
			for (int y = iy; y < iy + ih && y < height; y++) {
				for (int x = ix; x < ix + iw && x < width; x++) {
					canvas[y * width + x] = 0;
				}
			}
		} else if (disposal == 3 && null != saved) {
			canvas = saved;
		}
		disposal = 0;
		delay = DEFAULT_DELAY;
		transparent = false;
	}

	/**
	 * LZW: codes grow from the minimum code size + 1 up to 12 bits; a clear code resets the
	 * table. Pixels the data does not reach stay 0.
	 */
	private byte[] decodePixels(int count) {
		byte[] pixels = new byte[count];
		int minSize = readByte();
		byte[] block = readBlocks();
		if (minSize < 1 || minSize > 11) {
			return pixels;
		}
		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		int clear = 1 << minSize;
		for (int code = 0; code < clear; code++) {
			suffix[code] = (byte) code;
		}
		int available = clear + 2;
		int codeSize = minSize + 1;
		int mask = (1 << codeSize) - 1;
		int old = -1;
		int first = 0;
		int datum = 0;
		int bits = 0;
		int bi = 0;
		int pi = 0;
		while (pi < count) {
			while (bits < codeSize && bi < block.length) {
				datum |= (block[bi++] & 0xff) << bits;
				bits += 8;
			}
			if (bits < codeSize) {
				break;
			}
			int code = datum & mask;
			datum >>= codeSize;
			bits -= codeSize;
			if (code == clear) {
				codeSize = minSize + 1;
				mask = (1 << codeSize) - 1;
				available = clear + 2;
				old = -1;
				continue;
			}
			if (code == clear + 1 || code > available) {
				break;
			}
			if (old == -1) {
				if (code > clear) {
					break;
				}
				pixels[pi++] = suffix[code];
				old = code;
				first = code;
				continue;
			}
			int in = code;
			int top = 0;
			if (code == available) {
				stack[top++] = (byte) first;
				code = old;
			}
			while (code > clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			stack[top++] = (byte) first;
			if (available < MAX_CODES) {
				prefix[available] = (short) old;
				suffix[available] = (byte) first;
				available++;
				if ((available & mask) == 0 && available < MAX_CODES) {
					codeSize++;
					mask += available;
				}
			}
			old = in;
			while (top > 0 && pi < count) {
				pixels[pi++] = stack[--top];
			}
		}
		return pixels;
	}

	private int[] readColorTable(int size) {
		int[] table = new int[size];
		for (int i = 0; i < size; i++) {
			table[i] = 0xff000000 | (readByte() << 16) | (readByte() << 8)
					| readByte();
		}
		return table;
	}

	/** The sub-blocks of a data stream, joined. */
	private byte[] readBlocks() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size;
		while ((size = readByte()) > 0 && pos < data.length) {
			int n = Math.min(size, data.length - pos);
			out.write(data, pos, n);
			pos += size;
		}
		return out.toByteArray();
	}

	private void skipBlocks() {
		int size;
		while ((size = readByte()) > 0 && pos < data.length) {
			pos += size;
		}
	}

	private int readByte() {
		// past the end reads 0 and still advances, so a cut stream shows as pos > data.length
		if (pos >= data.length) {
			pos++;
			return 0;
		}
		return data[pos++] & 0xff;
	}

	private int readShort() {
		return readByte() | (readByte() << 8);
	}

	public int getFrameCount() {
		return frames.size();
	}

	/** The first frame, or null when nothing was decoded. */
	public Bitmap getImage() {
		frameIndex = 0;
		return frames.isEmpty() ? null : frames.get(0);
	}

	/** The frame after the last one given, from the first again after the last. */
	public Bitmap nextBitmap() {
		if (frames.isEmpty()) {
			return null;
		}
		frameIndex = (frameIndex + 1) % frames.size();
		return frames.get(frameIndex);
	}

	/** The delay of frame n in milliseconds, -1 for no such frame. */
	public int getDelay(int n) {
		return n >= 0 && n < delays.size() ? delays.get(n) : -1;
	}

	public static void closeStream(InputStream in) {
		if (null == in) {
			return;
		}
		try {
			in.close();
		} catch (IOException e) {
			GenseeLog.e(TAG, e);
		}
	}
}
