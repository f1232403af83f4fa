/*
 * Blurs a bitmap for use as a background by running a 21-pixel-wide box average three times in
 * each direction. Each blur() call averages along rows and writes its result transposed, so the
 * second call in every round works on the first call's columns. After an even number of calls the
 * pixels are back in their original orientation in `in`, which is copied into a new ARGB_8888
 * bitmap.
 */
package com.ixtalor.sdjjradio.utils;

import android.graphics.Bitmap;

//盒式模糊，用于背景图
public class BoxBlurBitmap {
	/**
	 * Window half-width: each output channel is the mean of 2*10+1 = 21 neighbouring pixels.
	 */
	private static final int RADIUS = 10;
	private static final int ITERATIONS = 3;

	public static Bitmap BoxBlurFilter(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] in = new int[width * height];
		int[] out = new int[width * height];
		bmp.getPixels(in, 0, width, 0, 0, width, height);
		// Each round does two transposing passes, horizontal then vertical, so `in` holds the
		// upright image after every round.
		for (int i = 0; i < ITERATIONS; i++) {
			blur(in, out, width, height);
			blur(out, in, height, width);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(in, 0, width, 0, 0, width, height);
		return bitmap;
	}

	//水平方向模糊 in，转置写入 out
	private static void blur(int[] in, int[] out, int width, int height) {
		int div = RADIUS * 2 + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			for (int x = 0; x < width; x++) {
				int a = 0, r = 0, g = 0, b = 0;
				for (int k = -RADIUS; k <= RADIUS; k++) {
					// Indices past either end are clamped to the edge, so border pixels are
					// repeated rather than read from the next row.
					int p = in[row + Math.min(Math.max(x + k, 0), width - 1)];
					// Unsigned shift keeps alpha at 0..255; with a signed shift, opaque pixels
					// would give negative sums.
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
				}
				// Integer division truncates, so a uniform channel of 255 stays 255 (21*255/21)
				// and other sums round down.
				out[x * height + y] = (a / div) << 24 | (r / div) << 16 | (g / div) << 8 | b / div;
			}
		}
	}
}
