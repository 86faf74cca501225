// Stand-in for Facebook's Android SDK 3.x FacebookException: an error a request or dialog of the
// stand-in answers with.
package com.facebook;

public class FacebookException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookException(String message) {
		super(message);
	}
}
