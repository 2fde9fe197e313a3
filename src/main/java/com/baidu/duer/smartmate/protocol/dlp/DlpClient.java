/*
 * Each connectLocal call creates a new Socket and stores it in localSocket, and that field's
 * identity marks the current LAN connection, so a background thread whose socket was replaced or
 * dropped stops changing shared state. Each connection gets its own connect-and-read thread, all
 * writes share one single-thread executor, and every listener callback is posted to the main
 * looper. The remote side is a RemoteDlpClient that is rebuilt on each connectRemote and handed
 * the current message listener.
 */
package com.baidu.duer.smartmate.protocol.dlp;

import android.os.Handler;
import android.os.Looper;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.protocol.dlp.RemoteDlp.RemoteDlpClient;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.IMessageListener;
import com.baidu.duer.smartmate.proxy.SendMessageStatus;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Message channel to one device (DLP), over the LAN or through the server. On the LAN it is a TCP
 * connection to the address the device announced, carrying one JSON message per line (UTF-8,
 * '\n'-terminated) both ways. Through the server it is a RemoteDlpClient. Messages go out over the
 * LAN while that connection is up, else through the server. Listeners are called on the main
 * thread.
 */
public class DlpClient {
    /**
     * Ten seconds; if connecting takes longer, connect throws and onConnectionFailed is posted.
     */
    private static final int LOCAL_CONNECT_TIMEOUT_MS = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One thread carries every LAN write, so messages leave in call order and never interleave on
     * the socket.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private IMessageListener messageListener;
    /**
     * Socket of the newest LAN attempt; the reader thread compares it by identity with its own
     * socket to tell whether its attempt is still current.
     */
    private volatile Socket localSocket;
    /**
     * Set only after the current socket has connected; sendMessage and isLocalConnected read it
     * without the lock.
     */
    private volatile boolean localConnected;
    private RemoteDlpClient remoteClient;

    /**
     * The listener is also handed to an existing remote client, and connectRemote passes it to a
     * new one, so the order of these calls does not matter.
     */
    public void setMessageListener(IMessageListener listener) {
        this.messageListener = listener;
        if (remoteClient != null) {
            remoteClient.setMessageListener(listener);
        }
    }

    public void connectLocal(final String ip, final int port, final IConnectionListener listener) {
        // Closing the old socket makes its reader's readLine fail; that thread then sees it is no
        // longer current and leaves the new state alone, though if it had connected it still posts
        // onDisconnected to its own listener.
        disconnectLocal();
        final Socket socket = new Socket();
        localSocket = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket.connect(new InetSocketAddress(ip, port), LOCAL_CONNECT_TIMEOUT_MS);
                } catch (Exception e) {
                    ConsoleLogger.logExceptionWithMessage(DlpClient.class, "connectLocal " + ip + ":" + port, e);
                    // Failure is reported only if this socket is still current, not if
                    // disconnectLocal or a newer connectLocal replaced it.
                    synchronized (DlpClient.this) {
                        if (localSocket != socket) {
                            return;
                        }
                        localSocket = null;
                    }
                    post(listener, false);
                    return;
                }
                synchronized (DlpClient.this) {
                    // The socket was replaced while connecting, so it is closed quietly instead of
                    // reporting success.
                    if (localSocket != socket) {
                        closeQuietly(socket);
                        return;
                    }
                    localConnected = true;
                }
                post(listener, true);
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Each non-empty line is one message; the listener is read at delivery
                        // time, so a later setMessageListener applies to it.
                        if (!line.isEmpty()) {
                            final String message = line;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (messageListener != null) {
                                        messageListener.onMessageReceived(message);
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    ConsoleLogger.logDebug(DlpClient.class, "local connection closed: " + e.getMessage());
                }
                // State is cleared only if no newer connection took over; onDisconnected follows
                // in either case, including after disconnectLocal.
                synchronized (DlpClient.this) {
                    if (localSocket == socket) {
                        localSocket = null;
                        localConnected = false;
                    }
                }
                closeQuietly(socket);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDisconnected();
                        }
                    }
                });
            }
        }, "dlp-local").start();
    }

    private void post(final IConnectionListener listener, final boolean connected) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (connected) {
                    listener.onConnected();
                } else {
                    listener.onConnectionFailed();
                }
            }
        });
    }

    /**
     * Swaps the state under the lock and closes the socket outside it; the close wakes the reader
     * thread, which then posts onDisconnected. With nothing open, nothing happens.
     */
    public void disconnectLocal() {
        Socket socket;
        synchronized (this) {
            socket = localSocket;
            localSocket = null;
            localConnected = false;
        }
        closeQuietly(socket);
    }

    public boolean isLocalConnected() {
        return localConnected;
    }

    /**
     * The old remote client is disconnected first; the new one gets the current message listener
     * before connect is called.
     */
    public void connectRemote(String accessToken, String deviceId, String uuid, IConnectionListener listener) {
        disconnectRemote();
        remoteClient = new RemoteDlpClient(accessToken, deviceId, uuid, listener);
        remoteClient.setMessageListener(messageListener);
        remoteClient.connect();
    }

    public void disconnectRemote() {
        if (remoteClient != null) {
            remoteClient.disconnect();
            remoteClient = null;
        }
    }

    public boolean isRemoteConnected() {
        return remoteClient != null && remoteClient.isConnected();
    }

    public void sendMessage(final String message, final ISendMessageHandler sendHandler) {
        // localSocket is read once, so the write uses the socket that was checked; the LAN is used
        // whenever it is connected, then the remote client, and otherwise DISCONNECTED is
        // reported.
        final Socket socket = localSocket;
        if (localConnected && socket != null) {
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    SendMessageStatus status;
                    try {
                        OutputStream out = socket.getOutputStream();
                        out.write((message + "\n").getBytes("UTF-8"));
                        out.flush();
                        status = SendMessageStatus.SUCCESS;
                    } catch (Exception e) {
                        // Any write error, such as a socket that disconnectLocal closed in the
                        // meantime, is reported as UNKNOWN.
                        status = SendMessageStatus.UNKNOWN;
                    }
                    notifySend(sendHandler, status, message);
                }
            });
        } else if (isRemoteConnected()) {
            remoteClient.sendMessage(message, sendHandler);
        } else {
            notifySend(sendHandler, SendMessageStatus.DISCONNECTED, message);
        }
    }

    private void notifySend(final ISendMessageHandler sendHandler, final SendMessageStatus status,
                            final String message) {
        // Without a handler the status is dropped; otherwise it is posted to the main thread.
        if (sendHandler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendHandler.onStatus(status, message);
            }
        });
    }

    private static void closeQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ignored) {
                // nothing to do
            }
        }
    }
}
