/*
 * Holds each emotion type's share; nothing here sets the map, so only deserialization fills it.
 */
package com.dranedor.koko.emotion;

import java.util.Map;

/**
 * An emotional state as the server reports it: each emotion type with its share.
 */
public class EmotionVector {
	
	private Map<EmotionType, Double> emotions;
	
	public Map<EmotionType, Double> getEmotions() {
		return emotions;
	}
}
