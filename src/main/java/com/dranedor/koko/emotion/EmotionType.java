/*
 * Fixes six emotions with ids 1 to 6; the stub labels an event by the id in its classifier.
 */
package com.dranedor.koko.emotion;

/**
 * The basic emotions Koko tracks. The id is what an event's classifier is sent as.
 */
public enum EmotionType {
	HAPPY(1), SAD(2), ANGRY(3), AFRAID(4), SURPRISED(5), DISGUSTED(6);
	
	private final int id;
	
	private EmotionType(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
}
