/*
 * Checks the "me" tab of the main screen against SpeakerCloud: what it shows, where each entry
 * leads, renaming the speaker, the speaker hub and device info, and logging out. setUp binds one
 * speaker named 客厅音箱 on home-wifi, and each test starts from meTab(), which LeaveMsgActivityTest
 * and NightActivityTest also use to reach their screens. Assertions read the screen's text, the
 * activities started, and the cloud's state and recorded requests.
 */
package com.baidu.spil.ai.assistant.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.widget.EditText;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.AccountApi;
import standin.cloud.SettingsApi;
import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    private SpeakerCloud cloud;
    private AccountApi.Speaker speaker;

    @Before
    public void setUp() throws Exception {
        cloud = Flow.cloud();
        speaker = AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        // The Wi-Fi name is set on the bound speaker's info, which the tab and the hub show under
        // the speaker name.
        speaker.info.addProperty("ssid", "home-wifi");
    }

    @After
    public void tearDown() {
        Flow.end();
    }

    /** Signs in, closes the first-use guide and opens the "me" tab, as a user does. */
    static Activity meTab() {
        Flow.grantAll();
        Activity main = Flow.launch();
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        // Item index 4 is the fifth entry of the bottom navigation, the "me" tab.
        nav.setSelectedItemId(nav.getMenu().getItem(4).getItemId());
        // Runs the main looper so the selected tab is in place before the caller looks up its
        // views.
        Flow.idle(0);
        return main;
    }

    @Test
    public void meTabShowsSpeakerWifiAndNickname() {
        // The nickname is set on the cloud before launch, so the tab can only show it by fetching
        // it.
        SettingsApi.of(cloud, Flow.BDUSS).portraitNickName = "小明";
        Activity main = meTab();
        Flow.waitFor("the nickname", () -> Flow.screen(main).contains("小明"));
        assertTrue(Flow.screen(main), Flow.screen(main).contains("客厅音箱\nhome-wifi\n切换网络"));
    }

    @Test
    public void everyEntryOpensItsScreen() {
        Activity main = meTab();
        // Each pair is a view id name and the expected activity class, relative to the app's base
        // package.
        String[][] entries = {{"btn_setting", "me.SettingAccountActivity"}, {"top_part", "me.BoxSettingActivity"},
                {"btn_call", "splash.PhoneBindActivity"}, {"btn_message", "me.LeaveMsgActivity"},
                {"btn_alarm", "alarm.AlarmClockActivity"}, {"btn_alert", "alarm.ReminderActivity"},
                {"btn_ai", "me.CommandActivity"}, {"btn_night", "me.NightActivity"},
                {"btn_light", "light.LightWebActivity"}, {"set_feedback", "me.FeedbackActivity"},
                {"edit_box_name_img", "me.BoxSetNameActivity"}, {"wifi_change_tv", "network.NetworkProxyActivity"},
                {"set_box_device", "me.DeviceInfoActivity"}, {"btn_story", "infoflow.WebActivity"},
                {"user_portait", "infoflow.WebActivity"}, {"knowledge_du_cloud", "infoflow.WebActivity"},
                {"set_common_problem", "infoflow.WebActivity"}};
        for (String[] e : entries) {
            // Ids are looked up by name so one table can drive every entry.
            Flow.click(main, main.getResources().getIdentifier(e[0], "id", main.getPackageName()));
            // Taking the next started activity also removes it, so each click is checked against
            // its own start only.
            Intent started = shadowOf(Flow.app()).getNextStartedActivity();
            assertEquals(e[0], "com.baidu.spil.ai.assistant." + e[1], started.getComponent().getClassName());
        }
    }

    @Test
    public void renameTheSpeakerAndSeeTheNewName() {
        Activity main = meTab();
        Flow.click(main, R.id.edit_box_name_img);
        BoxSetNameActivity rename = Flow.next(BoxSetNameActivity.class);
        assertEquals("客厅音箱", ((EditText) rename.findViewById(R.id.set_box_name_input)).getText().toString());
        ((EditText) rename.findViewById(R.id.set_box_name_input)).setText("卧室音箱");
        // The right title button saves the name. The screen finishing is the sign the save went
        // through.
        Flow.click(rename, R.id.title_text_right);
        Flow.waitFor("the rename", rename::isFinishing);
        assertTrue(Flow.screen(main).contains("卧室音箱\nhome-wifi"));
        // The new name must reach both the cloud's record of the speaker and the local account
        // data.
        assertEquals("卧室音箱", speaker.get("desc"));
        assertEquals("卧室音箱", AccountManager.getInstance().getDeviceInfo().getNickName());
    }

    @Test
    public void aNameWithOtherSignsOrTooLongIsNotSent() {
        Activity main = meTab();
        Flow.click(main, R.id.edit_box_name_img);
        BoxSetNameActivity rename = Flow.next(BoxSetNameActivity.class);
        // One name contains a sign that is not allowed, and the other has nine characters. Both
        // must keep the screen open.
        for (String name : new String[]{"客厅#音箱", "一二三四五六七八九"}) {
            ((EditText) rename.findViewById(R.id.set_box_name_input)).setText(name);
            Flow.click(rename, R.id.title_text_right);
            assertFalse(rename.isFinishing());
        }
        // Only the latest toast is checked, the one for the nine-character name.
        assertEquals("请输入8个字以内的名称", ShadowToast.getTextOfLatestToast());
        // No update request reached the cloud for either name.
        assertFalse(String.join(",", cloud.requests()).contains("speaker/update"));
    }

    @Test
    public void speakerHubShowsNameWifiAndDeviceInfo() {
        Activity main = meTab();
        Flow.click(main, R.id.top_part);
        BoxSettingActivity hub = Flow.next(BoxSettingActivity.class);
        assertTrue(Flow.screen(hub), Flow.screen(hub).contains("客厅音箱的音箱\nWi-Fi\nhome-wifi"));
        Flow.click(hub, R.id.set_box_device);
        DeviceInfoActivity info = Flow.next(DeviceInfoActivity.class);
        Flow.waitFor("the device info", () -> Flow.screen(info).contains("设备ID\ndev-1"));
        assertTrue(Flow.screen(info).contains("型号\nspeaker"));
    }

    @Test
    public void appSettingsShowVersionAndLogOutAfterRemovingTheChannel() {
        Activity main = meTab();
        // The channel id is set after sign-in, so logging out must remove it from the cloud.
        cloud.state(AccountApi.State.class).account(Flow.BDUSS).channelId = "channel-1";
        Flow.click(main, R.id.btn_setting);
        SettingAccountActivity settings = Flow.next(SettingAccountActivity.class);
        assertTrue(Flow.screen(settings).contains("当前版本\nV1.3.7"));
        Flow.click(settings, R.id.btn_login_out);
        // Confirms in the dialog the logout button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        Flow.waitFor("the logout", () -> !AccountManager.getInstance().isLoggedIn());
        // A null channel id shows the app removed it on the cloud as part of logging out.
        assertNull(cloud.state(AccountApi.State.class).account(Flow.BDUSS).channelId);
    }
}
