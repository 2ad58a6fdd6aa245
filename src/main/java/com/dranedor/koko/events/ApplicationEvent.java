/*
 * Bundles a user id, an app id and data instances as one event; the fields are read only when
 * serialized.
 */
package com.dranedor.koko.events;

import java.util.List;

/**
 * An event of one user in one application, with the data instances it carries.
 */
public class ApplicationEvent {
	
	private String userId;
	private String appId;
	private List<DataInstance> data;
	
	public ApplicationEvent(String userId, String appId, List<DataInstance> data) {
		this.userId = userId;
		this.appId = appId;
		this.data = data;
	}
}
