/*
 * Drives the device receiver's refresh and the network setup's success broadcast under
 * Robolectric, against the SpeakerCloud that Flow sets up before each test. A refresh either picks
 * up a speaker bound after launch or, when the account has none, opens NetworkProxyActivity, where
 * backing out and confirming the dialog signs the user out. A local success broadcast carrying a
 * SpeakerResult must store that device and clear Constants.debugEnabled. Flow.end runs after every
 * test.
 */
package com.baidu.spil.ai.assistant.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.network.Constants;
import com.baidu.spil.ai.assistant.network.NetworkProxyActivity;
import com.baidu.spil.sdk.network.bean.SpeakerResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.AccountApi;
import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class DeviceReceiverTest {

    /**
     * Passed straight to onReceive, so the action never has to match an intent filter.
     */
    private static final String REFRESH = "ccom.baidu.spil.ai.assistant.refresh";

    private SpeakerCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Flow.cloud();
        Flow.grantAll();
    }

    @After
    public void tearDown() {
        Flow.end();
    }

    /**
     * Android makes a new instance of a manifest receiver for each broadcast (Robolectric keeps the
     * one it built before the test's cloud was up).
     */
    private static void refresh() {
        new DeviceReceiver().onReceive(Flow.app(), new Intent(REFRESH));
    }

    @Test
    public void aRefreshLearnsTheSpeakerBoundMeanwhile() {
        Flow.launch();
        // Bound after launch, so only the refresh can bring this speaker into AccountManager.
        AccountApi.bind(cloud, Flow.BDUSS, "dev-9", "卧室音箱");
        refresh();
        // The receiver works asynchronously, so the device id is polled until it reads dev-9; the
        // speaker id is then expected to be the device id with an sp- prefix.
        Flow.waitFor("the bound speaker", () -> AccountManager.getInstance().getDeviceInfo() != null
                && "dev-9".equals(AccountManager.getInstance().getDeviceInfo().getDeviceId()));
        assertEquals("sp-dev-9", AccountManager.getInstance().getSpeakerId());
    }

    @Test
    public void aRefreshWithoutASpeakerOpensTheSetup() {
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        Flow.launch();
        // Emptying the account's speaker list after launch makes the refresh find an account with
        // no speaker.
        cloud.state(AccountApi.State.class).accounts.get(Flow.BDUSS).speakers.clear();
        refresh();
        Activity setup = Flow.next(NetworkProxyActivity.class);
        // Opening the setup raises this flag; the success test below expects a setup result to
        // lower it again.
        assertTrue(Constants.debugEnabled);
        // leaving this setup is giving up the account
        setup.onBackPressed();
        // Confirms the dialog that backing out shows; idle(0) then runs the queued sign-out before
        // the checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        Flow.idle(0);
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertTrue(setup.isFinishing());
    }

    @Test
    public void theSetupResultStoresTheSpeaker() {
        Flow.launch();
        Constants.debugEnabled = true;
        SpeakerResult result = new SpeakerResult("dev-5", null, null, "speaker", null, null, "家里的WiFi", null, "书房音箱");
        // The result travels on the local broadcast bus under the extra device_id, not as a global
        // broadcast.
        LocalBroadcastManager.getInstance(Flow.app())
                .sendBroadcast(new Intent("networking_action_success").putExtra("device_id", result));
        Flow.idle(0);
        assertEquals("dev-5", AccountManager.getInstance().getDeviceInfo().getDeviceId());
        assertFalse(Constants.debugEnabled);
    }
}
