package com.dranedor.koko.client.json;

/**
 * Checked exception for every transport failure of JSONEndpoint. It keeps the underlying cause
 * when there is one.
 */
public class JSONEndpointException extends Exception {

	/**
	 * A constructor that creates a JSONEndpointException by passing a message
	 * and the exception that caused the problem.
	 * 
	 * @param message
	 * 			The message describing the cause of the problem.
	 * @param cause
	 * 			The exception that caused the problem.
	 */
	public JSONEndpointException(String message, Exception cause){
		super(message, cause);
	}

	/**
	 * A constructor that creates a JSONEndpointException by passing a message.
	 * 
	 * @param message
	 * 			The message describing the cause of the problem.
	 */
	public JSONEndpointException(String message){
		super(message);
	}

}
