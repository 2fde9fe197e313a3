// Stand-in for the Broadcom "Cooee" Wi-Fi smart-config library (a vendor jar with native code,
// not served by any registry). The real library encodes the SSID and a message into the lengths
// of broadcast packets for a speaker listening on the given channel. Here the air is loopback:
// each round sends one UDP datagram, "<ssid>\n<message>" in UTF-8, to 127.0.0.1 at the port that
// the system property assistant.cooee.port names (where a speaker in setup mode listens); unset,
// it sends nothing. One call takes one packet interval, as one round of sending would, so the
// caller's send loop does not spin.
package com.broadcom.cooee;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class Cooee {

    /** The loopback port where a speaker in setup mode hears the broadcast. */
    public static final String PORT_PROPERTY = "assistant.cooee.port";

    private static volatile int packetInterval = 10;

    public static void SetPacketInterval(int interval) {
        packetInterval = interval;
    }

    /**
     * One round of the smart-config broadcast of ssid and msg on channel.
     */
    public static void send(String ssid, String msg, int channel) {
        String port = System.getProperty(PORT_PROPERTY);
        if (port != null) {
            byte[] data = (ssid + "\n" + msg).getBytes(StandardCharsets.UTF_8);
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(),
                        Integer.parseInt(port)));
            } catch (IOException e) {
                // nobody hears it
            }
        }
        try {
            Thread.sleep(Math.max(1, packetInterval));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
