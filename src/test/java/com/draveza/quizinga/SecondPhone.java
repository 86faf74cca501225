package com.draveza.quizinga;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/** Another player's phone: a second client of the stand-in game server, sending what that app would. */
public class SecondPhone {

	private final Socket socket;

	public SecondPhone() throws Exception {
		IO.Options options = new IO.Options();
		options.transports = new String[] { "websocket" };
		socket = IO.socket(BuildConfig.SERVER_URL, options);
		socket.connect();
	}

	/** Sends an event and waits until the server has handled it. */
	public void emit(String event, JSONObject payload) throws InterruptedException {
		final CountDownLatch handled = new CountDownLatch(1);
		socket.emit(event, new Object[] { payload }, new Ack() {
			@Override
			public void call(Object... args) {
				handled.countDown();
			}
		});
		if (!handled.await(20, TimeUnit.SECONDS)) {
			throw new AssertionError("the server did not handle " + event);
		}
	}

	public void close() {
		socket.close();
	}
}
