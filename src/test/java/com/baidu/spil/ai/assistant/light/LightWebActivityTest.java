/*
 * Tests the light and sleep web screens by acting as the page. They call the venusNative
 * JavaScript interface directly and feed bridge messages through the __jsBridgeNative send method,
 * then read what the activity evaluates or loads back into the WebView through ShadowWebView.
 * setUp binds a speaker to the account, and Flow.end() closes each test. Other tests check which
 * links the WebViewClient keeps and which it hands to a browser, and the older native light screen
 * playing a sound on the speaker.
 */
package com.baidu.spil.ai.assistant.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.h5update.H5Update;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.cloud.AccountApi;
import standin.cloud.ResourceApi;
import standin.cloud.SpeakerCloud;

/** The light and sleep page: the page's side of venusNative and the bridge is played here. */
@RunWith(RobolectricTestRunner.class)
public class LightWebActivityTest {

    /**
     * Regex-escaped PlaybackState name. The page registers it as a state listener so the activity
     * passes the speaker's playback state on as nativeApi.onState calls.
     */
    private static final String PLAYER = "ai\\.dueros\\.device_interface\\.audio_player\\.PlaybackState";

    private SpeakerCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Flow.cloud();
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
    }

    @After
    public void tearDown() {
        Flow.end();
    }

    @Test
    public void theSleepPageSwitchesTheSpeakerAndHearsItsState() throws Exception {
        Flow.grantAll();
        Activity main = Flow.launch();
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        // The fifth tab is selected so that btn_light is on screen for the click below.
        nav.setSelectedItemId(nav.getMenu().getItem(4).getItemId());
        Flow.idle(0);
        Flow.click(main, R.id.btn_light);
        LightWebActivity light = Flow.next(LightWebActivity.class);
        BridgeWebView web = light.findViewById(R.id.web_view);
        ShadowWebView page = shadowOf(web);
        // the page the cloud serves for the sleep mode; it uses the app's bridges
        String url = H5Update.getInstance(light).getPageUrl("sleep");
        assertEquals(url, light.getIntent().getStringExtra(LightWebActivity.INTENT_URL_KEY));
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("venusNative.push(") && html.contains("WebViewJavascriptBridge.callHandler("));
        }
        // Robolectric's WebView runs no page, so the finished-load callback is fired by hand
        // before the page's interfaces are used.
        page.getWebViewClient().onPageFinished(web, url);
        LightWebActivity.NativeApiImpl venus =
                (LightWebActivity.NativeApiImpl) page.getJavascriptInterface("venusNative");
        // Nothing has been saved yet, so getData gives null until saveData runs below.
        assertNull(venus.getData("sleep"));
        venus.addStateListener(PLAYER);
        // the page asks which versions it runs with
        Flow.waitFor("the supported versions", () -> H5Update.getInstance(light).getSupportInfo() != null);
        fromPage(web, "{\"handlerName\":\"nativeApi_getDeviceVersion\",\"data\":\"\",\"callbackId\":\"js_1\"}");
        // The answer is evaluated as JavaScript whose responseId matches the page's callbackId
        // js_1. Its data is JSON inside a JSON string, hence the escaped quotes.
        String answer = page.getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("\"responseId\":\"js_1\"")
                && answer.contains("\\\"appSupportRange\\\":\\\"1.3.0-1.9.9\\\""));
        // the user switches the sleep mode on: the choice is kept and the speaker plays its sound
        venus.saveData("sleep", "on");
        venus.statOnEvent("light2", "sleep_on", "", "");
        // This directive makes the speaker play. Because the listener was added above, the
        // resulting PlaybackState reaches the page as a javascript: URL carrying the token.
        venus.push("{\"app_push_body\":[{\"dcsContent\":{\"directive\":{\"header\":{\"namespace\":"
                + "\"ai.dueros.device_interface.audio_player\",\"name\":\"Play\"},\"payload\":{\"audioItem\":"
                + "{\"stream\":{\"token\":\"sleep-sound\",\"offsetInMilliseconds\":0}}}}}}]}");
        Flow.waitFor("the speaker's state on the page", () -> page.getLastLoadedUrl().startsWith(
                "javascript:nativeApi.onState('ai.dueros.device_interface.audio_player', 'PlaybackState'")
                && page.getLastLoadedUrl().contains("\"token\":\"sleep-sound\""));
        assertEquals("on", venus.getData("sleep"));
        // back() on the interface finishes the activity.
        venus.back();
        assertTrue(light.isFinishing());
    }

    @Test
    public void aFailedLoadOffersARetryAndThePageMayKeepTheBackKey() throws Exception {
        Flow.grantAll();
        Flow.launch();
        LightWebActivity light = Flow.start(new Intent(Flow.app(), LightWebActivity.class)
                .putExtra(LightWebActivity.INTENT_URL_KEY, H5Update.getInstance(Flow.app()).getPageUrl("light")));
        BridgeWebView web = light.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // the page cannot be reached
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl")
                        ? Uri.parse(web.getUrl()) : m.getReturnType() == boolean.class ? (Object) false : null);
        client.onReceivedError(web, request, null);
        assertEquals(light.getString(R.string.network_error_title),
                ((TextView) light.findViewById(R.id.tv_title)).getText().toString());
        light.findViewById(R.id.hint_view).performClick();
        // Idles 500 ms before counting reloads, so a reload posted after the tap is counted.
        Flow.idle(500);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // back: the page answers that it handled the key itself, so the screen stays
        client.onPageFinished(web, web.getUrl());
        light.onBackPressed();
        Flow.idle(0);
        // The back press goes to the page as h5api_onBackPressed with a callbackId. The regex
        // below pulls that id out so the reply answers the same call.
        String ask = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(ask, ask.contains("\"handlerName\":\"h5api_onBackPressed\""));
        fromPage(web, "{\"responseId\":\"" + ask.replaceAll(".*\"callbackId\":\"([^\"]+)\".*", "$1")
                + "\",\"responseData\":\"false\"}");
        Flow.idle(200);
        assertFalse(light.isFinishing());
        // no answer: the screen closes
        light.onBackPressed();
        // After 200 ms the activity is finishing without any reply, so a silent page cannot hold
        // the back key.
        Flow.idle(200);
        assertTrue(light.isFinishing());
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserWhileThePagesOwnHostLoadsHere() {
        String url = H5Update.getInstance(Flow.app()).getPageUrl("light");
        LightWebActivity light = Flow.start(new Intent(Flow.app(), LightWebActivity.class)
                .putExtra(LightWebActivity.INTENT_URL_KEY, url));
        BridgeWebView web = light.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A fragment link on the page's own URL returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, request(url + "#timer")));
        // A link to another host returns true and instead starts an ACTION_VIEW intent for that
        // URL.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://news.example/today")));
        Intent browser = shadowOf(light).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/today", browser.getDataString());
    }

    /**
     * Builds a request whose getUrl gives url. Boolean methods give false and everything else
     * gives null, as in the error test.
     */
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(LightWebActivityTest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl")
                        ? Uri.parse(url) : m.getReturnType() == boolean.class ? (Object) false : null);
    }

    @Test
    public void theOldLightScreenGetsTheSleepSoundsAndPlaysOneOnTheSpeaker() {
        Flow.grantAll();
        Flow.launch();
        OldLightActivity light = Flow.start(new Intent(Flow.app(), OldLightActivity.class));
        // Waits until the music store holds the natural list fetched from the cloud, so the play
        // tap has a sound to send.
        Flow.waitFor("the sleep sounds", () -> !MusicStore.getInstance().getMusicList("natural").isEmpty());
        Flow.click(light, R.id.music_play);
        // The player the cloud keeps for the bound account, read to check its activity and token.
        ResourceApi.Player speaker = cloud.state(ResourceApi.State.class).player(
                cloud.state(AccountApi.State.class).account(Flow.BDUSS));
        Flow.waitFor("the speaker playing", () -> "PLAYING".equals(speaker.activity));
        assertEquals("sleep-natural-1", speaker.token);
        Flow.waitFor("the sound's name", () -> Flow.screen(light).contains("雨声"));
    }

    /** The page sends a bridge message to the app. */
    private static void fromPage(BridgeWebView web, String message) throws Exception {
        // setAccessible lets the reflected send be invoked even when the interface's class is not
        // public.
        Object bridge = shadowOf(web).getJavascriptInterface("__jsBridgeNative");
        Method send = bridge.getClass().getMethod("send", String.class);
        send.setAccessible(true);
        send.invoke(bridge, message);
        // Idles the main looper so the app handles the message and evaluates any reply before the
        // caller reads it.
        Flow.idle(0);
    }
}
