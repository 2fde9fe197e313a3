/*
 * Plays the speaker's side of Wi-Fi pairing over TCP against a real WiFiConnectionNIO. The
 * connection is started with Wi-Fi and account data and reports its listening port through its
 * callback; the test then connects, sends device info as a pairing frame, and reads the reply. The
 * reply must carry the account's access token and uid, and afterwards the cloud must receive a
 * speaker registration request. Both waits poll with a 10 s deadline while idling the main looper
 * so posted work can run. tearDown stops the connection and the cloud server.
 */
package com.baidu.spil.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.spil.sdk.httplibrary.Headers;
import com.baidu.spil.sdk.network.bean.SpeakerToken;
import com.baidu.spil.sdk.network.builder.AccountInfoBeanBuilder;
import com.baidu.spil.sdk.network.builder.WifiInfoBeanBuilder;
import com.baidu.spil.sdk.network.protocol.PairProtocolBean;
import com.baidu.spil.sdk.network.protocol.ProtocolFormatter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class WiFiConnectionNIOTest {

    /**
     * Kept as a field so tearDown can stop it after the test.
     */
    private WiFiConnectionNIO connection;

    @After
    public void tearDown() {
        connection.stop();
        SpeakerCloud.stop();
    }

    @Test
    public void answersTheSpeakersDeviceInfoWithTheUsersTokenAndRegistersIt() throws Exception {
        SpeakerCloud cloud = SpeakerCloud.start();
        SpeakerToken token = new SpeakerToken();
        token.setAccessToken("access-1");
        token.setUid("u1");
        // One-element array so the callback lambda can write the port; 0 means it has not been
        // reported yet.
        int[] port = {0};
        connection = new WiFiConnectionNIO(Robolectric.buildService(NetworkingService.class).create().get(),
                new WifiInfoBeanBuilder().setName("home").setPassword("secret").setSecurity(2).build(),
                new AccountInfoBeanBuilder().setUid("u1").setToken(token).build(), new Headers(),
                (channel, tcpPort) -> port[0] = tcpPort, true);
        connection.start();
        // Polls every 20 ms for up to 10 s. Each round idles the main looper so callbacks posted
        // there run, and the assertion fails once the deadline passes.
        for (long end = System.currentTimeMillis() + 10000; port[0] == 0; Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the speaker, once on the Wi-Fi, connects and sends its device info
        try (Socket speaker = new Socket("127.0.0.1", port[0])) {
            speaker.getOutputStream().write(ProtocolFormatter.encode(new PairProtocolBean("200", "ok",
                    "{\"device_id\":\"dev-9\",\"model\":\"box\"}")).getBytes(StandardCharsets.UTF_8));
            BufferedReader in = new BufferedReader(new InputStreamReader(speaker.getInputStream(), StandardCharsets.UTF_8));
            // The reply's first line is the length prefix. readLine strips line ends, so both
            // lines are joined again with CRLF before decode.
            String length = in.readLine();
            PairProtocolBean reply = ProtocolFormatter.decode(length + "\r\n" + in.readLine() + "\r\n");
            assertEquals("200", reply.getCode());
            JsonObject sent = new JsonParser().parse(reply.getData()).getAsJsonObject();
            assertEquals("access-1", sent.get("access_token").getAsString());
            assertEquals("u1", sent.get("uid").getAsString());

            // Registration happens asynchronously after the reply. idleFor advances the main
            // looper's clock by 50 ms so delayed tasks also run, and the failure message lists the
            // requests the cloud did see.
            for (long end = System.currentTimeMillis() + 10000;
                 !cloud.requests().toString().contains("/speaker/register"); Thread.sleep(20)) {
                assertTrue(cloud.requests().toString(), System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        }
    }
}
