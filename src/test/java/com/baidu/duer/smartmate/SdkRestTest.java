/*
 * Runs the SDK's public REST entry points against SpeakerCloud under Robolectric and checks the
 * beans and errors that come back. setUp names the account through a system property, starts
 * SpeakerCloud, initializes the SDK and signs in. tearDown undoes these steps. Each test starts an
 * asynchronous call whose callback appends to answers, lets SdkStart.await drive the main looper
 * until the expected entry appears, and then asserts on it. Failures are recorded as "code
 * message" strings so they can be compared as text.
 */
package com.baidu.duer.smartmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.baidu.duer.smartmate.home.bean.AppInfo;
import com.baidu.duer.smartmate.out.BaiduUserInfo;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.baidu.duer.smartmate.out.IGetBaiduUserInfoCallback;
import com.baidu.duer.smartmate.out.oauth.IDuerListRespCallback;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.duer.smartmate.out.oauth.IResponseWithParamCallback;
import com.baidu.duer.smartmate.proxy.IUnbindListener;
import com.baidu.duer.smartmate.proxy.observer.DuerObserver;
import com.baidu.duer.smartmate.proxy.observer.DuerObserverManager;
import com.baidu.duer.smartmate.proxy.observer.NotifyState;
import com.lorvara.HostBinding;
import com.lorvara.ford.WebSocketService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.SpeakerCloud;

/** The SDK's REST calls, from its public entries to the stand-in cloud and back into beans. */
@RunWith(RobolectricTestRunner.class)
public class SdkRestTest {
    private Application app;
    /**
     * Callbacks write to this list while the test thread polls it; the copy-on-write list allows
     * both without locking. Entries keep arrival order, which the index-based assertions rely on.
     */
    private final List<Object> answers = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The format is uid:bduss:name. It is set before SpeakerCloud starts and the SDK
        // initializes, and the third field is the user name that userInfoIsParsedIntoItsBean
        // expects back.
        System.setProperty("assistant.passport.account", "uid-7:bduss-7:小度用户");
        SpeakerCloud.start();
        app = SdkStart.initialize();
        // Signs in with the same uid and bduss named in the property; callsNeedTheSignedInAccount
        // overrides this with a different bduss.
        DuerApp.getInstance().saveCredentials(app, "uid-7", "bduss-7");
    }

    @After
    public void tearDown() {
        // Logs out so the next test starts signed out, then stops the cloud and clears the
        // property set in setUp.
        DuerApp.getInstance().logout();
        SpeakerCloud.stop();
        System.clearProperty("assistant.passport.account");
    }

    @Test
    public void userInfoIsParsedIntoItsBean() {
        DuerSDK.asyncGetCurrentBaiduUserInfo(app, new IGetBaiduUserInfoCallback() {
            public void onSuccess(BaiduUserInfo info) {
                answers.add(info);
            }

            public void onError(int errorNo, String errorInfo) {
                answers.add(errorNo + " " + errorInfo);
            }
        });
        SdkStart.await(() -> !answers.isEmpty());
        // If the error callback fired instead, entry 0 is a String and this cast throws, so the
        // test fails either way.
        BaiduUserInfo info = (BaiduUserInfo) answers.get(0);
        // The dumi uid comes back as the uid named in the account property.
        assertEquals("uid-7", info.getDumiUid());
        assertEquals("小度用户", info.getUserName());
    }

    @Test
    public void anErrorAnswerReachesOnError() {
        // SpeakerCloud does not know this client id, so onError receives 2002 and appInfo()
        // records it as "2002 unknown client_id".
        DuerSDK.getAppInfo(app, "client-unknown", appInfo());
        SdkStart.await(() -> !answers.isEmpty());
        assertEquals("2002 unknown client_id", answers.get(0));
    }

    @Test
    public void aBoundDeviceIsListedRenamedAndUnbound() {
        DuerDevice device = DuerSDK.getDuerDevice("speaker-9", "client-9");
        // The binding must finish before the list call, or the list would not contain the device;
        // the test waits for "bound" first.
        device.privilegeOauth(app, callback("bound"));
        SdkStart.await(() -> answers.contains("bound"));
        DuerSDK.getDeviceListByClientId(app, new String[]{"client-9", "client-8"}, new IDuerListRespCallback() {
            public void onSuccess(String list) {
                answers.add(list);
            }

            public void onError(long errorNo, String errorInfo) {
                answers.add(errorNo + " " + errorInfo);
            }
        });
        // answers now holds "bound" at index 0 and the raw list JSON at index 1. That JSON is
        // checked by substring rather than parsed.
        SdkStart.await(() -> answers.size() == 2);
        assertTrue(answers.get(1).toString(), answers.get(1).toString().contains("\"device_id\":\"speaker-9\""));
        DuerSDK.getAppInfo(app, "client-9", appInfo());
        // The app info for the bound client adds a third entry, its client id.
        SdkStart.await(() -> answers.size() == 3);
        assertEquals("client-9", answers.get(2));

        device.asyncSetDeviceName(app, "客厅", callback("renamed"));
        SdkStart.await(() -> answers.contains("renamed"));
        // syncGetDeviceName returns right away, and after the rename it reads back the new name.
        assertEquals("客厅", device.syncGetDeviceName(app));

        DuerApp.getInstance().unbindDevice(device, new IUnbindListener() {
            public void onSuccess() {
                answers.add("unbound");
            }

            public void onFail(int errorCode, String errorString) {
                answers.add(errorCode + " " + errorString);
            }
        });
        SdkStart.await(() -> answers.contains("unbound"));
        // After the unbind the device has no name any more, so the synchronous read gives null.
        assertNull(device.syncGetDeviceName(app));
    }

    @Test
    public void theSignedInPushChannelFetchesTheSpeakersStatus() throws Exception {
        signInWithTheSpeakerReporting("{\"AudioPlayer\":{\"token\":\"song-1\",\"player_activity\":\"PLAYING\"}}");
    }

    @Test
    public void aSpeakerStatusWithoutAPlayerStillEndsConnected() throws Exception {
        signInWithTheSpeakerReporting("{\"Speaker\":{\"volume\":30}}");
    }

    /** The speaker reports deviceStatus; signing in again with the push service there ends connected. */
    private void signInWithTheSpeakerReporting(String deviceStatus) throws Exception {
        // Sets the caller's parameters first; the speaker id is then read from DuerApp and used
        // for the binding and the status report.
        SdkStart.setDuerParam();
        String speaker = DuerApp.getInstance().getDbName();
        DuerSDK.getDuerDevice(speaker, "client-1").privilegeOauth(app, callback("bound"));
        SdkStart.await(() -> answers.contains("bound"));
        // Posts the speaker's report straight to SpeakerCloud over HTTP: online, with the given
        // device_status JSON spliced into the body.
        HttpURLConnection report = (HttpURLConnection) new URL(SpeakerCloud.get().url() + "xiaodu.baidu.com/saiya/device/report").openConnection();
        report.setDoOutput(true);
        report.getOutputStream().write(("{\"device_id\":\"" + speaker + "\",\"online_status\":true,\"device_status\":"
                + deviceStatus + "}").getBytes("UTF-8"));
        assertEquals(200, report.getResponseCode());
        // Every notify state the observer receives goes into answers, so the order of connecting
        // and connected can be checked. The observer is removed in finally so it cannot leak into
        // other tests.
        DuerObserver observer = answers::add;
        DuerObserverManager.getInstance().registerObserver(observer);
        try {
            // signs in again, now with the push service there: the channel logs in
            HostBinding.serve(WebSocketService.class);
            DuerApp.getInstance().saveCredentials(app, "uid-7", "bduss-7");
            SdkStart.await(() -> answers.contains(NotifyState.connected));
            // The connecting state must be recorded before connected.
            assertTrue(answers.toString(), answers.indexOf(NotifyState.connecting) < answers.indexOf(NotifyState.connected));
        } finally {
            DuerObserverManager.getInstance().unregisterObserver(observer);
        }
    }

    @Test
    public void callsNeedTheSignedInAccount() {
        // The uid matches the account, but this bduss does not, so SpeakerCloud rejects the bind
        // with 4001.
        DuerApp.getInstance().saveCredentials(app, "uid-7", "bduss-other");
        DuerSDK.getDuerDevice("speaker-10", "client-10").privilegeOauth(app, callback("bound"));
        SdkStart.await(() -> !answers.isEmpty());
        assertEquals("4001 not logged in", answers.get(0));
    }

    /**
     * Success records only the client id, which aBoundDeviceIsListedRenamedAndUnbound compares
     * with "client-9".
     */
    private IResponseWithParamCallback<AppInfo> appInfo() {
        return new IResponseWithParamCallback<AppInfo>() {
            public void onSuccess(AppInfo result) {
                answers.add(result.getClientId());
            }

            public void onError(int errorNo, String errorInfo) {
                answers.add(errorNo + " " + errorInfo);
            }
        };
    }

    /**
     * Success records the given label, such as "bound" or "renamed", so tests can wait for a
     * specific step with answers.contains.
     */
    private IResponseCallback callback(String done) {
        return new IResponseCallback() {
            public void onSuccess() {
                answers.add(done);
            }

            public void onError(long errorNo, String errorInfo) {
                answers.add(errorNo + " " + errorInfo);
            }
        };
    }
}
