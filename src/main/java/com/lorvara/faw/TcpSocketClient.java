/*
 * Keeps one TCP connection to a server using three worker threads that share the socket, a running
 * flag and a last-activity time. The connect thread retries for up to ten seconds, then sends a
 * heartbeat every five seconds and drops the link once nothing has been received for ten. The send
 * thread drains a bounded queue of strings and wraps each one as a text frame, while the receive
 * thread scans the byte stream for frames, decodes them and hands their bodies to the callback.
 * init must run before connect2, and every teardown path stops all three threads by clearing the
 * running flag, interrupting them and closing the socket.
 */
package com.lorvara.faw;

import android.util.Log;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.lorvara.faw.bean.TcpMessage;
import com.lorvara.faw.bean.TcpMessageHeader;
import com.lorvara.faw.utils.TcpCommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class TcpSocketClient {
    /**
     * Volatile because the worker threads read it while closeSocket may null it and the connect
     * thread may replace it after a failed attempt.
     */
    private volatile Socket socket;
    private TcpCallBack callBack;
    /**
     * Holds at most 20 pending bodies; sendMessage waits up to one second for room, and the send
     * thread blocks on take until a body arrives.
     */
    private BlockingQueue<String> sendQueue = new ArrayBlockingQueue<>(20);
    private Thread connectThread;
    private Thread sendThread;
    private Thread receiveThread;
    /**
     * Cleared only by closeSocket; each worker loop checks it to know when to stop.
     */
    private volatile boolean running;
    private String serverIp;
    private int serverPort;
    /**
     * Set when the connection is made and each time the receive thread decodes a frame; the
     * connect thread compares it against heartbeatTimeout.
     */
    private long lastActiveTime;
    /**
     * Encoded once in init; a heartbeat has no body, so this is just the 24-byte header.
     */
    private byte[] heartbeatBytes;
    private int heartbeatTimeout;

    /**
     * Must be called before connect2: it creates the unconnected socket the connect thread uses
     * and builds the heartbeat bytes; connect2 overwrites the null ip and -1 port, and the connect
     * thread rejects a null ip or a negative port.
     */
    public void init(TcpCallBack callBack) {
        this.callBack = callBack;
        socket = new Socket();
        serverIp = null;
        serverPort = -1;
        heartbeatBytes = TcpMessage.createHeartbeatMessage().encode();
        // Ten seconds without any decoded frame ends the connection; heartbeats go out every five
        // seconds, so two can be sent within that window.
        heartbeatTimeout = 10000;
    }

    public void connect2(String serverIp, int serverPort) {
        this.serverIp = serverIp;
        this.serverPort = serverPort;

        connectThread = createConnectThread();
        sendThread = createSendThread();
        receiveThread = createReceiveThread();

        // Set before the threads start so that none of their loops sees a stale false and exits at
        // once.
        running = true;
        connectThread.start();
        sendThread.start();
        receiveThread.start();
        logDebug(TcpSocketClient.class, "connect()");
    }

    /**
     * Builds the thread that connects first and then acts as the heartbeat sender and liveness
     * watchdog for the rest of the session.
     */
    private Thread createConnectThread() {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                logDebug(TcpSocketClient.class, "mServerIp:" + serverIp + " mServerPort: " + serverPort);

                if (serverIp == null || serverPort < 0) {
                    reportError("ip or port is illegal");
                    return;
                }

                // try to connect in 10  sec
                final long tryConnectMillis = 10000;
                long startConnectTime = System.currentTimeMillis();
                // Each attempt waits at most one second and each failure pauses 100 ms, so retries
                // continue until ten seconds have passed since the start; a disconnect in the
                // meantime clears running and ends the loop early.
                while (System.currentTimeMillis() - startConnectTime < tryConnectMillis) {
                    if (!running) {
                        break;
                    }
                    try {
                        socket.connect(new InetSocketAddress(serverIp, serverPort), 1000);
                        if (socket.isConnected()) {
                            break;
                        }
                    } catch (Exception e) {
                        // A Socket whose connect fails is closed by the platform and cannot
                        // connect again, so a fresh one is made for the next attempt.
                        socket = new Socket();
                        sleep(100);
                    }
                }

                // Reached when the deadline passed, or when a disconnect cleared running and
                // nulled the socket; both are reported through onError instead of onConnected.
                if (socket == null || !socket.isConnected()) {
                    reportError("connection timeout");
                    return;
                }

                Log.i("TcpSocketClient", "connected to socket server");
                // Starts the heartbeat clock at connection time so the first timeout check has a
                // baseline; before this the field may still hold a value from an earlier session.
                lastActiveTime = System.currentTimeMillis();
                if (callBack != null) {
                    callBack.onConnected("connected to socket server");
                }
                while (running) {
                    if (socket != null && !socket.isConnected()) {
                        disconnectWithReason("tcp socket disconnected");
                        return;
                    }

                    // Any decoded frame from the server, heartbeat response or not, resets
                    // lastActiveTime in the receive thread; the link is dropped at the first check
                    // that finds more than 10000 ms since then.
                    if (System.currentTimeMillis() - lastActiveTime > heartbeatTimeout) {
                        disconnectWithReason("heartbeat timeout");
                        return;
                    }

                    // send heartbeat
                    try {
                        logDebug(TcpSocketClient.class, "send heartbeat req");
                        if (socket != null) {
                            // Write errors are swallowed below; a broken link shows up later as a
                            // heartbeat timeout, because no responses arrive.
                            socket.getOutputStream().write(heartbeatBytes, 0, heartbeatBytes.length);
                            socket.getOutputStream().flush();
                        }
                    } catch (Exception e) {
                        // ignore.
                    }
                    // Five-second pause between heartbeats; an interrupt from closeSocket cuts it
                    // short, and the cleared running flag then ends the loop.
                    sleep(5000);
                }
            }
        });
    }

    /**
     * Builds the thread that turns queued strings into text frames and writes them; a failed write
     * logs the error and drops that message.
     */
    private Thread createSendThread() {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    String body = null;
                    try {
                        // Blocks until a body is queued; closeSocket's interrupt makes take throw,
                        // and the loop then exits because running is already false.
                        body = sendQueue.take();
                    } catch (Exception e) {
                        sleep(100);
                        continue;
                    }

                    // Each body becomes a type 1 frame with encryption mode 0, encoded here on the
                    // send thread rather than by the caller.
                    TcpMessage p = TcpMessage.createTextMessage(body);
                    logDebug(TcpSocketClient.class, "send msg header: " + p.getHeader().toString());
                    Log.d("TcpSocketClient", "send msg body: " + body);

                    byte[] encode = p.encode();
                    // send
                    try {
                        // After a disconnect the socket is null, and the dequeued message is
                        // dropped without any log.
                        if (socket != null) {
                            socket.getOutputStream().write(encode, 0, encode.length);
                            socket.getOutputStream().flush();
                        }
                    } catch (Exception e) {
                        sleep(100);
                        ConsoleLogger.logExceptionWithMessage(TcpSocketClient.class, "send error", e);
                    }
                }
            }
        });
    }

    /**
     * Builds the thread that reads frames: it looks for the two magic bytes, reads the rest of the
     * 8-byte prefix, then reads the remaining bytes and passes the whole frame to
     * TcpMessage.decode.
     */
    private Thread createReceiveThread() {
        return new Thread(new Runnable() {
            // Reused across frames and replaced by a larger copy when a frame does not fit; it
            // never shrinks.
            private byte[] receiveBuf = new byte[64 * 1024];

            @Override
            public void run() {
                while (running) {
                    try {
                        if (socket == null) {
                            continue;
                        }
                        // read magic 1 byte
                        if (socket.getInputStream().read(receiveBuf, 0, 1) != 1) {
                            continue;
                        }
                        // The header magic 0x9988 is written little-endian, so it arrives as 0x88
                        // followed by 0x99; any other byte is dropped and scanning restarts, which
                        // lets the reader resynchronise after stray data.
                        if (receiveBuf[0] != (byte) 0x88) {
                            continue;
                        }
                        // read magic 2 byte
                        if (socket.getInputStream().read(receiveBuf, 1, 1) != 1) {
                            continue;
                        }
                        if (receiveBuf[1] != (byte) 0x99) {
                            continue;
                        }
                        // read version
                        if (readFully(socket.getInputStream(), receiveBuf, 2, 2) != 2) {
                            continue;
                        }
                        // read length
                        if (readFully(socket.getInputStream(), receiveBuf, 4, 4) != 4) {
                            continue;
                        }
                        // Bytes 4 to 7 hold the frame's total length, little-endian, counting the
                        // 24-byte header; a frame that claims less than a header is skipped, and
                        // its remaining bytes are then scanned for the next magic.
                        int totalLength = TcpCommonUtils.readLittleEndianInt(receiveBuf, 4);
                        if (totalLength < TcpMessageHeader.getHeaderSize()) {
                            continue;
                        }
                        // read data
                        byte[] readBuffer = this.receiveBuf;

                        int curReadLength = 0;
                        // Eight prefix bytes are already in the buffer, so, for example, a 30-byte
                        // frame needs 22 more, written from offset 8.
                        int toReadLength = (totalLength - 8);
                        while (toReadLength > 0) {
                            int offset = 4 + 4 + curReadLength;
                            // Only happens for frames larger than the buffer; for example, with a
                            // 65536-byte buffer and a 100000-byte frame, once offset reaches 65536
                            // the buffer grows to min(131072, 100000) = 100000, enough for the
                            // rest.
                            if (offset >= readBuffer.length) {
                                // grow the buffer as data arrives, up to the announced length
                                int newLength = (int) Math.min((long) readBuffer.length * 2, (long) totalLength);
                                readBuffer = Arrays.copyOf(readBuffer, newLength);
                                // keep the larger buffer for later messages
                                this.receiveBuf = readBuffer;
                            }
                            // Each read is capped by both the bytes still expected and the room
                            // left, so bytes of the next frame are never consumed here.
                            int readLength = socket.getInputStream().read(readBuffer, offset,
                                    Math.min(toReadLength, readBuffer.length - offset));
                            // End of stream aborts the frame through the catch below, which pauses
                            // 100 ms and then resumes scanning for the magic.
                            if (readLength <= 0) {
                                throw new IOException();
                            }
                            toReadLength -= readLength;
                            curReadLength += readLength;
                        }

                        // decode message
                        TcpMessage message = TcpMessage.decode(Arrays.copyOf(readBuffer, totalLength));
                        if (message == null) {
                            continue;
                        }
                        lastActiveTime = System.currentTimeMillis();
                        // 1002: heartbeat response
                        if (message.getHeader().getMsgType() == 1002) {
                            logDebug(TcpSocketClient.class, "recv heartbeat resp");
                            continue;
                        }

                        logDebug(TcpSocketClient.class, "recv msg header: " + message.getHeader().toString());
                        Log.i("TcpSocketClient", "recv msg body: " + message.getBody());

                        if (callBack != null) {
                            callBack.onMessage(message.getBody());
                        }
                    } catch (Exception e) {
                        // Read errors end up here, including the one raised when closeSocket
                        // closes the socket under a blocked read; the loop then exits if running
                        // was cleared.
                        sleep(100);
                    }
                }
            }
        });
    }

    /**
     * Stops the threads, closes the socket and reports onDisconnect with a fixed reason.
     */
    public void disconnect() {
        disconnectWithReason("request to disconnect");
    }

    /**
     * Also called from the connect thread when the socket is lost or the heartbeat times out; it
     * interrupts that same thread, which then returns.
     */
    private void disconnectWithReason(String reason) {
        Log.i("TcpSocketClient", "disconnect: reason = " + reason);
        closeSocket();
        if (callBack != null) {
            callBack.onDisconnect(reason);
        }
    }

    /**
     * Same teardown as disconnect, but the callback gets no onDisconnect and is dropped
     * afterwards, so later null checks in the threads skip it.
     */
    public void disconnectSilently() {
        Log.i("TcpSocketClient", "disconnectSilent");
        closeSocket();
        callBack = null;
    }

    /**
     * Used only when no connection was established (a bad target or the ten-second timeout); it
     * reports onError instead of onDisconnect.
     */
    private void reportError(String reason) {
        Log.i("TcpSocketClient", "onError: reason = " + reason);
        closeSocket();
        if (callBack != null) {
            callBack.onError(reason);
        }
    }

    /**
     * Order matters: running is cleared before the interrupts so each woken thread sees false and
     * leaves its loop, and closing the socket unblocks a pending read in the receive thread.
     * Exceptions are swallowed.
     */
    private void closeSocket() {
        // disconnect
        try {
            this.running = false;
            if (connectThread != null) {
                connectThread.interrupt();
            }
            if (sendThread != null) {
                sendThread.interrupt();
            }
            if (receiveThread != null) {
                receiveThread.interrupt();
            }
            if (this.socket != null) {
                this.socket.close();
            }
            this.socket = null;
        } catch (Exception e) {
        }
    }

    /**
     * Returns false when not connected, already stopped, or when the queue stays full for one
     * second; true only means the body was queued, not that it was written.
     */
    public boolean sendMessage(String json) {
        try {
            if (socket == null || !socket.isConnected() || !running) {
                return false;
            }
            logDebug(TcpSocketClient.class, "add to send queue: " + json);
            return sendQueue.offer(json, 1000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Loops until len bytes have been read or the stream ends; the caller compares the returned
     * count with len to detect a short read.
     */
    private int readFully(InputStream in, byte[] buf, int off, int len) throws IOException {
        int n = 0;
        while (n < len) {
            int r = in.read(buf, off + n, len - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        return n;
    }

    /**
     * Interrupts are swallowed, so an interrupt from closeSocket just ends the sleep early.
     */
    private void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

    /**
     * Reports whether the current socket ever connected; after closeSocket the field is null, so
     * this returns false.
     */
    public boolean isConnected() {
        return socket != null ? socket.isConnected() : false;
    }

    private void logDebug(Class clazz, String message) {
        ConsoleLogger.logDebug(clazz, message);
    }

}
