package com.baidu.spil.ai.network.nanohttpd.protocols.http;

import com.baidu.spil.ai.network.nanohttpd.protocols.http.response.Response;
import com.baidu.spil.ai.network.nanohttpd.protocols.http.threading.DefaultAsyncRunner;
import com.baidu.spil.ai.network.nanohttpd.protocols.http.threading.IAsyncRunner;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * A small HTTP/1.1 server: start listens on the port, and each connection is one request,
 * answered by b on its own thread and then closed.
 */
public abstract class NanoHTTPD {

    /**
     * A request that cannot be served as sent.
     */
    public static class ResponseException extends Exception {
        public ResponseException(String message) {
            super(message);
        }
    }

    private final int port;

    private volatile ServerSocket serverSocket;

    final IAsyncRunner asyncRunner = new DefaultAsyncRunner();

    public NanoHTTPD(int port) {
        this.port = port;
    }

    /**
     * Answers one request.
     */
    protected abstract Response serve(IHTTPSession session);

    public void start() throws IOException {
        final ServerSocket socket = new ServerSocket(port);
        serverSocket = socket;
        Thread listener = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        asyncRunner.exec(new ClientHandler(NanoHTTPD.this, socket.accept()));
                    } catch (IOException e) {
                        // accept fails once stop closes the socket; the loop then ends
                    }
                }
            }
        }, "NanoHttpd Main Listener");
        listener.setDaemon(true);
        listener.start();
    }

    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
