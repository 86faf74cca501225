// Stand-in for Facebook's Android SDK 3.x FacebookOperationCanceledException: what a dialog of the
// stand-in answers with when the user cancels it.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	private static final long serialVersionUID = 1L;

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
