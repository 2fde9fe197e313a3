// Stand-in cloud part: the speaker SDK's push server, a Pomelo connector over WebSocket (which the
// JDK HttpServer cannot serve). The push address answers with a redirect to a loopback WebSocket
// server (netty) that speaks Pomelo's packages (com.zvidia.pomelo.protocol.PomeloMessage). A
// connection logs in with its account's BDUSS (route connector.connector_handler.login); a sync
// request (connector.connector_handler.request, {"name":"sync","data":{"msgid":N}}) is answered with
// the account's messages above N not yet sent on that connection; push() keeps messages for an
// account and sends them on the route "msg" to each of its connections.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zvidia.pomelo.protocol.PomeloMessage;

import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.util.AttributeKey;
import io.netty.util.concurrent.DefaultThreadFactory;

public class PushApi {
    private static final String HOST = "push.speaker.example/";
    private static final AttributeKey<Session> SESSION = AttributeKey.valueOf("session");
    /** One server for the process, like the cloud's HTTP server; it serves the running cloud. */
    private static Channel server;

    /** Each account's messages (by BDUSS), oldest first, and its logged-in connections. */
    static class State extends HashMap<String, List<JsonObject>> {
        final List<Session> sessions = new ArrayList<>();
    }

    /** A logged-in connection: its account and the ids of the messages sent on it. */
    private static class Session {
        final Channel channel;
        final State state;
        final String bduss;
        final Set<Long> sent = new HashSet<>();

        Session(Channel channel, State state, String bduss) {
            this.channel = channel;
            this.state = state;
            this.bduss = bduss;
        }
    }

    static void install(SpeakerCloud cloud) {
        String connector = "http://127.0.0.1:" + start() + "/" + HOST;
        cloud.decorate((req, headers) -> {
            if ((req.host + req.path).equals(HOST)) {
                headers.set("Location", connector);
            }
        });
        cloud.on("GET", HOST, req -> SpeakerCloud.Resp.status(307, connector));
    }

    /** The cloud has new messages (JSON objects with a msgid) for the account of bduss. */
    public static void push(SpeakerCloud cloud, String bduss, String... messages) {
        State state = cloud.state(State.class);
        synchronized (state) {
            for (String m : messages) {
                state.computeIfAbsent(bduss, k -> new ArrayList<>()).add(new JsonParser().parse(m).getAsJsonObject());
            }
            for (Session session : state.sessions) {
                if (session.bduss.equals(bduss) && session.channel.isActive()) {
                    send(session.channel, 0, PomeloMessage.TYPE_PUSH, "msg", "{\"data\":" + unsent(session, Long.MIN_VALUE) + "}");
                }
            }
        }
    }

    /** The account's messages above msgid not yet sent on the session, now marked sent. */
    private static JsonArray unsent(Session session, long msgid) {
        JsonArray list = new JsonArray();
        synchronized (session.state) {
            for (JsonObject m : session.state.getOrDefault(session.bduss, new ArrayList<>())) {
                long id = m.get("msgid").getAsLong();
                if (id > msgid && session.sent.add(id)) {
                    list.add(m);
                }
            }
        }
        return list;
    }

    private static void send(Channel channel, int type, byte[] body) {
        channel.writeAndFlush(new BinaryWebSocketFrame(Unpooled.wrappedBuffer(PomeloMessage.encodePackage(type, body))));
    }

    private static void send(Channel channel, int id, int type, String route, String body) {
        send(channel, PomeloMessage.PKG_DATA, PomeloMessage.encodeMessage(id, type, route, body));
    }

    private static void receive(Channel channel, byte[] pkg) throws Exception {
        byte[] body = Arrays.copyOfRange(pkg, 4, pkg.length);
        if (pkg[0] == PomeloMessage.PKG_HANDSHAKE) {
            send(channel, PomeloMessage.PKG_HANDSHAKE, "{\"code\":200,\"sys\":{\"heartbeat\":0}}".getBytes(StandardCharsets.UTF_8));
        } else if (pkg[0] == PomeloMessage.PKG_DATA) {
            PomeloMessage.Message m = PomeloMessage.decodeMessage(body);
            JSONObject json = m.getBodyJson();
            if ("connector.connector_handler.login".equals(m.getRoute())) {
                String setting = System.getProperty("assistant.passport.account");
                String bduss = json.optString("bduss");
                SpeakerCloud cloud = SpeakerCloud.get();
                if (cloud == null || setting == null || !bduss.equals(setting.split(":")[1])) {
                    send(channel, PomeloMessage.PKG_KICK, "not logged in".getBytes(StandardCharsets.UTF_8));
                    channel.writeAndFlush(new CloseWebSocketFrame()).addListener(ChannelFutureListener.CLOSE);
                    return;
                }
                State state = cloud.state(State.class);
                Session session = new Session(channel, state, bduss);
                synchronized (state) {
                    state.sessions.add(session);
                }
                channel.attr(SESSION).set(session);
                send(channel, m.getId(), PomeloMessage.TYPE_RESPONSE, null, "{\"code\":200}");
            } else if ("connector.connector_handler.request".equals(m.getRoute())) {
                Session session = channel.attr(SESSION).get();
                long msgid = json.getJSONObject("data").getLong("msgid");
                send(channel, m.getId(), PomeloMessage.TYPE_RESPONSE, null,
                        "{\"code\":200,\"data\":" + (session == null ? "[]" : unsent(session, msgid)) + "}");
            }
        }
    }

    private static synchronized int start() {
        if (server == null) {
            server = new ServerBootstrap().group(new NioEventLoopGroup(1, new DefaultThreadFactory("push-server", true)))
                    .channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536),
                                    new WebSocketServerProtocolHandler("/" + HOST),
                                    new SimpleChannelInboundHandler<BinaryWebSocketFrame>() {
                                        @Override
                                        protected void channelRead0(ChannelHandlerContext ctx, BinaryWebSocketFrame frame) throws Exception {
                                            receive(ctx.channel(), ByteBufUtil.getBytes(frame.content()));
                                        }
                                    });
                        }
                    })
                    .bind(InetAddress.getLoopbackAddress(), 0).syncUninterruptibly().channel();
        }
        return ((InetSocketAddress) server.localAddress()).getPort();
    }
}
