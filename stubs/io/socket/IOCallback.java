// Stand-in for the old socket.io Java client's IOCallback (io.socket): what a SocketIO reports
// to. Every event the server sends reaches on(event, ack, args).
package io.socket;

import org.json.JSONObject;

public interface IOCallback {

	void onDisconnect();

	void onConnect();

	void onMessage(String data, IOAcknowledge ack);

	void onMessage(JSONObject json, IOAcknowledge ack);

	void on(String event, IOAcknowledge ack, Object... args);

	void onError(SocketIOException socketIOException);
}
