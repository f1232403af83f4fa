/*
 * Holds the bitmap of one picked image.
 */
package com.ixtalor.sdjjradio.pojos;

import android.graphics.Bitmap;

/**
 * 选择图片时的一张图片
 */
public class ImagePick {
	private Bitmap imageBitmap;

	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}
}
