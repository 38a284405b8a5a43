/*
 * Immutable value that getQuestions builds from each element of the server's questions array.
 */
package com.talvetra.gamesdk.api;

/**
 * One common question: its id, an optional label shown as a tag, and its text.
 */
public class Question {
	private final String id;
	private final String label;
	private final String content;

	public Question(String id, String label, String content) {
		this.id = id;
		// Normalized here so that getLabel never returns null; id and content are stored as given,
		// null included.
		this.label = label == null ? "" : label;
		this.content = content;
	}

	public String getId() {
		return id;
	}

	/**
	 * Never null; "" when the question has no label.
	 */
	public String getLabel() {
		return label;
	}

	public String getContent() {
		return content;
	}
}
