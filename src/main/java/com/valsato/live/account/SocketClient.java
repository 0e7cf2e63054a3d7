/*
 * Holds one static socket.io Socket: createSocket builds it, listen registers handlers, connect
 * opens it and emit sends. connect, emit and listen use the socket without a null check, so
 * createSocket must run first. disconnect clears the socket, after which createSocket and listen
 * are needed again.
 */
package com.valsato.live.account;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * One process-wide socket.io connection to the room relay. Its URL goes through the same
 * "valsato.server" setting as RequestFactory.
 */
public class SocketClient {
    private static final String SOCKET_URL = "http://www.socket-server.example:3000";
    private static Socket socket;

    /**
     * Keeps the existing socket if there is one.
     */
    public static void createSocket() {
        if (socket == null) {
            try {
                // A connection of its own (the manager of a socket just disconnected may still be closing),
                // over a WebSocket from the start: a room event sent while polling upgrades can be lost
                IO.Options options = new IO.Options();
                options.forceNew = true;
                options.transports = new String[]{"websocket"};
                socket = IO.socket(RequestFactory.withServer(SOCKET_URL), options);
            } catch (URISyntaxException e) {
                // A malformed URL is rethrown unchecked, so the caller sees it, and socket stays
                // null.
                throw new IllegalStateException(e);
            }
        }
    }

    public static void connect() {
        socket.connect();
    }

    /**
     * Closes the connection and drops the socket and its listeners; createSocket makes a new one.
     */
    public static void disconnect() {
        if (socket != null) {
            socket.disconnect();
            // off removes every handler, so those registered through listen do not carry over to
            // the next socket.
            socket.off();
            socket = null;
        }
    }

    public static void emit(String event, Object... args) {
        socket.emit(event, args);
    }

    public static void listen(String event, Emitter.Listener listener) {
        socket.on(event, listener);
    }
}
