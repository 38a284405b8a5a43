/*
 * Checks an in-memory map first, shows the default drawable, then downloads and decodes on an
 * AsyncTaskBase and sets the result on the main thread.
 */
package com.talvetra.gamesdk.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows a downloaded image in an ImageView. The download runs off the main thread; requests that
 * ask for it are answered from memory afterwards.
 */
public class ImageLoader {
	/** Read and written on the main thread only. */
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	/**
	 * Sets the image of the request's URL on imageView. defaultDrawable, when not null, shows
	 * until the download ends.
	 */
	public static void loadImage(final ImageRequest request, final ImageView imageView,
			Drawable defaultDrawable) {
		// Only requests with cache set add entries, so a URL requested without it is downloaded on
		// every call.
		Bitmap cached = cache.get(request.getUrl());
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (defaultDrawable != null) {
			imageView.setImageDrawable(defaultDrawable);
		}
		// The task overrides onTaskError, so a failed download shows no toast.
		new AsyncTaskBase<Object, Object, Bitmap>(imageView.getContext()) {

			@Override
			protected Bitmap executeTask(Object... params) throws Exception {
				InputStream in = new URL(request.getUrl()).openStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			}

			@Override
			protected void onTaskSuccess(Bitmap bitmap) {
				// decodeStream returns null for bytes that are not an image; the view then keeps
				// the default drawable.
				if (bitmap == null) {
					return;
				}
				if (request.isCache()) {
					// Two loads of the same URL that overlap both download, and the later put
					// replaces the earlier bitmap.
					cache.put(request.getUrl(), bitmap);
				}
				imageView.setImageBitmap(bitmap);
			}

			@Override
			protected void onTaskError(Exception e) {
				// A photo that cannot be had leaves the view as it is.
				e.printStackTrace();
			}
		}.execute();
	}
}
