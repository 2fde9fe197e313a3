// Stand-in for the Broadcom "Cooee" Wi-Fi smart-config library (a vendor jar with native code,
// not served by any registry). The real library encodes the SSID and a message into the lengths
// of broadcast packets for a speaker listening on the given channel; that is a device-side
// broadcast, so this stand-in sends nothing. One call takes one packet interval, as one round of
// sending would, so the caller's send loop does not spin.
package com.broadcom.cooee;

public class Cooee {

    private static volatile int packetInterval = 10;

    public static void SetPacketInterval(int interval) {
        packetInterval = interval;
    }

    /**
     * One round of the smart-config broadcast of ssid and msg on channel.
     */
    public static void a(String ssid, String msg, int channel) {
        try {
            Thread.sleep(Math.max(1, packetInterval));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
