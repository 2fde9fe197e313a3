/*
 * Discovers devices on the local network by multicasting a discovery request over UDP and parsing
 * the replies. startDiscoveryWithTimeout starts a thread that waits for Wi-Fi, then opens one
 * socket shared by a sending thread and a receiving thread. The sender repeats the request to
 * three ports each second and, when it stops, closes the socket and posts completion. The receiver
 * decodes replies into DuerDevice objects. Device announcements from DuerlinkLanListenManager also
 * reach the same list, and both paths go through addOrUpdateDevice, which removes duplicates by
 * device ID. Listener callbacks are posted to the main thread through handler.
 */
package com.baidu.duer.smartmate.duerlink.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkMsg;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkMsgElement;
import com.baidu.duer.smartmate.duerlink.utils.DuerlinkCommonUtils;
import com.baidu.duer.smartmate.duerlink.utils.SocketUtils;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.baidu.duer.smartmate.out.IDuerDeviceListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DuerlinkLanDiscoveryManager {

    /**
     * Each sending round sends one datagram per port, so three requests a second.
     */
    private static final int[] discoveryPorts = new int[]{40000, 40001, 40002};

    /**
     * System property naming the address discovery requests go to, in place of the LAN group
     * 239.255.255.250 (for example a device stand-in on loopback); unset, the group stands.
     */
    public static final String GROUP_PROPERTY = "assistant.duerlink.group";

    /**
     * Used only for the Wi-Fi check in the waiting thread.
     */
    Context context = null;
    private IDuerlinkLanDiscoveryListener listener = null;
    /**
     * A CopyOnWriteArrayList because the receive thread, the announcement callback and the main
     * thread all touch it. onDiscoveryComplete hands out this same list object rather than a copy.
     */
    private List<DuerDevice> devices = null;
    private Thread socketThread = null;
    private Thread requestThread = null;
    private Thread receiveThread = null;
    /**
     * scanning blocks a second start while a round runs; stopped tells every worker loop to exit.
     * Both are volatile because worker threads read them.
     */
    private volatile boolean scanning = false;
    private volatile boolean stopped = false;

    /**
     * Announcements are merged into the same list as request replies, so a device found both ways
     * is reported once.
     */
    private IDuerDeviceListener deviceListener = new IDuerDeviceListener() {
        @Override
        public void onListen(DuerDevice device) {
            Log.d("LanDiscoveryManager", "设备上线声明:" + device.toString());
            addOrUpdateDevice(devices, device);
        }
    };

    private static final int FLAG_ON_DISCOVERY = 1;
    private static final int FLAG_ON_DISCOVERY_COMPLETE = 2;
    private static final int FLAG_ON_DISCOVERY_FAIL = 3;

    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (listener == null) {
                return false;
            }
            switch (msg.what) {
                case FLAG_ON_DISCOVERY: {
                    DuerDevice device = (DuerDevice) msg.obj;
                    listener.onDiscovery(device);
                    break;
                }
                case FLAG_ON_DISCOVERY_COMPLETE: {
                    List<DuerDevice> devices = (List<DuerDevice>) msg.obj;
                    listener.onDiscoveryComplete(devices);
                    break;
                }
                case FLAG_ON_DISCOVERY_FAIL: {
                    DuerlinkError error = (DuerlinkError) msg.obj;
                    listener.onDiscoveryFail(error);
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    });

    public DuerlinkLanDiscoveryManager(Context context) {
        this.context = context;

    }

    /**
     * A timeout of 0 disables every time limit, so the round runs until stopDiscovery.
     */
    public void startDiscovery(IDuerlinkLanDiscoveryListener listener) {
        startDiscoveryWithTimeout(0, listener);
    }

    /**
     * Each phase measures the timeout from its own start: the Wi-Fi wait, then sending and
     * receiving. For example, with 10000 ms and Wi-Fi found after 3 s, requests go out until about
     * 13 s.
     */
    public void startDiscoveryWithTimeout(final long timeout, IDuerlinkLanDiscoveryListener listener) {
        if (listener == null) {
            return;
        }
        // The listener is replaced even while a round is already running.
        this.listener = listener;

        // 没有正在进行的发现请求时才开始扫描
        if (!scanning) {
            Log.d("LanDiscoveryManager", "开始扫描设备");
            scanning = true;
            stopped = false;
            this.devices = new CopyOnWriteArrayList<DuerDevice>();

            // 等待有效的wifi连接，并创建socket
            socketThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Polls DuerlinkCommonUtils.isWifiActive once a second until it succeeds, the timeout
                    // passes, or stopDiscovery sets stopped.
                    long createTime = System.currentTimeMillis();
                    boolean connected = false;
                    Log.d("LanDiscoveryManager", "Waiting for wifi connection");
                    while (!stopped) {
                        // The timeout is checked before the Wi-Fi test, so with a small timeout
                        // the loop may end without ever testing Wi-Fi.
                        if (timeout != 0 && System.currentTimeMillis() - createTime > timeout) {
                            break;
                        }
                        Log.d("LanDiscoveryManager", "DuerlinkCommonUtils.isWifiActive");
                        if (DuerlinkCommonUtils.isWifiActive(context)) {
                            connected = true;
                            break;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // do nothing
                        }
                    }

                    // A stop during the wait also lands here and reports the Wi-Fi failure. This
                    // path posts no completion callback.
                    if (!connected) {
                        Log.d("LanDiscoveryManager", "Wifi is not active");
                        onDiscoveryFail(DuerlinkError.LAN_DISCOVERY_WIFI_NOT_ACTIVE);
                        scanning = false;
                        return;
                    } else {
                        Log.d("LanDiscoveryManager", "Wifi is active");
                    }

                    DatagramSocket socket = null;
                    try {
                        // 创建一个发udp包的
                        socket = new DatagramSocket();
                        socket.setBroadcast(true);
                    } catch (SocketException e) {
                        onDiscoveryFail(DuerlinkError.LAN_DISCOVERY_SOCKET_EXCEPTION);
                        scanning = false;
                        return;
                    }

                    // Both calls only start their own threads and return, so this thread ends here
                    // while the socket stays open.
                    sendDiscoveryRequests(socket, timeout);
                    receiveResponses(socket, timeout);
                }
            });
            socketThread.start();
        }

        // Registered on every call, including calls made while a round is already running.
        DuerlinkLanListenManager.getInstance().registerListener(deviceListener);
    }

    /**
     * 每过1秒，向局域网群组地址发送 udp 包，已发现设备回应，未发现设备先接收
     * @param socket
     * @param timeout
     */
    private void sendDiscoveryRequests(final DatagramSocket socket, final long timeout) {
        requestThread = new Thread(new Runnable() {
            @Override
            public void run() {

                DuerlinkMsg msg = DuerlinkMsg.getDiscoveryReqMsg();

                long startTime = System.currentTimeMillis();
                while (!stopped) {
                    if (timeout != 0 && System.currentTimeMillis() - startTime > timeout) {
                        break;
                    }
                    Log.d("LanDiscoveryManager", "send lan discovery request");
                    try {
                        for (int port : discoveryPorts) {
                            byte[] requestBytes = msg.toBytes();
                            // The property is read on every send, so changing it takes effect on
                            // the next round.
                            SocketUtils.sendDatagramToHost(socket, requestBytes,
                                    System.getProperty(GROUP_PROPERTY, "239.255.255.250"), port);
                        }
                    } catch (IOException e) {
                        // do nothing
                    }
                    try {
                        Thread.sleep(1 * 1000);
                    } catch (InterruptedException e) {
                        // do nothing
                    }
                }
                // This thread owns the socket. Closing it makes the blocked receive in the other
                // thread fail, and that loop then exits through its isClosed check. Completion is
                // posted here after either a stop or a timeout.
                socket.close();
                onDiscoveryComplete(devices);
                scanning = false;
            }
        });
        requestThread.start();
    }

    /**
     * 每有一个新设备回应，执行一次 onDiscovery 回调
     * @param socket
     * @param timeout
     */
    private void receiveResponses(final DatagramSocket socket, final long timeout) {
        receiveThread = new Thread(new Runnable() {
            @Override
            public void run() {

                long startTime = System.currentTimeMillis();
                while (!stopped) {
                    if (timeout != 0 && System.currentTimeMillis() - startTime > timeout) {
                        break;
                    }
                    DuerlinkMsg res;
                    try {
                        // This blocks until a datagram arrives, so the timeout and stop checks run
                        // only between packets.
                        DatagramPacket packet = SocketUtils.receiveDatagram(socket);
                        // The receive buffer can be larger than the packet, so it is trimmed to
                        // the received length before parsing.
                        byte[] packetData = Arrays.copyOf(packet.getData(), packet.getLength());
                        res = DuerlinkMsg.fromBytes(packetData);
                    } catch (Exception e) {
                        // Unparseable or failed packets are skipped while the socket is open; a
                        // closed socket ends the loop.
                        if (socket.isClosed()) {
                            break;
                        }
                        continue;
                    }
                    // 10: discovery response
                    if (res == null || res.getMsgType() != 10) {
                        continue;
                    }
                    DuerlinkMsgElement versionElement =
                            res.getElementByTag((byte) 9);
                    DuerlinkMsgElement appIdElement =
                            res.getElementByTag((byte) 8);
                    DuerlinkMsgElement mcElement =
                            res.getElementByTag((byte) 12);
                    DuerlinkMsgElement duerIdElement =
                            res.getElementByTag((byte) 3);
                    DuerlinkMsgElement macElement =
                            res.getElementByTag((byte) 7);
                    DuerlinkMsgElement ipElement =
                            res.getElementByTag((byte) 10);
                    DuerlinkMsgElement portElement =
                            res.getElementByTag((byte) 11);
                    // Tags 9, 3, 7, 10 and 11 are required in every reply. Whether tag 8 or tag 12
                    // is needed depends on the version byte checked below.
                    if (versionElement == null || duerIdElement == null || macElement == null
                            || ipElement == null || portElement == null) {
                        continue;
                    }
                    // Only the first byte of tag 9 is used as the version.
                    byte appProtocolVersion = versionElement.getValue()[0];
                    String duerId = new String(duerIdElement.getValue());
                    if (TextUtils.isEmpty(duerId)) {
                        continue;
                    }
                    byte[] macBytes = macElement.getValue();
                    byte[] ipBytes = ipElement.getValue();
                    byte[] portBytes = portElement.getValue();
                    // little-endian port
                    int port = ((portBytes[1] & 0xFF) << 8) + (portBytes[0] & 0xFF);
                    String mac = DuerlinkCommonUtils.toMacString(macBytes);

                    InetAddress address = null;
                    try {
                        String ipString = DuerlinkCommonUtils.toIpString(ipBytes);
                        // A reply whose address bytes do not form a resolvable address is skipped.
                        address = InetAddress.getByName(ipString);
                    } catch (Exception e) {
                        continue;
                    }
                    if (address != null) {
                        // Version 2 replies need tag 8 and get an empty string in place of the
                        // tag-12 value.
                        if (appProtocolVersion == 2) {
                            if (appIdElement == null) {
                                Log.d("LanDiscoveryManager", "缺少appId");
                                continue;
                            }
                            String appId = new String(appIdElement.getValue());
                            DuerDevice device = DuerSDK.getDuerDevice(duerId, "");
                            device.setIp(address.toString().substring(1));
                            device.setPort(port);
                            device.setMacAddress(mac);
                            device.setAppProtocolVersion(appProtocolVersion);
                            device.setAppId(appId);
                            addOrUpdateDevice(devices, device);
                        } else if (appProtocolVersion == 3) {
                            if (mcElement == null) {
                                Log.d("LanDiscoveryManager", "缺少clientId");
                                continue;
                            }
                            String appId = appIdElement != null ?
                                    new String(appIdElement.getValue()) : null;
                            String clientId = new String(mcElement.getValue());
                            DuerDevice device = DuerSDK.getDuerDevice(duerId, clientId);
                            device.setIp(address.toString().substring(1));
                            device.setPort(port);
                            device.setMacAddress(mac);
                            device.setAppProtocolVersion(appProtocolVersion);
                            device.setAppId(appId);
                            addOrUpdateDevice(devices, device);
                        } else {
                            Log.d("LanDiscoveryManager", "该版本不支持");
                        }
                    }
                }
            }
        });
        receiveThread.start();
    }

    /**
     * Interrupts wake the sleeping loops so they see stopped promptly. The completion callback is
     * not posted here; the sending thread posts it when it leaves its loop.
     */
    public void stopDiscovery() {
        scanning = false;
        stopped = true;
        if (socketThread != null) {
            socketThread.interrupt();
            socketThread = null;
        }
        if (requestThread != null) {
            requestThread.interrupt();
            requestThread = null;
        }
        if (receiveThread != null) {
            receiveThread.interrupt();
            receiveThread = null;
        }
        DuerlinkLanListenManager.getInstance().unregisterListener(deviceListener);
    }

    /**
     * 添加新设备到list，已有设备更新其ip和地址
     * @param list
     * @param device
     */
    private synchronized void addOrUpdateDevice(List<DuerDevice> list, DuerDevice device) {
        for (DuerDevice item : list) {
            if (item.getDeviceId() != null && item.getDeviceId().equals(device.getDeviceId())) {
                item.setIp(device.getIp());
                item.setMacAddress(device.getMacAddress());
                item.setPort(device.getPort());
                item.setAppId(device.getAppId());
                return;
            }
        }
        list.add(device);
        onDiscovery(device);
    }

    /**
     * Also logs the device, then posts it to the main-looper handler.
     */
    public void onDiscovery(DuerDevice device) {
        Log.d("LanDiscoveryManager", device.toString());
        Message msg = handler.obtainMessage(FLAG_ON_DISCOVERY);
        msg.obj = device;
        msg.sendToTarget();
    }

    /**
     * Posts the list object it is given; the sending thread passes the live devices list.
     */
    public void onDiscoveryComplete(List<DuerDevice> devices) {
        Message msg = handler.obtainMessage(FLAG_ON_DISCOVERY_COMPLETE);
        msg.obj = devices;
        msg.sendToTarget();
    }

    /**
     * Used for both the Wi-Fi wait failure and the socket creation failure; neither path posts a
     * completion.
     */
    public void onDiscoveryFail(DuerlinkError error) {
        Message msg = handler.obtainMessage(FLAG_ON_DISCOVERY_FAIL);
        msg.obj = error;
        msg.sendToTarget();
    }
}
