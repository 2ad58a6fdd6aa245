/*
 * Collects what registering an app sends; the fields are set by setters and read only when
 * serialized.
 */
package com.dranedor.koko.configuration;

import com.dranedor.koko.emotion.EmotionType;

import java.util.List;
import java.util.Set;

/**
 * The configuration of an application, sent as JSON when KokoEndpoint registers the app:
 * the emotions it tracks, the data its events carry and the model that predicts from them.
 */
public class ApplicationConfig {
	
	/**
	 * KokoServerStub reads the key appID, not appId as in events.
	 */
	private String appID;
	private String modelId;
	/**
	 * The stub gives each of these a share in its predictions.
	 */
	private Set<EmotionType> emotionTypes;
	private List<DataDefinition> dataDefinitions;
	
	public void setAppID(String appID) {
		this.appID = appID;
	}
	
	public void setModelId(String modelId) {
		this.modelId = modelId;
	}
	
	public void setEmotionTypes(Set<EmotionType> emotionTypes) {
		this.emotionTypes = emotionTypes;
	}
	
	public void setDataDefinitions(List<DataDefinition> dataDefinitions) {
		this.dataDefinitions = dataDefinitions;
	}
}
