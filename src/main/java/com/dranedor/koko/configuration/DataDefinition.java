/*
 * Pairs a parameter name with the DataType of its values; KokoServerStub compares instances by
 * this name.
 */
package com.dranedor.koko.configuration;

/**
 * One parameter that an application's events carry: its name and the type of its values.
 */
public class DataDefinition {
	
	private String name;
	private DataType type;
	
	public DataDefinition(String name, DataType type) {
		this.name = name;
		this.type = type;
	}
	
	public DataType getType() {
		return type;
	}
}
