/*
 * Pairs a value with the DataDefinition that says what it means and which type it has.
 */
package com.dranedor.koko.events;

import com.dranedor.koko.configuration.DataDefinition;

import java.io.Serializable;

/**
 * One value of an event, for the DataDefinition it belongs to. The id is the server's,
 * 0 on the client.
 */
public class DataInstance {
	
	/**
	 * Only deserialization can set this, since neither the constructor nor a setter does.
	 */
	private long id;
	private DataDefinition definition;
	private Serializable data;
	
	public DataInstance(DataDefinition definition, Serializable data) {
		this.definition = definition;
		this.data = data;
	}
	
	public long getId() {
		return id;
	}
	
	public DataDefinition getDefinition() {
		return definition;
	}
	
	public Serializable getData() {
		return data;
	}
}
