// Stand-in for Facebook's Android SDK 3.x Response: the outcome of a Request of the stand-in,
// either the object the graph answered or the error.
package com.facebook;

public class Response {

	private final Object result;
	private final FacebookException error;

	Response(Object result, FacebookException error) {
		this.result = result;
		this.error = error;
	}

	/** Null when the request succeeded. */
	public FacebookRequestError getError() {
		return error == null ? null : new FacebookRequestError(error.getMessage());
	}

	@Override
	public String toString() {
		return error != null ? "Response{error=" + error.getMessage() + "}"
				: "Response{" + result + "}";
	}
}
