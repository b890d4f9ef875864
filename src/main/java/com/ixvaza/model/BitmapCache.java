package com.ixvaza.model;

import android.graphics.Bitmap;

// Hands an edited image from one screen to the next
public class BitmapCache {

	private static BitmapCache instance;
	private Bitmap bitmap;

	public static BitmapCache getInstance() {
		if (instance == null)
			instance = new BitmapCache();
		return instance;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
