// Stand-in for Facebook's Android SDK 3.x FacebookRequestError: why a Request of the stand-in failed.
package com.facebook;

public class FacebookRequestError {

	private final String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
