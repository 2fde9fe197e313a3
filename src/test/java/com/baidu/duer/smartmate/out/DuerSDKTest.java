/*
 * Exercises the DuerSDK facade in a Robolectric Activity, with a SpeakerCloud and a DlpSpeaker
 * "speaker-facade" for client-7 on the UID account started before each test. setUp ends with
 * logout, whose callback makes "logged out" the first entry of results, so every test starts
 * signed out and the later indices count from 1. The userInfo and deviceList helpers turn each
 * callback into one string in results, and the tests wait on its size or assert on it directly
 * when the answer is synchronous. The tests cover sign-in and binding, credentials read back after
 * a simulated restart, the signed-out and rejected-token errors, and the OAuth page flow.
 */
package com.baidu.duer.smartmate.out;

import static com.baidu.duer.smartmate.SdkTests.BDUSS;
import static com.baidu.duer.smartmate.SdkTests.UID;
import static com.baidu.duer.smartmate.SdkTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.SdkTests;
import com.baidu.duer.smartmate.proxy.IUnbindListener;
import com.baidu.duer.smartmate.out.oauth.IDuerListRespCallback;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.duer.smartmate.out.oauth.ILoginAdaptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.cloud.SpeakerCloud;
import standin.device.DlpSpeaker;

/** The SDK facade: sign-in state, user info, device list, devices and pages. */
@RunWith(RobolectricTestRunner.class)
public class DuerSDKTest {
    /**
     * Holds "logged out" from setUp first; every callback then appends exactly one entry.
     */
    private final List<String> results = new ArrayList<>();
    private Activity activity;
    private DlpSpeaker speaker;

    @Before
    public void setUp() throws Exception {
        SdkTests.nameAccount();
        SpeakerCloud.start();
        speaker = DlpSpeaker.start("speaker-facade", "client-7", UID);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DuerSDK.initialize(activity.getApplication());
        DuerSDK.logout(activity, () -> results.add("logged out"));
    }

    @After
    public void tearDown() {
        speaker.close();
        SpeakerCloud.stop();
    }

    @Test
    public void signedInCallerReadsUserInfoDevicesAndPages() {
        // Stores a pass code for UID so that switching to that account succeeds and isLogin turns
        // true.
        DuerApp.getInstance().savePassCode(UID, BDUSS, "oauth-token", "baiduid");
        assertTrue(DuerSDK.switchUserByDumiUid(activity, UID));
        assertTrue(DuerSDK.isLogin());

        DuerDevice device = DuerSDK.getDuerDevice("speaker-facade", "client-7");
        device.privilegeOauth(activity, new IResponseCallback() {
            public void onSuccess() {
                results.add("bound");
            }

            public void onError(long errorNo, String errorInfo) {
                results.add("bind error " + errorNo);
            }
        });
        // Two entries: "logged out" and "bound".
        await("the binding", () -> results.size() == 2);
        DuerSDK.asyncGetCurrentBaiduUserInfo(activity, userInfo());
        DuerSDK.getDeviceListByClientId(activity, new String[]{"client-7", "client-8"}, deviceList());
        // Entries three and four are the user info and the device list for client-7 and client-8,
        // in whichever order they arrive.
        await("user info and devices", () -> results.size() == 4);
        assertTrue(results.toString(), results.contains("user " + UID + " 小度用户"));
        assertTrue(results.toString(), results.toString().contains("\"device_id\":\"speaker-facade\""));
        // The listed device carries the port the speaker announced on the LAN.
        assertTrue(results.toString(), results.toString().contains("\"port\":" + speaker.port()));
        // once unbound, the speaker on the LAN is no longer listed
        DuerApp.getInstance().unbindDevice(device, new IUnbindListener() {
            public void onSuccess() {
                DuerSDK.getDeviceListByClientId(activity, new String[]{"client-7"}, deviceList());
            }

            public void onFail(int errorCode, String errorString) {
                results.add("unbind error " + errorCode);
            }
        });
        // The fifth entry is the list fetched from inside the unbind success callback.
        await("the list after unbinding", () -> results.size() == 5);
        assertFalse(results.get(4), results.get(4).contains("speaker-facade"));

        // The device is cached by id: a second lookup with another client id returns the same
        // object and keeps client-7.
        assertSame(device, DuerSDK.getDuerDevice("speaker-facade", "other name"));
        assertEquals("client-7", device.getClientId());
        assertNotNull(DuerSDK.getSkillStorePage(activity));
        assertNotNull(DuerSDK.getUnicastPage(activity, "client-7", "speaker-facade"));
    }

    @Test
    public void credentialsWithAnUnderscoreAreReadBackAfterARestart() throws Exception {
        // The pass code itself contains an underscore, and the restart must still separate it from
        // the uid.
        DuerApp.getInstance().saveCredentials(activity, UID, "bduss_" + UID);
        // the process starts again: the SDK reads the stored credentials
        Field instance = DuerApp.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DuerSDK.initialize(activity.getApplication());
        assertEquals("bduss_" + UID, DuerApp.getInstance().getPassCode());
        assertEquals(UID, DuerApp.getInstance().getPassCodeId());
    }

    @Test
    public void signedOutCallerGetsNoPagesNoListAndError5001() {
        assertFalse(DuerSDK.isLogin());
        assertNull(DuerSDK.getSmartHomePage(activity));
        assertFalse(DuerSDK.setThirdLoginKey("key"));
        // Neither call is awaited: the list request adds nothing while signed out, and the user
        // info call reports 5001 at once.
        DuerSDK.getDeviceListByClientId(activity, new String[]{"client-7"}, deviceList());
        DuerSDK.asyncGetCurrentBaiduUserInfo(activity, userInfo());
        assertEquals("[logged out, error 5001]", results.toString());
    }

    @Test
    public void removedAccountCannotBeSwitchedToAndARejectedTokenReports5004() {
        // An "expired" pass code: once deleted, the account can no longer be switched to; saving
        // it again restores the switch.
        DuerApp.getInstance().savePassCode(UID, "expired", "oauth-token", "baiduid");
        assertTrue(DuerSDK.deleteUserByDumiUid(activity, UID));
        assertFalse(DuerSDK.switchUserByDumiUid(activity, UID));

        DuerApp.getInstance().savePassCode(UID, "expired", "oauth-token", "baiduid");
        assertTrue(DuerSDK.switchUserByDumiUid(activity, UID));
        DuerSDK.asyncGetCurrentBaiduUserInfo(activity, userInfo());
        // The cloud rejects the token, and the callback reports 5004 as the second entry.
        await("the error", () -> results.size() == 2);
        assertEquals("error 5004", results.get(1));
    }

    @Test
    public void paramJsonIsCheckedAndItsOauthClientSignsInThroughTheAuthorizePage() {
        // The duer block lacks an appkey, so the JSON is refused with null; the next one adds it
        // and yields a Param.
        assertNull(DuerSDK.setDuerParam(activity, "{\"speakerId\":\"s1\",\"thirdId\":\"t1\","
                + "\"duer\":{\"appid\":\"a1\"},\"oauth\":{\"clientId\":\"c1\"}}"));
        Param param = DuerSDK.setDuerParam(activity, "{\"speakerId\":\"s1\",\"thirdId\":\"t1\","
                + "\"duer\":{\"appid\":\"a1\",\"appkey\":\"k1\"},\"oauth\":{\"clientId\":\"c1\"}}");
        DuerSDK.setLoginAdaptor(new ILoginAdaptor() {
            @Override
            public void onOauthCodeRecieved(String resultCode) {
            }

            @Override
            public void onLoginSuccess(String resultJson) {
                results.add("login " + resultJson);
            }

            @Override
            public void onLoginError(long errorNo, String errorInfo) {
                results.add("login error " + errorNo);
            }
        });
        // An empty OauthParam fails at once with login error 2001; only the second call opens the
        // authorize page.
        DuerSDK.openBaiduOauth(activity, new OauthParam());
        DuerSDK.openBaiduOauth(activity, param.getOauth());

        // The authorize page is a WebView, the first child of the latest dialog's content view.
        Dialog page = ShadowDialog.getLatestDialog();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The authorize URL is built on the cloud's base URL.
        assertTrue(url, url.startsWith(SpeakerCloud.get().url() + "openapi.baidu.com/oauth/2.0/authorize?"));
        assertTrue(url, url.contains("client_id=c1"));
        // Following the bdconnect success redirect closes the dialog and passes the code to the
        // login adaptor as JSON.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bdconnect://success?code=abc");
        assertFalse(page.isShowing());
        assertEquals("[logged out, login error 2001, login {\"code\":\"abc\"}]", results.toString());
    }

    /**
     * Reports the user as uid and name, or the error number.
     */
    private IGetBaiduUserInfoCallback userInfo() {
        return new IGetBaiduUserInfoCallback() {
            @Override
            public void onSuccess(BaiduUserInfo info) {
                results.add("user " + info.getDumiUid() + " " + info.getUserName());
            }

            @Override
            public void onError(int errorNo, String errorInfo) {
                results.add("error " + errorNo);
            }
        };
    }

    /**
     * Appends the raw device list JSON, or the list error number.
     */
    private IDuerListRespCallback deviceList() {
        return new IDuerListRespCallback() {
            @Override
            public void onSuccess(String devices) {
                results.add(devices);
            }

            @Override
            public void onError(long errorNo, String errorInfo) {
                results.add("list error " + errorNo);
            }
        };
    }
}
