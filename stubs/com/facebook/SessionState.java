// Stand-in for Facebook's Android SDK 3.x SessionState: the states a Session goes through in the
// stand-in's sign-in (see Session).
package com.facebook;

public enum SessionState {

	CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return this == CLOSED_LOGIN_FAILED;
	}
}
