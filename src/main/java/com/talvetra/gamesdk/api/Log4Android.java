/*
 * Binds a fixed tag to Log's verbose, debug and info levels.
 */
package com.talvetra.gamesdk.api;

import android.util.Log;

/**
 * Writes to android.util.Log under a tag: the given one, or the owner's class name.
 */
public class Log4Android {
	private final String tag;

	public Log4Android(String tag) {
		this.tag = tag;
	}

	public Log4Android(Object owner) {
		// Uses the runtime class, so a subclass gives its own simple name, and an anonymous class
		// gives an empty tag.
		this(owner.getClass().getSimpleName());
	}

	public void log(String message) {
		Log.v(tag, message);
	}

	public void debug(String message) {
		Log.d(tag, message);
	}

	public void info(String message) {
		Log.i(tag, message);
	}
}
