// Stand-in for the old socket.io Java client's SocketIOException (io.socket): the error that
// IOCallback.onError receives when a connection fails or breaks.
package io.socket;

public class SocketIOException extends Exception {

	private static final long serialVersionUID = 1L;

	public SocketIOException(String message, Throwable cause) {
		super(message, cause);
	}
}
