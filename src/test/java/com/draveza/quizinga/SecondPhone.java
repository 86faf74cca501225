package com.draveza.quizinga;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.parser.Packet;
import io.socket.parser.Parser;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Another player's phone: a plain client of the game server that signs in as the given Facebook
 * user and emits the app's events. It keeps every event the server sends it, in order per name.
 */
public class SecondPhone {

	private final Socket socket;
	private final Map<String, ConcurrentLinkedQueue<Object>> received = new HashMap<String, ConcurrentLinkedQueue<Object>>();

	public SecondPhone(String fbid, String name) {
		Phone.startStandIns();
		IO.Options options = new IO.Options();
		options.forceNew = true;
		options.reconnection = false;
		options.transports = new String[] { "websocket" };
		try {
			socket = IO.socket(BuildConfig.SERVER_URL, options);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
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
		try {
			emit("login", new JSONObject().put("FBID", fbid).put("FBNAME", name).put("FBPIC", "undefined")
					.put("FBCITY", "AP").put("FBCOUNTRY", "India").put("gcmKey", ""));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		next("success");
	}

	private synchronized ConcurrentLinkedQueue<Object> queue(String event) {
		if (!received.containsKey(event)) {
			received.put(event, new ConcurrentLinkedQueue<Object>());
		}
		return received.get(event);
	}

	public void emit(String event, Object payload) {
		socket.emit(event, payload);
	}

	/** The next payload of the event not taken yet, waiting for it (the app's main looper runs meanwhile). */
	public Object next(String event) {
		final ConcurrentLinkedQueue<Object> queue = queue(event);
		Phone.waitUntil(event + " at the second phone", () -> queue.peek() != null);
		return queue.poll();
	}
}
