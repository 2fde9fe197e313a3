/*
 * The page side of the JS bridge is played by the urls and scripts a page would exchange. The
 * PageWebView shadow keeps every javascript: url in scripts and remembers the last real url as the
 * page address. openPage starts CommonWebActivity with a url plus client and device id extras,
 * then finishes the page load by hand. call() runs the page's half of a handler call and returns
 * the last script native loaded, which is its reply or, if the call was dropped, the fetch
 * request. tearDown logs out, so credentials saved in setUp do not carry into another test.
 */
package com.baidu.duer.view.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.duer.sdk.R;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.SdkStart;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.baidu.duer.smartmate.web.ui.CommonWebActivity;
import com.baidu.duer.smartmate.web.ui.WebViewFragment;
import com.baidu.duer.view.webview.controller.BridgeWebViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** H5 pages: the page side of the bridge is played here, by the urls and scripts a page exchanges. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JsBridgeTest.PageWebView.class)
public class JsBridgeTest {

    /** As on a device, a "javascript:" url runs in the page and leaves its address alone. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * Read by the tests in load order: the first entry is the script injected when the page
         * finished loading, the last is the newest.
         */
        final List<String> scripts = new ArrayList<>();
        /**
         * Only non-script urls are stored, so running a script leaves getUrl on the page's real
         * address.
         */
        private String page;

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            if (url.startsWith("javascript:")) {
                scripts.add(url);
            } else {
                page = url;
                super.loadUrl(url, headers);
            }
        }

        @Implementation
        @Override
        protected String getUrl() {
            return page;
        }
    }

    @Before
    public void setUp() {
        SdkStart.initialize();
        // Saved before each page opens, so pages start with a signed-in user.
        DuerApp.getInstance().saveCredentials(DuerApp.getInstance().getContext(), "uid-7", "bduss-7");
    }

    @After
    public void tearDown() {
        DuerApp.getInstance().logout();
    }

    @Test
    public void aPageCallToANativeHandlerGetsItsReply() throws Exception {
        BridgeWebView web = openPage("https://m.vendor.example/account");
        PageWebView page = Shadow.extract(web);
        String reply = call(web, "getUserInfo");
        // The reply is a script handing native's message to the page; its responseId echoes the
        // callbackId cb_1 that call() sent.
        assertTrue(reply, reply.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromNative({"));
        assertTrue(reply, reply.contains("\"responseId\":\"cb_1\""));
        // The response data is a JSON string inside the message, so its quotes appear escaped.
        // client-1 and speaker-1 come from the intent extras openPage set.
        assertTrue(reply, reply.contains("\\\"CLIENT_ID\\\":\\\"client-1\\\""));
        assertTrue(reply, reply.contains("\\\"device_id\\\":\\\"speaker-1\\\""));
        // The first script is the bridge setup that onPageFinished injects, wiring
        // _handleMessageFromNative.
        assertTrue(page.scripts.get(0).contains("_handleMessageFromNative: handleMessageFromNative"));
        assertTrue(web.getMessageHandlers().containsKey("getClientInfo"));
    }

    @Test
    public void callsFromPagesOffTheVendorsHostsAreDropped() throws Exception {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The skill store page, opened in a plain activity, loads its own address rather than one
        // given by the test.
        WebViewFragment store = DuerSDK.getSkillStorePage(caller);
        caller.getSupportFragmentManager().beginTransaction().add(android.R.id.content, store).commitNow();
        BridgeWebView web = caller.findViewById(R.id.webview_container);
        assertTrue(web.getUrl(), web.getUrl().startsWith("https://dueros.baidu.com/skills/skill-store/main/main?stamp="));
        PageWebView page = Shadow.extract(web);
        int before = page.scripts.size();
        call(web, "getUserInfo");
        // Only the fetch-queue script was added; no reply follows, so a call from the store's host
        // is dropped.
        assertEquals(before + 1, page.scripts.size());
    }

    @Test
    public void aFailedLoadShowsTheErrorPageWhoseRetryReloads() throws Exception {
        BridgeWebView web = openPage("https://m.vendor.example/account");
        // A connection error replaces the page with the bundled error page.
        client(web).onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", web.getUrl());
        assertEquals("file:///android_asset/web/error.html", web.getUrl());
        // The error page's reload handler reloads the failed address with a stamp query appended,
        // as the check below shows.
        call(web, "reload");
        assertTrue(web.getUrl(), web.getUrl().startsWith("https://m.vendor.example/account?stamp="));
    }

    @Test
    public void appLinksAreHandledAndWebLinksLoad() {
        BridgeWebView web = openPage("https://m.vendor.example/account");
        // true: an app-scheme link is handled by native code and not loaded; an https link returns
        // false and loads in the view.
        assertTrue(client(web).shouldOverrideUrlLoading(web, "xiaoduapp://phone?number=10086"));
        assertFalse(client(web).shouldOverrideUrlLoading(web, "https://m.vendor.example/next"));
        // parseUrl maps getStaticInfo to the getClientInfo action and a tel: url to ext_call_tel.
        assertEquals("getClientInfo", BridgeWebViewController.parseUrl("xiaoduapp://getStaticInfo?callback=cb").getAction());
        assertEquals("ext_call_tel", BridgeWebViewController.parseUrl("tel:10086").getAction());
    }

    private static BridgeWebView openPage(String url) {
        Intent intent = new Intent(DuerApp.getInstance().getContext(), CommonWebActivity.class)
                .putExtra("intent-key", url).putExtra("extra-client-id", "client-1").putExtra("extra-device-id", "speaker-1");
        CommonWebActivity activity = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        BridgeWebView web = activity.findViewById(R.id.webview_container);
        // Called by hand so the bridge setup script is injected, as a real page load would do.
        client(web).onPageFinished(web, web.getUrl());
        return web;
    }

    private static WebViewClient client(BridgeWebView web) {
        return shadowOf(web).getWebViewClient();
    }

    /** The page calls handler with "{}": it announces the call, then hands over its queue; the last script is native's answer. */
    private static String call(BridgeWebView web, String handler) throws Exception {
        // First the page signals that a message waits; native must answer by asking for the queue
        // with _fetchQueue.
        PageWebView page = Shadow.extract(web);
        client(web).shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/");
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", page.scripts.get(page.scripts.size() - 1));
        // data is the string "{}", not an object, since the bridge passes data as JSON text.
        String queue = "[{\"handlerName\":\"" + handler + "\",\"data\":\"{}\",\"callbackId\":\"cb_1\"}]";
        // The queue travels URL-encoded in the return url, as a page would send it.
        client(web).shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8"));
        return page.scripts.get(page.scripts.size() - 1);
    }
}
