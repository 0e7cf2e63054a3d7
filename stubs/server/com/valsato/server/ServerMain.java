// Starts the app's stand-in servers (stubs/server): the backend and the socket relay, on the given ports or free
// ones, and prints the valsato.server value (the relay, which forwards other requests to the backend).
// Arguments: [backendPort [relayPort]].
package com.valsato.server;

public class ServerMain {
    public static void main(String[] args) throws Exception {
        BackendServer backend = BackendServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        SocketRelay relay = args.length > 1 ? SocketRelay.start(Integer.parseInt(args[1]), backend.url())
                : SocketRelay.start(backend.url());
        System.out.println("valsato.server=" + relay.url());
    }
}
