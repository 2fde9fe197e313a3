/*
 * Static helpers that send and receive UDP datagrams on a caller's DatagramSocket and read and
 * write bytes or strings on a connected TCP Socket. A further helper asks ConnectivityManager for
 * a Wi-Fi network to bind a Socket to. String writes pass through writeBytes to
 * writeBytesWithLength, which flushes, and string reads go through readBytesFromSocket.
 * bindSocketToWifi reports its outcome only through IBindSocketListener, possibly after the method
 * has returned.
 */
package com.baidu.duer.smartmate.duerlink.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.baidu.duer.libcore.util.ConsoleLogger;

import java.io.EOFException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * 建立Socket连接的工具类
 */
public class SocketUtils {
    /**
     * 向已存在的UDP Socket通道中写入数据
     * @param socket 建立的UDP Socket通道
     * @param buf 数据缓冲区
     * @param len 数据长度
     * @param host 默认网关，通常是设备
     * @param port 端口
     * @throws IOException
     */
    public static void sendDatagram(DatagramSocket socket, byte[] buf,
                                    int len, InetAddress host, int port) throws IOException {
        DatagramPacket packet = new DatagramPacket(buf, len, host, port);
        socket.send(packet);
    }

    /**
     * 向已存在的UDP Socket通道中写入数据
     * @param socket 建立的UDP Socket通道
     * @param buf 数据缓冲区
     * @param host 默认网关，通常是设备
     * @param port 端口
     * @throws IOException
     */
    public static void sendDatagramToHost(DatagramSocket socket, byte[] buf,
                                          String host, int port) throws IOException {
        // The host name is resolved with InetAddress.getByName, which can block on a lookup, and
        // the whole array is sent.
        sendDatagram(socket, buf, buf.length, InetAddress.getByName(host), port);
    }

    /**
     * 从已存在的UDP Socket通道中读取数据
     * @param socket 建立的UDP Socket通道
     * @return
     */
    public static DatagramPacket receiveDatagram(DatagramSocket socket) throws IOException {
        // Datagrams longer than 1024 bytes are cut to fit. Callers must use the packet's length,
        // not the buffer size, to know how many bytes arrived.
        byte[] buf = new byte[1024];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        socket.receive(packet);

        return packet;
    }

    /**
     * 从已连接的Socket中读取字符串
     * @param socket 建立的Socket通道
     * @param timeout 阻塞时间
     * @return
     * @throws IOException
     */
    public static String readStringFromSocket(Socket socket, int timeout)
            throws IOException {
        byte[] buffer = readBytesFromSocket(socket, timeout);
        return new String(buffer, 0,  buffer.length);
    }

    /**
     * 从已连接的Socket中读取数据
     * @param socket 建立的Socket通道
     * @param timeout 阻塞时间
     * @return
     * @throws IOException
     */
    public static byte[] readBytesFromSocket(Socket socket, int timeout) throws IOException {
        byte[] buffer = new byte[1024];
        // The timeout stays set on the socket after return. A value of 0 means wait indefinitely,
        // and running out throws SocketTimeoutException.
        socket.setSoTimeout(timeout);
        // One read returns whatever has arrived, up to 1024 bytes, so a longer or split message
        // may need several calls; end of stream gives -1, which becomes EOFException.
        int length = socket.getInputStream().read(buffer, 0, buffer.length);
        if (length < 0) {
            throw new EOFException();
        }
        return Arrays.copyOf(buffer, length);
    }

    /**
     * 向已连接的Socket中写入字符串
     * @param socket 建立的Socket通道
     * @param value 字符串
     * @throws IOException
     */
    public static void writeString(Socket socket, String value) throws IOException {
        writeBytes(socket, value.getBytes());
    }

    /**
     * 向已连接的Socket中写入数据
     * @param socket 建立的Socket通道
     * @param value 缓冲区
     * @throws IOException
     */
    public static void writeBytes(Socket socket, byte[] value) throws IOException {
        writeBytesWithLength(socket, value, value.length);
    }

    /**
     * 向已连接的Socket中指定长度的数据
     * @param socket 建立的Socket通道
     * @param value 缓冲区
     * @param len 字节数
     * @throws IOException
     */
    public static void writeBytesWithLength(Socket socket, byte[] value, int len) throws IOException {
        socket.getOutputStream().write(value, 0, len);
        socket.getOutputStream().flush();
    }

    // 请求WiFi网络并将Socket绑定到该网络
    public static void bindSocketToWifi(final Context context, final Socket socket, final IBindSocketListener listener) {
        ConsoleLogger.logDebug(SocketUtils.class, "bindSocketToWifiNetwork enter");
        // Before API 21 the network request API is unavailable, so failure is reported
        // synchronously.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            listener.onBindFailure();
            return;
        }
        try {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Dropping the TRUSTED and INTERNET capabilities lets a Wi-Fi network without internet
            // access satisfy the request.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build();
            // If no matching network ever appears, neither listener method is called, since only
            // onAvailable is handled.
            cm.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    ConsoleLogger.logDebug(SocketUtils.class, "bindSocketToWifiNetwork onAvailable");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            // Network.bindSocket requires the socket to be unconnected, so callers
                            // must invoke this before connecting.
                            network.bindSocket(socket);
                        } catch (IOException e) {
                            ConsoleLogger.logException(SocketUtils.class, e);
                            listener.onBindFailure();
                            // The callback is unregistered after the first onAvailable on both
                            // paths, so one request leads to at most one bind attempt.
                            cm.unregisterNetworkCallback(this);
                            return;
                        }
                        listener.onBindSuccess();
                        cm.unregisterNetworkCallback(this);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building or registering the request is reported as a failure.
            listener.onBindFailure();
            ConsoleLogger.logExceptionWithMessage(SocketUtils.class, "bindSocketToWifiNetwork", e);
        }
    }


    /**
     * Receives the single outcome of bindSocketToWifi; calls made from onAvailable may arrive on a
     * different thread from the caller.
     */
    public interface IBindSocketListener {
        void onBindSuccess();
        void onBindFailure();
    }
}
