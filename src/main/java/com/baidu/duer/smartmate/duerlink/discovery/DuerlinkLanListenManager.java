/*
 * Keeps one process-wide listening socket: registerListener starts it with the first listener and
 * unregisterListener closes it with the last. A background thread receives datagrams, parses each
 * with DuerlinkMsg, and posts every complete announcement to the main thread for all registered
 * listeners. The thread stops once the socket it owns is closed or replaced, since it compares the
 * field with its own socket on each pass and after each error.
 */
package com.baidu.duer.smartmate.duerlink.discovery;

import android.os.Handler;
import android.os.Looper;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkMsg;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkMsgElement;
import com.baidu.duer.smartmate.duerlink.utils.DuerlinkCommonUtils;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.baidu.duer.smartmate.out.IDuerDeviceListener;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens for devices that announce themselves on the LAN when they come online: a discovery
 * response (DuerLink message type 10) sent to the multicast group 239.255.255.250, port 40003.
 * Listening runs while at least one listener is registered; listeners are called on the main
 * thread. With DuerlinkLanDiscoveryManager.GROUP_PROPERTY set to a unicast address, no group is
 * joined and announcements sent to that address and port are heard.
 */
public class DuerlinkLanListenManager {
    private static final String GROUP = "239.255.255.250";
    private static final int PORT = 40003;

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static DuerlinkLanListenManager instance;

    /**
     * Copy-on-write, so the main-thread loop iterates a snapshot and a listener may unregister
     * during onListen.
     */
    private final List<IDuerDeviceListener> listeners = new CopyOnWriteArrayList<IDuerDeviceListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because the receive thread compares it with its own socket to decide whether to
     * keep running; null means not listening.
     */
    private volatile MulticastSocket socket;

    public static synchronized DuerlinkLanListenManager getInstance() {
        if (instance == null) {
            instance = new DuerlinkLanListenManager();
        }
        return instance;
    }

    public synchronized void registerListener(IDuerDeviceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        // A listener already registered is not added twice; listening starts whenever no socket is
        // open, which also retries after a failed start.
        if (socket == null && !listeners.isEmpty()) {
            start();
        }
    }

    public synchronized void unregisterListener(IDuerDeviceListener listener) {
        listeners.remove(listener);
        // Closing makes the thread's pending receive throw, and once the field is null its loop
        // ends.
        if (listeners.isEmpty() && socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * Runs under the caller's lock and binds port 40003 on all local addresses.
     */
    private void start() {
        MulticastSocket opened = null;
        try {
            final MulticastSocket s = new MulticastSocket(PORT);
            opened = s;
            InetAddress group = InetAddress.getByName(
                    System.getProperty(DuerlinkLanDiscoveryManager.GROUP_PROPERTY, GROUP));
            if (group.isMulticastAddress()) {
                s.joinGroup(group);
            }
            // Published only after the join succeeded; the thread below captures s and keeps
            // running only while this field still holds it.
            socket = s;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A datagram longer than 1024 bytes is cut to the buffer, so its length field
                    // no longer matches and parse discards it.
                    byte[] buffer = new byte[1024];
                    while (socket == s) {
                        try {
                            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                            s.receive(packet);
                            // Copies exactly the received length, since fromBytes requires the
                            // array length to equal the message's length field.
                            final DuerDevice device = parse(Arrays.copyOf(packet.getData(), packet.getLength()));
                            if (device != null) {
                                // The device is built on this thread and handed to the main thread
                                // for the listeners.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (IDuerDeviceListener listener : listeners) {
                                            listener.onListen(device);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // An error on the live socket, such as a malformed announcement, is
                            // skipped and listening goes on; only a closed or replaced socket ends
                            // the loop.
                            if (socket != s) {
                                break;
                            }
                        }
                    }
                }
            }, "duerlink-lan-listen").start();
        } catch (Exception e) {
            // A socket that failed to join its group or start the thread is closed here, unless it
            // had already become the live socket.
            if (opened != null && socket != opened) {
                opened.close();
            }
            ConsoleLogger.logExceptionWithMessage(DuerlinkLanListenManager.class, "start", e);
        }
    }

    /**
     * @return the announced device, or null for anything that is not a complete announcement
     */
    private static DuerDevice parse(byte[] data) throws Exception {
        // Anything that is not a valid discovery response, such as other DuerLink traffic on the
        // port, yields null and is ignored.
        DuerlinkMsg msg = DuerlinkMsg.fromBytes(data);
        if (msg == null || msg.getMsgType() != DuerlinkMsg.TYPE_DISCOVERY_RSP) {
            return null;
        }
        DuerlinkMsgElement version = msg.getElementByTag(DuerlinkMsgElement.ELEMENT_TYPE_APPLICATION_PROTOCOL_VERSION);
        DuerlinkMsgElement duerId = msg.getElementByTag(DuerlinkMsgElement.ELEMENT_TYPE_DEVICE_ID);
        DuerlinkMsgElement mac = msg.getElementByTag(DuerlinkMsgElement.ELEMENT_TYPE_MAC);
        DuerlinkMsgElement ip = msg.getElementByTag(DuerlinkMsgElement.ELEMENT_TYPE_TCP_SERVER_IP);
        DuerlinkMsgElement port = msg.getElementByTag(DuerlinkMsgElement.ELEMENT_TYPE_TCP_SERVER_PORT);
        DuerlinkMsgElement appId = msg.getElementByTag(DuerlinkMsgElement.ELEMENT_TYPE_APPID);
        DuerlinkMsgElement clientId = msg.getElementByTag(DuerlinkMsgElement.ELEMENT_TYPE_CLIENT_ID);
        // Version, device id, MAC, IP and port are required; app id and client id may be missing.
        if (version == null || duerId == null || mac == null || ip == null || port == null) {
            return null;
        }
        byte[] portBytes = port.getValue();
        // A missing client id is passed as an empty string; ids are decoded with the default
        // charset.
        DuerDevice device = DuerSDK.getDuerDevice(new String(duerId.getValue()),
                clientId == null ? "" : new String(clientId.getValue()));
        // The IP element is formatted by toIpString and normalised through InetAddress; a value it
        // cannot parse throws and the announcement is dropped.
        device.setIp(InetAddress.getByName(DuerlinkCommonUtils.toIpString(ip.getValue())).getHostAddress());
        // The port is two little-endian bytes: {0x40, 0x9C} gives 0x9C40 = 40000; a value shorter
        // than two bytes throws and the packet is dropped.
        device.setPort(((portBytes[1] & 0xFF) << 8) + (portBytes[0] & 0xFF));
        device.setMacAddress(DuerlinkCommonUtils.toMacString(mac.getValue()));
        // Only the first byte of the version element is used.
        device.setAppProtocolVersion(version.getValue()[0]);
        device.setAppId(appId == null ? null : new String(appId.getValue()));
        return device;
    }
}
