package com.draveza.quizinga;

import static org.junit.Assert.assertTrue;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.parser.Packet;
import io.socket.parser.Parser;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Another player's phone: a plain client of the game server that signs in as a Facebook user and
 * keeps every event the server sends it, in order, per event name.
 */
public class SecondPhone {

	public final String fbid;
	public final String name;
	private final Socket socket;
	private final Map<String, BlockingQueue<Object>> received = new ConcurrentHashMap<>();

	public SecondPhone(String fbid, String name) throws Exception {
		this.fbid = fbid;
		this.name = name;
		Phone.startStandIns();
		IO.Options options = new IO.Options();
		options.forceNew = true;
		options.transports = new String[] { "websocket" };
		socket = IO.socket(BuildConfig.SERVER_URL, options);
		socket.io().on(Manager.EVENT_PACKET, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				Packet<?> packet = (Packet<?>) args[0];
				if (packet.type == Parser.EVENT) {
					JSONArray data = (JSONArray) packet.data;
					queue(data.optString(0)).add(data.length() > 1 ? data.opt(1) : JSONObject.NULL);
				}
			}
		});
		socket.connect();
		emit("login", with("FBPIC", "undefined", "FBCITY", "Hyderabad", "FBCOUNTRY", "India", "gcmKey", ""));
		next("success");
	}

	/** The payload {FBID, FBNAME} of this phone's user with the given keys and values added. */
	public JSONObject with(Object... keysAndValues) throws JSONException {
		JSONObject payload = new JSONObject().put("FBID", fbid).put("FBNAME", name);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			payload.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return payload;
	}

	/** Challenges the given users to the topic and returns the new room's id. */
	public String challenge(String subTopic, String... challenged) throws Exception {
		emit("challenge", with("FBPIC", "undefined", "FBCOUNTRY", "India", "FBCITY", "Hyderabad", "subTopic", subTopic,
				"challengedFBIDs", new JSONArray(challenged)));
		return ((JSONObject) next("loggedInID")).getString("roomI");
	}

	/** Sends an event and waits until the server has handled it. */
	public void emit(String event, Object payload) throws InterruptedException {
		final CountDownLatch handled = new CountDownLatch(1);
		socket.emit(event, new Object[] { payload }, new Ack() {
			@Override
			public void call(Object... args) {
				handled.countDown();
			}
		});
		assertTrue("the server did not handle " + event, handled.await(20, TimeUnit.SECONDS));
	}

	/** The next payload of the event not taken yet, waiting for it (the app's main looper runs meanwhile). */
	public Object next(String event) {
		final BlockingQueue<Object> queue = queue(event);
		Phone.waitUntil(event + " on " + name + "'s phone", () -> queue.peek() != null);
		return queue.poll();
	}

	public void close() {
		socket.disconnect();
	}

	private BlockingQueue<Object> queue(String event) {
		return received.computeIfAbsent(event, k -> new LinkedBlockingQueue<>());
	}
}
