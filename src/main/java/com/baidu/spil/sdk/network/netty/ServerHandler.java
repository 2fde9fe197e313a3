/*
 * Netty inbound handler that relays channel lifecycle events and incoming data to a single
 * SocketEventListener given at construction. Each event is forwarded only when the listener is
 * non-null. On an exception the stack trace is printed and the channel is closed before
 * onException is called.
 */
package com.baidu.spil.sdk.network.netty;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class ServerHandler extends ChannelInboundHandlerAdapter {
    private SocketEventListener listener;

    public interface SocketEventListener {
        void onRead(ChannelHandlerContext ctx, ByteBuf byteBuf);

        void onActive();

        void onReadComplete();

        void onInactive();

        void onException();
    }

    public ServerHandler(SocketEventListener socketEventListener) {
        this.listener = socketEventListener;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        if (this.listener != null) {
            this.listener.onActive();
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (this.listener != null) {
            // Casts msg to ByteBuf, so no earlier handler in the pipeline may turn the bytes into
            // other objects. The buffer is neither released nor passed further down the pipeline
            // here, so handling its release falls to the listener.
            this.listener.onRead(ctx, (ByteBuf) msg);
        }
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        if (this.listener != null) {
            this.listener.onReadComplete();
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        if (this.listener != null) {
            this.listener.onInactive();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        cause.printStackTrace();
        ctx.close();
        if (this.listener != null) {
            this.listener.onException();
        }
    }
}
