// Stand-in for the old socket.io Java client's IOAcknowledge (io.socket): the handle a server
// event's acknowledgement would be answered through. The app never answers one, so it has no
// members and SocketIO hands on() null for it.
package io.socket;

public interface IOAcknowledge {
}
