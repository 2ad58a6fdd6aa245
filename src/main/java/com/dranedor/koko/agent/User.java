/*
 * Holds a user's id and names for registration; only serialization reads the fields, and
 * KokoServerStub reads the userId key.
 */
package com.dranedor.koko.agent;

/**
 * A user (agent) of Koko, sent as JSON when KokoEndpoint registers the user.
 */
public class User {
	
	private String userId;
	private String firstName;
	private String lastName;
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
}
