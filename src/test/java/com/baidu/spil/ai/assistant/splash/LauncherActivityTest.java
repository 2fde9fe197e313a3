/*
 * Drives the app's start end to end against the SpeakerCloud from Flow.cloud(). Each test either
 * binds a speaker account or leaves it out, starts LauncherActivity through Flow, then asserts
 * which screen follows and what AccountManager reports. The tests cover a bound speaker reaching
 * MainActivity, no bound speaker opening speaker setup, a failed Passport sign-in closing the app,
 * the consent screen on a fresh install, and a session whose login status the cloud changes after
 * sign-in. setUp grants permissions before any launch, and tearDown calls Flow.end after every
 * test.
 */
package com.baidu.spil.ai.assistant.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.MainActivity;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.account.UnbindActivity;
import com.baidu.spil.ai.assistant.network.NetworkProxyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.AccountApi;
import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * Filled by setUp before each test body, so tests can bind accounts on it or edit its account
     * state directly.
     */
    private SpeakerCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Flow.cloud();
        // Granted in every setUp, so each test's launch starts from the same permission state.
        Flow.grantAll();
    }

    @After
    public void tearDown() {
        Flow.end();
    }

    @Test
    public void signInWithABoundSpeakerOpensTheMainScreen() {
        // Binding dev-1 to Flow.BDUSS is what lets the start reach MainActivity;
        // withoutABoundSpeakerTheSpeakerSetupOpens shows the other branch.
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        Activity screen = Flow.launch();
        assertEquals(MainActivity.class, screen.getClass());
        assertEquals("dev-1", AccountManager.getInstance().getDeviceId());
        assertTrue(AccountManager.getInstance().isLoggedIn());
        // the task queue reports the client's version once signed in
        Flow.waitFor("version upload", () -> cloud.requests().toString().contains("/log/status"));
    }

    @Test
    public void aSignedInStartSkipsTheSignIn() {
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        Flow.launch();
        // Closing the screens keeps the sign-in stored by the first launch, so the second launch
        // can start from it.
        Flow.closeScreens();
        // the Passport account is gone: signing in again would fail
        System.clearProperty(SapiAccountManager.ACCOUNT_PROPERTY);
        // Reaching MainActivity with the Passport property cleared shows the second start used the
        // stored sign-in; the token endpoint is counted across both launches and expected exactly
        // twice.
        Activity screen = Flow.launch();
        assertEquals(MainActivity.class, screen.getClass());
        // the stored token had never been refreshed: the start trades the bduss for a new one
        assertEquals(2, java.util.Collections.frequency(cloud.requests(), "GET /openapi.baidu.com/oauth/2.0/token"));
    }

    @Test
    public void withoutABoundSpeakerTheSpeakerSetupOpens() {
        assertEquals(NetworkProxyActivity.class, Flow.launch().getClass());
        assertFalse(AccountManager.getInstance().hasBoundDevice());
    }

    @Test
    public void aFailedSignInClosesTheApp() {
        // With no Passport account, the sign-in cannot succeed; Flow.start keeps the
        // LauncherActivity itself so its finishing can be checked.
        System.clearProperty(SapiAccountManager.ACCOUNT_PROPERTY);
        Activity launcher = Flow.start(new Intent(Flow.app(), LauncherActivity.class));
        Flow.idle(3000);
        Flow.idle(1000);
        assertTrue(launcher.isFinishing());
        // A null next activity shows the failed sign-in opened no other screen before the launcher
        // finished.
        assertNull(shadowOf(Flow.app()).getNextStartedActivity());
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void aFreshInstallAsksForConsentFirst() {
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        // Clearing the shown flag makes this start behave as a fresh install, so
        // UserPermissionActivity comes before sign-in.
        LaunchUtils.setPermissionShown(false);
        Flow.start(new Intent(Flow.app(), LauncherActivity.class));
        Flow.idle(2000);
        Activity consent = Flow.next(UserPermissionActivity.class);
        // bt_finish starts disabled and the check box must be ticked first, which is why the two
        // clicks come in this order.
        assertFalse(consent.findViewById(R.id.bt_finish).isEnabled());
        Flow.click(consent, R.id.check_box);
        Flow.click(consent, R.id.bt_finish);
        Flow.idle(3000);
        // the consent screen goes on to sign in, then to the main screen
        assertEquals(MainActivity.class, Flow.next().getClass());
        assertTrue(LaunchUtils.isPermissionShown());
    }

    @Test
    public void backTwiceLeavesTheConsentScreen() {
        LaunchUtils.setPermissionShown(false);
        Activity consent = Flow.start(new Intent(Flow.app(), UserPermissionActivity.class));
        // The same ACTION_DOWN back event is sent twice: the first only shows the logout_tips
        // toast and keeps the screen, the second finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        consent.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(consent.getString(R.string.logout_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(consent.isFinishing());
        consent.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(consent.isFinishing());
    }

    @Test
    public void anInvalidSessionSignsOutToTheLauncher() {
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        Flow.launch();
        // Changing the login status stored in the cloud after a good launch, then calling
        // bindDevice directly, makes the app fetch the new status.
        cloud.state(AccountApi.State.class).accounts.get(Flow.BDUSS).loginStatus = "-1";
        com.baidu.spil.ai.assistant.account.DeviceBindUtil.bindDevice(null);
        Flow.waitFor("sign-out", () -> !AccountManager.getInstance().isLoggedIn());
        assertEquals(LauncherActivity.class, Flow.next().getClass());
    }

    @Test
    public void anExpiredSessionAsksToSetUpTheSpeakerAgain() {
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        Flow.launch();
        // With "-4" instead of the "-1" of the test above, the app opens UnbindActivity rather
        // than signing out, and its OK leads to NetworkProxyActivity.
        cloud.state(AccountApi.State.class).accounts.get(Flow.BDUSS).loginStatus = "-4";
        com.baidu.spil.ai.assistant.account.DeviceBindUtil.bindDevice(null);
        Activity dialog = Flow.next(UnbindActivity.class);
        Flow.click(dialog, R.id.tv_dialog_ok);
        assertEquals(NetworkProxyActivity.class, Flow.next().getClass());
    }
}
