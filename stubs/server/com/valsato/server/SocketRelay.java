// Stand-in for the app's socket.io room relay (stubs/server), over netty-socketio (protocol of socket.io-client
// 1.0.0): "friendJoin" (room) joins a room; "friendLocation" (room, location JSON string) reaches the room as
// {"location": <the string>}; "light" (room, 1 or 0) reaches it as the number. Each side listens only to the
// other side's event, so the sender is not left out (both sides may share one socket in one JVM). Every other
// HTTP request is forwarded to the backend, so one URL (valsato.server) serves the app's requests and its socket.
package com.valsato.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Map;

public class SocketRelay {
    private final SocketIOServer server;

    private SocketRelay(int port, String backend) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        config.setAllowCustomRequests(true);
        server = new SocketIOServer(config);
        server.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline p) {
                super.addSocketioHandlers(p);
                p.addBefore(WRONG_URL_HANDLER, "backend", new SimpleChannelInboundHandler<FullHttpRequest>() {
                    @Override
                    protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest req) throws Exception {
                        ctx.writeAndFlush(forward(backend, req));
                    }
                });
            }
        });
        server.addEventListener("friendJoin", String.class, (client, room, ack) -> client.joinRoom(room));
        server.addMultiTypeEventListener("friendLocation", (client, args, ack) ->
                server.getRoomOperations(args.get(0)).sendEvent("friendLocation",
                        Map.of("location", args.<String>get(1))), String.class, String.class);
        server.addMultiTypeEventListener("light", (client, args, ack) ->
                server.getRoomOperations(args.get(0)).sendEvent("light", args.<Integer>get(1)),
                String.class, Integer.class);
        server.start();
    }

    private static FullHttpResponse forward(String backend, FullHttpRequest req) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backend + req.uri()).openConnection();
        c.setRequestMethod(req.method().name());
        String type = req.headers().get(HttpHeaderNames.CONTENT_TYPE);
        if (type != null) {
            c.setRequestProperty("Content-Type", type);
        }
        byte[] in = new byte[req.content().readableBytes()];
        req.content().readBytes(in);
        if (in.length > 0) {
            c.setDoOutput(true);
            c.getOutputStream().write(in);
        }
        InputStream is = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                HttpResponseStatus.valueOf(c.getResponseCode()), Unpooled.wrappedBuffer(is.readAllBytes()));
        if (c.getContentType() != null) {
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, c.getContentType());
        }
        HttpUtil.setContentLength(res, res.content().readableBytes());
        return res;
    }

    /** On a free port, forwarding other requests to the backend at that URL. */
    public static SocketRelay start(String backend) throws IOException {
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        return start(port, backend);
    }

    public static SocketRelay start(int port, String backend) {
        return new SocketRelay(port, backend);
    }

    public int port() {
        return server.getConfiguration().getPort();
    }

    /** The relay's URL: the valsato.server value for the app's requests and socket. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** How many sockets joined the room (friendJoin); tests wait on it before a room event. */
    public int roomSize(String room) {
        return server.getRoomOperations(room).getClients().size();
    }
}
