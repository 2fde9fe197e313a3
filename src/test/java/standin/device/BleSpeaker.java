// Stand-in for the speaker in Bluetooth setup mode (a device, not rebuilt), on Robolectric's
// Bluetooth shadows: it advertises the pairing service 0000fff0 to the phone's BLE scanner, takes
// the GATT connection (characteristic fff2 written without response, fff1 notified) and answers the
// pairing exchange: packets [directive | 0x20 more | 0x10 ack][length][offset hi][offset lo]
// [payload <= 15][byte sum], messages "<length>\r\n{"code","msg","data"}\r\n". It joins its home
// access point with the Wi-Fi settings it is sent (directive 1; directive 5 tells the result), sends
// its device info (3), takes the account token (4), waits for the phone's registration notice (6;
// from version 2, which it reports by default) and reports its connection state (2): "200", or "601"
// when the password was wrong. The phone's end ack (0x12) closes the exchange.
// It also hears the Wi-Fi smart-config broadcast (the Cooee stand-in's loopback datagrams): with
// the right home Wi-Fi and password it joins and connects back to the phone's pairing port, sends
// its device info and reads the account token; with a wrong one it stays silent.
// Also the phone around it: the home Wi-Fi the phone is on, location and Bluetooth switched on, and
// the system's part of binding the app's two Bluetooth services.
package standin.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.broadcom.cooee.Cooee;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BleSpeaker {
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    public final String deviceId;
    public final String name;
    public final String address;
    private final String homeSsid;
    private final String homePassword;
    /** The data of each message the phone sent (Wi-Fi settings, account token), in order. */
    public final List<JsonObject> heard = Collections.synchronizedList(new ArrayList<>());
    /** The Wi-Fi the speaker joined, or null. */
    public volatile String joined;
    /** The phone's answer to the connection state: true ok, false failed, null none yet. */
    public volatile Boolean endAck;
    /** The pairing version it reports; from 2 on it waits for the phone's registration notice. */
    public volatile int version = 2;
    /** The phone's registration notice (directive 6) arrived. */
    public volatile boolean registered;
    /** Switched off, the speaker hears nothing and says nothing. */
    public volatile boolean powered = true;

    /** The speaker's radio: what it hears is handled here, and its notifications come from here. */
    private final ExecutorService air = Executors.newSingleThreadExecutor();
    private final ThreadLocal<List<byte[]>> writing = new ThreadLocal<>();
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private String token;
    private boolean reported;

    private BleSpeaker(String deviceId, String name, String address, String homeSsid, String homePassword) {
        this.deviceId = deviceId;
        this.name = name;
        this.address = address;
        this.homeSsid = homeSsid;
        this.homePassword = homePassword;
    }

    /**
     * The phone on the home Wi-Fi (2.4 GHz, WPA2) with location and Bluetooth on; the system binds
     * the app's Bluetooth services.
     */
    public static void phoneAtHome(String homeSsid) {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(homeSsid);
        shadowOf(info).setBSSID("02:00:00:00:01:01");
        shadowOf(info).setFrequency(2437);
        try {
            shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        } catch (java.net.UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance(
                homeSsid, "02:00:00:00:01:01", "[WPA2-PSK-CCMP][ESS]", -45, 2437)));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(adapter()).setEnabled(true);
        bindable(app, com.baidu.spil.sdk.network.ble.BLEScanService.class);
        bindable(app, com.baidu.spil.sdk.network.ble.BLEService.class);
    }

    static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * The phone at home (phoneAtHome) and a speaker in setup mode next to it that can join that
     * Wi-Fi with homePassword. Its Bluetooth name ends with the last four characters of deviceId.
     */
    public static BleSpeaker nearby(String deviceId, String homeSsid, String homePassword) {
        phoneAtHome(homeSsid);
        BluetoothAdapter adapter = adapter();
        String suffix = deviceId.substring(Math.max(0, deviceId.length() - 4)).toUpperCase();
        BleSpeaker speaker = new BleSpeaker(deviceId, "speaker-" + suffix,
                String.format("02:00:00:00:%02X:01", deviceId.hashCode() & 0xFF),
                homeSsid, homePassword);
        BluetoothDevice device = adapter.getRemoteDevice(speaker.address);
        shadowOf(device).setName(speaker.name);
        shadowOf(device).setGattConnectionInterceptor(speaker::attach);
        byte[] n = speaker.name.getBytes(StandardCharsets.UTF_8);
        byte[] ad = new byte[3 + 4 + 2 + n.length];
        System.arraycopy(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xF0, (byte) 0xFF, (byte) (n.length + 1), 0x09}, 0, ad, 0, 9);
        System.arraycopy(n, 0, ad, 9, n.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(ad), -50, System.nanoTime()));
        speaker.hearSmartConfig();
        return speaker;
    }

    /** Listens for the smart-config broadcast; each pairing port it joins for is answered once. */
    private void hearSmartConfig() {
        DatagramSocket air;
        try {
            air = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(Cooee.PORT_PROPERTY, String.valueOf(air.getLocalPort()));
        Thread listening = new Thread(() -> {
            Set<Integer> answered = new HashSet<>();
            byte[] buffer = new byte[2048];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    air.receive(packet);
                } catch (IOException e) {
                    return;
                }
                String[] sent = new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8).split("\n", 2);
                JsonObject config = new JsonParser().parse(sent[1]).getAsJsonObject();
                int port = config.get("port").getAsInt();
                if (powered && homeSsid.equals(sent[0]) && homePassword.equals(config.get("pswd").getAsString())
                        && answered.add(port)) {
                    heard.add(config);
                    joined = homeSsid;
                    pairOverTcp(port);
                }
            }
        }, "speaker-smartconfig");
        listening.setDaemon(true);
        listening.start();
    }

    /** On the home Wi-Fi: connects to the phone's pairing port, sends its device info and takes the token. */
    private void pairOverTcp(int port) {
        try (Socket phone = new Socket(InetAddress.getLoopbackAddress(), port)) {
            phone.setSoTimeout(90000);
            phone.getOutputStream().write(frame("200", "ok", info().toString()));
            BufferedReader in = new BufferedReader(new InputStreamReader(phone.getInputStream(), StandardCharsets.UTF_8));
            in.readLine();
            JsonObject reply = new JsonParser().parse(in.readLine()).getAsJsonObject();
            String data = reply.get("data").getAsString();
            heard.add(data.isEmpty() ? new JsonObject() : new JsonParser().parse(data).getAsJsonObject());
            while (in.read() != -1) {
                // connected until the phone has registered it and closes the link
            }
        } catch (IOException | RuntimeException e) {
            // the phone went away
        }
    }

    /** The system's part: a bind of the app's service reaches its one running instance. */
    private static void bindable(Application app, Class<? extends android.app.Service> type) {
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                Robolectric.buildService(type, intent).create().get().onBind(intent));
    }

    /** The phone opened a GATT client to this speaker: serve it and accept the link. */
    private void attach(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        final BluetoothGattCallback client = shadow.getGattCallback();
        final Handler radio = new Handler(Looper.getMainLooper());
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                client.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                // the answer comes over the air, after the request returned
                radio.post(() -> client.onServicesDiscovered(g, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                List<byte[]> outer = writing.get();
                List<byte[]> sent = outer != null ? outer : new ArrayList<>();
                writing.set(sent);
                sent.add(c.getValue().clone());
                try {
                    client.onCharacteristicWrite(g, c, status);
                } finally {
                    if (outer == null) {
                        // the phone's write chain has returned: the packets reach the speaker in order
                        writing.remove();
                        for (byte[] p : sent) {
                            air.execute(() -> receive(p));
                        }
                    }
                }
            }
        });
        synchronized (this) {
            gatt = newGatt;
            app = client;
            incoming.reset();
            token = null;
            registered = false;
            reported = false;
        }
        radio.post(newGatt::connect);
    }

    private synchronized void receive(byte[] p) {
        if (!powered) {
            return;
        }
        int directive = p[0] & 0x0F;
        if (p.length < 3 || sum(p, p.length - 1) != p[p.length - 1]) {
            notify(ack(directive, false));
            return;
        }
        if ((p[0] & 0x10) != 0) {
            if (directive == 2) {
                endAck = p[1] == 0;
            }
            return;
        }
        if (directive == 6) {
            registered = true;
            report();
            return;
        }
        int length = p[1] & 0xFF;
        incoming.write(p, 4, length);
        if ((p[0] & 0x20) != 0) {
            return;
        }
        String text = new String(incoming.toByteArray(), StandardCharsets.UTF_8);
        incoming.reset();
        notify(ack(directive, true));
        String[] lines = text.split("\r\n");
        JsonObject message = new JsonParser().parse(lines[1]).getAsJsonObject();
        String data = message.get("data").getAsString();
        JsonObject content = data.isEmpty() ? new JsonObject() : new JsonParser().parse(data).getAsJsonObject();
        heard.add(content);
        if (directive == 1) {
            boolean ok = homeSsid.equals(content.get("ssid").getAsString())
                    && homePassword.equals(content.get("password").getAsString());
            notify(new byte[]{5, (byte) (ok ? 0 : 0xFF), (byte) (5 + (ok ? 0 : 0xFF))});
            if (!ok) {
                send(2, "601", "wifi password error", "");
                return;
            }
            joined = homeSsid;
            send(3, "200", "ok", info().toString());
        } else if (directive == 4) {
            token = "200".equals(message.get("code").getAsString()) && content.has("access_token")
                    ? content.get("access_token").getAsString() : message.get("code").getAsString();
            report();
        }
    }

    /** Once it holds the account (and from version 2, the phone registered it) it says it is online. */
    private void report() {
        boolean failed = token != null && token.matches("\\d{3}");
        if (token == null || reported || (!failed && version >= 2 && !registered)) {
            return;
        }
        reported = true;
        send(2, failed ? token : "200", failed ? "no account" : "ok", "");
    }

    /** What it tells the phone about itself once on the Wi-Fi. */
    private JsonObject info() {
        JsonObject info = new JsonObject();
        info.addProperty("device_id", deviceId);
        info.addProperty("model", "speaker");
        info.addProperty("apk_version", "1.2.0");
        info.addProperty("rom_version", "1.0.3");
        info.addProperty("ssid", joined);
        info.addProperty("desc", name);
        info.addProperty("nick_name", name);
        info.addProperty("asr_pid", "729");
        info.addProperty("wifi_mac", "02:00:00:00:AA:02");
        info.addProperty("ble_mac", address);
        info.addProperty("version", version);
        return info;
    }

    /** A pairing message: "<length>\r\n{"code","msg","data"}\r\n". */
    private static byte[] frame(String code, String msg, String data) {
        JsonObject m = new JsonObject();
        m.addProperty("code", code);
        m.addProperty("msg", msg);
        m.addProperty("data", data);
        byte[] json = m.toString().getBytes(StandardCharsets.UTF_8);
        return (json.length + "\r\n" + m + "\r\n").getBytes(StandardCharsets.UTF_8);
    }

    private void send(int directive, String code, String msg, String data) {
        byte[] text = frame(code, msg, data);
        for (int offset = 0; offset < text.length; offset += 15) {
            int length = Math.min(15, text.length - offset);
            byte[] p = new byte[length + 5];
            p[0] = (byte) (directive | (offset + length < text.length ? 0x20 : 0));
            p[1] = (byte) length;
            p[2] = (byte) (offset >> 8);
            p[3] = (byte) offset;
            System.arraycopy(text, offset, p, 4, length);
            p[p.length - 1] = sum(p, p.length - 1);
            notify(p);
        }
    }

    private static byte[] ack(int directive, boolean ok) {
        byte[] a = {(byte) (directive | 0x10), (byte) (ok ? 0 : 0xFF), 0};
        a[2] = sum(a, 2);
        return a;
    }

    private static byte sum(byte[] p, int n) {
        byte s = 0;
        for (int i = 0; i < n; i++) {
            s += p[i];
        }
        return s;
    }

    private void notify(byte[] packet) {
        BluetoothGattCharacteristic c = gatt.getService(SERVICE).getCharacteristic(NOTIFY);
        c.setValue(packet);
        app.onCharacteristicChanged(gatt, c, packet);
    }
}
