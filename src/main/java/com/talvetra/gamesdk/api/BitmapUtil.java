/*
 * Loads an image file and resizes it in one step.
 */
package com.talvetra.gamesdk.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapUtil {

	/**
	 * Decodes the image file and scales it to width x height. Returns null when the file does not
	 * decode.
	 */
	public static Bitmap decodeScaledBitmap(File file, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			return null;
		}
		// Filtering smooths the scaling. Aspect ratio is not kept, so a 200x100 image scaled to
		// 64x64 comes out stretched.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
