// Stand-in for the old socket.io Java client's SocketIO (io.socket): one connection to a
// socket.io server, reporting to an IOCallback. It hands on to the served client
// io.socket:socket.io-client (io.socket.client.IO / Socket):
// - connect, disconnect and connection errors reach onConnect, onDisconnect and onError;
// - every event the server sends reaches on(event, null, args) with the payload as the served
//   client delivers it (JSONObject, JSONArray, String, ...). The served client has no catch-all
//   listener, so the events are read from its Manager's "packet" event, which carries every
//   decoded packet; EVENT and BINARY_EVENT packets of this socket's namespace are passed on.
// emit sends every event to the server, also those whose names the served client keeps for
// itself ("reconnect", "connect", "ping", ...; Singeltonsocket emits "reconnect"); the served
// client queues emits made before the connection is up.
// It speaks WebSocket only: starting with the served client's long polling, events a server
// (netty-socketio 2.0.12) sent while the client connected were lost.
// The served protocol has no separate plain messages: a server's send() arrives as the event
// "message" through on(), so onMessage is never called.
// The served client does not reconnect by itself here: like the old client, a SocketIO ends with
// one onDisconnect or onError and the owner opens a new one. A deliberate disconnect() also ends
// with onDisconnect. Such endings are reported at most once per RECONNECT_DELAY_MS across all
// SocketIOs, so an owner that reconnects from them cannot storm a server that is down.
// All callbacks arrive on the served client's "EventThread", never on the main thread.
package io.socket;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.parser.Packet;
import io.socket.parser.Parser;
import io.socket.thread.EventThread;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocketIO {

	static final long RECONNECT_DELAY_MS = 1000;

	private static SSLContext sslContext;
	private static OkHttpClient secureClient;
	private static long lastEnd;
	private static ScheduledExecutorService delayer;

	private final Socket socket;
	private final AtomicBoolean ended = new AtomicBoolean();
	private IOCallback callback;

	public SocketIO(String url) throws MalformedURLException {
		URL parsed = new URL(url);
		IO.Options options = new IO.Options();
		options.forceNew = true;
		options.reconnection = false;
		options.transports = new String[] { "websocket" };
		if ("https".equals(parsed.getProtocol()) && sslContext != null) {
			OkHttpClient client = secureClient();
			options.callFactory = client;
			options.webSocketFactory = client;
		}
		try {
			socket = IO.socket(url, options);
		} catch (URISyntaxException e) {
			throw new MalformedURLException(e.getMessage());
		}
	}

	public static synchronized void setDefaultSSLSocketFactory(SSLContext context) {
		if (context != sslContext) {
			sslContext = context;
			secureClient = null;
		}
	}

	// One HTTP client for all https connections, trusting what the platform trusts.
	private static synchronized OkHttpClient secureClient() throws MalformedURLException {
		if (secureClient != null) {
			return secureClient;
		}
		try {
			TrustManagerFactory factory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					secureClient = new OkHttpClient.Builder().sslSocketFactory(
							sslContext.getSocketFactory(), (X509TrustManager) manager)
							.build();
					return secureClient;
				}
			}
		} catch (Exception e) {
			throw new MalformedURLException("no TLS set-up: " + e);
		}
		throw new MalformedURLException("no X509 trust manager");
	}

	public void connect(IOCallback callback) {
		this.callback = callback;
		socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				if (!ended.get()) {
					SocketIO.this.callback.onConnect();
				}
			}
		});
		socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				end(null);
			}
		});
		Emitter.Listener error = new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				Object cause = args.length > 0 ? args[0] : null;
				end(new SocketIOException("socket.io connection failed: " + cause,
						cause instanceof Throwable ? (Throwable) cause : null));
			}
		};
		socket.on(Socket.EVENT_CONNECT_ERROR, error);
		socket.on(Socket.EVENT_CONNECT_TIMEOUT, error);
		socket.on(Socket.EVENT_ERROR, error);
		final String nsp = "/";
		socket.io().on(Manager.EVENT_PACKET, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				Packet<?> packet = (Packet<?>) args[0];
				if ((packet.type == Parser.EVENT || packet.type == Parser.BINARY_EVENT)
						&& nsp.equals(packet.nsp) && !ended.get()) {
					JSONArray data = (JSONArray) packet.data;
					if (data.length() == 0) {
						return;
					}
					Object[] payload = new Object[data.length() - 1];
					for (int i = 1; i < data.length(); i++) {
						Object value = data.opt(i);
						payload[i - 1] = value == JSONObject.NULL ? null : value;
					}
					SocketIO.this.callback.on(data.opt(0).toString(), null, payload);
				}
			}
		});
		socket.connect();
	}

	public void emit(String event, Object... args) {
		socket.emit(event, args, null);
	}

	public void disconnect() {
		socket.disconnect();
		end(null);
	}

	// Reports this connection's end once (onDisconnect when error is null, else onError), no
	// sooner than RECONNECT_DELAY_MS after the previous ending of any SocketIO.
	private void end(final SocketIOException error) {
		if (!ended.compareAndSet(false, true) || callback == null) {
			return;
		}
		if (error != null) {
			socket.disconnect();
		}
		long delay;
		synchronized (SocketIO.class) {
			long now = System.currentTimeMillis();
			delay = Math.max(0, lastEnd + RECONNECT_DELAY_MS - now);
			lastEnd = now + delay;
			if (delayer == null) {
				delayer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r, "SocketIO-delay");
						thread.setDaemon(true);
						return thread;
					}
				});
			}
		}
		final Runnable report = new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					callback.onDisconnect();
				} else {
					callback.onError(error);
				}
			}
		};
		delayer.schedule(new Runnable() {
			@Override
			public void run() {
				EventThread.exec(report);
			}
		}, delay, TimeUnit.MILLISECONDS);
	}
}
