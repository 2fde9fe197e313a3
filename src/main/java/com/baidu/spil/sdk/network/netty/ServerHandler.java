package com.baidu.spil.sdk.network.netty;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class ServerHandler extends ChannelInboundHandlerAdapter {
    private SocketEventListener listener;

    public interface SocketEventListener {
        void onRead(ChannelHandlerContext channelHandlerContext, ByteBuf byteBuf);

        void onActive();

        void onReadComplete();

        void onInactive();

        void onException();
    }

    public ServerHandler(SocketEventListener socketEventListener) {
        this.listener = socketEventListener;
    }

    @Override
    public void channelActive(ChannelHandlerContext channelHandlerContext) throws Exception {
        if (this.listener != null) {
            this.listener.onActive();
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext channelHandlerContext, Object obj) throws Exception {
        if (this.listener != null) {
            this.listener.onRead(channelHandlerContext, (ByteBuf) obj);
        }
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext channelHandlerContext) throws Exception {
        if (this.listener != null) {
            this.listener.onReadComplete();
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext channelHandlerContext) throws Exception {
        if (this.listener != null) {
            this.listener.onInactive();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext channelHandlerContext, Throwable th) throws Exception {
        th.printStackTrace();
        channelHandlerContext.close();
        if (this.listener != null) {
            this.listener.onException();
        }
    }
}
