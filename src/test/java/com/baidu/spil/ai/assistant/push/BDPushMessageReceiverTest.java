/*
 * Drives BDPushMessageReceiver with broadcasts shaped like the push service's: bind results,
 * pass-through messages, notification arrivals and notification clicks. Each one is sent to the
 * app's own package and run to idle before the test checks. The tests read the effects from the
 * SpeakerCloud's request log (count), the successful bind broadcasts Robolectric recorded (binds),
 * the started activities, the toasts and AccountManager. setUp clears the ChannelIdManager
 * singleton and binds a speaker, so each test starts like a new signed-in run, and tearDown ends
 * the flow.
 */
package com.baidu.spil.ai.assistant.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.baidu.speech.spil.sdk.comm.contact.activity.ActiveCommunicateActivity;
import com.baidu.speech.spil.sdk.comm.contact.activity.AddContactDialogActivity;
import com.baidu.speech.spil.sdk.comm.contact.activity.ContactDetailActivity;
import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.MainActivity;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.me.LeaveMsgActivity;
import com.baidu.spil.ai.assistant.splash.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.cloud.AccountApi;
import standin.cloud.SpeakerCloud;

/**
 * The push service (its stand-in's broadcasts) binding the app and handing it messages and
 * notification clicks.
 */
@RunWith(RobolectricTestRunner.class)
public class BDPushMessageReceiverTest {

    private SpeakerCloud cloud;

    @Before
    public void setUp() throws Exception {
        // a new run of the app: the channel id holder of an earlier test kept its storage
        ReflectionHelpers.setStaticField(ChannelIdManager.class, "instance", null);
        cloud = Flow.cloud();
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        Flow.grantAll();
    }

    @After
    public void tearDown() {
        Flow.end();
    }

    @Test
    public void theMainScreenStartsPushAndTheChannelIdReachesTheCloud() {
        Flow.launch();
        String channel = null;
        // Every broadcast the app received is scanned, and the last ACTION_BIND wins, so a later
        // rebind's channel id replaces an earlier one.
        for (Intent i : shadowOf(Flow.app()).getBroadcastIntents()) {
            if (PushMessageReceiver.ACTION_BIND.equals(i.getAction())) {
                channel = i.getStringExtra(PushMessageReceiver.EXTRA_CHANNEL_ID);
            }
        }
        AccountApi.Account account = cloud.state(AccountApi.State.class).account(Flow.BDUSS);
        String bound = channel;
        // The channel is copied into a final local for the lambda. If no bind was seen it stays
        // null and the wait can never succeed.
        Flow.waitFor("the channel id upload", () -> bound != null && bound.equals(account.channelId));
    }

    @Test
    public void failedBindsAreRetriedNineTimesUntilTheMainScreenStartsPushAgain() {
        Flow.launch();
        // binds() counts only binds with error code 0, so the failing binds this test sends are
        // left out; started is the count after launch.
        int started = binds();
        for (int i = 0; i < 12; i++) {
            // Twelve failing binds, each with error 30607, are sent. The assertion below expects
            // only nine new successful binds, so the last three failures bring no retry.
            send(new Intent(PushMessageReceiver.ACTION_BIND).putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 30607));
        }
        assertEquals(started + 9, binds());
        // Opening the main screen again starts push once (+1, making started + 10). It also lets
        // the next failure be retried (+1), which gives started + 11.
        Flow.start(new Intent(Flow.app(), MainActivity.class));
        send(new Intent(PushMessageReceiver.ACTION_BIND).putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 30607));
        assertEquals(started + 11, binds());
    }

    @Test
    public void signedInElsewhereSignsOutToTheLauncher() {
        Activity main = Flow.launch();
        // Type 2 in custom_content means the account is in use elsewhere: the app signs out, sets
        // the static flag, finishes the main screen, shows the forced-logout toast and opens the
        // launcher.
        message("{custom_content:{type:2}}");
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertTrue(BDPushMessageReceiver.loggedOutByOtherDevice);
        assertTrue(main.isFinishing());
        assertEquals(main.getString(R.string.logout_force), ShadowToast.getTextOfLatestToast());
        Flow.next(LauncherActivity.class);
    }

    @Test
    public void aLeaveMessageNoticeOpensTheMessagesAndAPushedOneIsFetched() {
        Flow.launch();
        // A click with type 3 opens LeaveMsgActivity, which fetches the list once. A pushed type-3
        // message with a rowkey then triggers a second fetch of the same path.
        click("{type:3}", null);
        Flow.next(LeaveMsgActivity.class);
        Flow.waitFor("the messages", () -> count("/leaveMsg/list") == 1);
        message("{custom_content:{type:3,content:{rowkey:'m1'}}}");
        Flow.waitFor("the pushed message", () -> count("/leaveMsg/list") == 2);
    }

    @Test
    public void intercomBindAndUnbindReachTheCallScreens() {
        Flow.launch();
        Flow.start(new Intent(Flow.app(), ActiveCommunicateActivity.class));
        // The baseline is taken after the call screen has started, so its own first check is left
        // out of the +1 below.
        int asked = count("/comm/judgeIfOpen");
        message("{custom_content:{type:6}}");
        Flow.waitFor("the bind check", () -> count("/comm/judgeIfOpen") == asked + 1);

        Flow.start(new Intent(Flow.app(), ContactDetailActivity.class));
        // Type 7 while ContactDetailActivity is shown gives the unbind toast and leads back to
        // MainActivity.
        message("{custom_content:{type:7}}");
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        Flow.next(MainActivity.class);
    }

    @Test
    public void anAddContactPromptShowsNowOrWhenTheMainScreenComesBack() {
        Flow.launch();
        // With the app in front, a type-10 arrival opens AddContactDialogActivity at once and
        // passes the description as add_tips.
        arrived("{type:10}", "小明想加你为联系人");
        assertEquals("小明想加你为联系人", Flow.next(AddContactDialogActivity.class).getIntent().getStringExtra("add_tips"));
        // in the background the prompt waits for the main screen
        Flow.closeScreens();
        arrived("{type:10}", "小红想加你为联系人");
        // With every screen closed, the arrival starts nothing; the prompt is held until
        // MainActivity starts.
        assertNull(shadowOf(Flow.app()).peekNextStartedActivity());
        Flow.start(new Intent(Flow.app(), MainActivity.class));
        assertEquals("小红想加你为联系人", Flow.next(AddContactDialogActivity.class).getIntent().getStringExtra("add_tips"));
        // tapped in its notification, it shows there and no longer waits for the main screen
        Flow.closeScreens();
        arrived("{type:10}", "小刚想加你为联系人");
        // Tapping the notification shows the held prompt right away and drops it. Because of that,
        // the main-screen start below launches no dialog.
        click("{type:10}", "小刚想加你为联系人");
        Flow.next(AddContactDialogActivity.class);
        Flow.start(new Intent(Flow.app(), MainActivity.class));
        assertNull(shadowOf(Flow.app()).peekNextStartedActivity());
    }

    @Test
    public void notificationClicksOpenTheirScreens() {
        Flow.launch();
        // in the foreground the app is already open
        click("{type:2}", null);
        click("{type:10}", "小明想加你为联系人");
        assertNull(shadowOf(Flow.app()).peekNextStartedActivity());
        click("{type:9}", null);
        Flow.next(LauncherActivity.class);
        Flow.closeScreens();
        // With the screens closed, a type-2 click opens the launcher and a type-10 click opens the
        // add-contact dialog.
        click("{type:2}", null);
        Flow.next(LauncherActivity.class);
        Flow.closeScreens();
        click("{type:10}", "小明想加你为联系人");
        Flow.next(AddContactDialogActivity.class);
    }

    private static void message(String message) {
        send(new Intent(PushMessageReceiver.ACTION_MESSAGE).putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
    }

    private static void arrived(String content, String description) {
        send(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED)
                .putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, content)
                .putExtra(PushMessageReceiver.EXTRA_DESCRIPTION, description));
    }

    private static void click(String content, String description) {
        send(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK)
                .putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, content)
                .putExtra(PushMessageReceiver.EXTRA_DESCRIPTION, description));
    }

    /** The push service's broadcast to the app. */
    private static void send(Intent intent) {
        // setPackage limits the broadcast to the app's own receivers. Flow.idle(0) then runs the
        // queued work so its effects can be checked right after.
        Flow.app().sendBroadcast(intent.setPackage(Flow.app().getPackageName()));
        Flow.idle(0);
    }

    /** Binds the push service answered (one for each start). */
    private static int binds() {
        int n = 0;
        for (Intent i : shadowOf(Flow.app()).getBroadcastIntents()) {
            // A missing error code reads as -1, so only binds that report code 0 are counted.
            if (PushMessageReceiver.ACTION_BIND.equals(i.getAction())
                    && i.getIntExtra(PushMessageReceiver.EXTRA_ERROR_CODE, -1) == 0) {
                n++;
            }
        }
        return n;
    }

    private int count(String path) {
        int n = 0;
        for (String r : cloud.requests()) {
            // Matching on the end of the request keeps the count independent of the host and path
            // prefix the cloud records.
            if (r.endsWith(path)) {
                n++;
            }
        }
        return n;
    }
}
