/*
 * Immutable pair of URL and caching flag passed to ImageLoader.loadImage; the URL is also the
 * cache key.
 */
package com.talvetra.gamesdk.api;

/**
 * An image to download; with cache set, ImageLoader keeps it in memory by URL.
 */
public class ImageRequest {
	private final String url;
	private final boolean cache;

	public ImageRequest(String url, boolean cache) {
		this.url = url;
		this.cache = cache;
	}

	public String getUrl() {
		return url;
	}

	public boolean isCache() {
		return cache;
	}
}
