/*
 * Exercises the reminder list and editor against the SpeakerCloud, with speaker dev-1 bound before
 * each test. A reminder added from the me tab is checked on screen and in the cloud's record; text
 * that is blank or has no letters or digits is refused without any /reminder/operate request; and
 * a seeded reminder is edited in place, keeping its token, then deleted in delete mode, after
 * which the foot bar hides.
 */
package com.baidu.spil.ai.assistant.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.AccountApi;
import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {

    private SpeakerCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Flow.cloud();
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        Flow.grantAll();
    }

    @After
    public void tearDown() {
        Flow.end();
    }

    @Test
    public void aDailyReminderAddedFromTheMeTabIsListed() {
        ReminderActivity list = (ReminderActivity) Alerts.fromMeTab(R.id.btn_alert);
        Flow.waitFor("the empty list", () -> Flow.screen(list).contains("暂无内容"));
        Flow.click(list, R.id.title_text_right);
        ReminderEditActivity edit = Flow.next(ReminderEditActivity.class);
        ((EditText) edit.findViewById(R.id.et_reminder)).setText("买牛奶");
        Flow.click(edit, R.id.drop_type);
        RepeatTypeActivity type = Flow.next(RepeatTypeActivity.class);
        Flow.click(type, R.id.select_every_day);
        Flow.closed(type, edit);
        // Read before saving; the list must show the same time text the editor opened with.
        String time = Alerts.desc(edit, R.id.drop_time);
        Alerts.save(edit);
        Flow.closed(edit, list);

        Flow.waitFor("the reminder", () -> count(list) == 1);
        // Each row reads event, time, then repeat text, one per line.
        assertTrue(Flow.screen(list).endsWith("买牛奶\n" + time + "\n每天"));
        assertEquals("买牛奶", Alerts.held("reminder").get(0).get("event").getAsString());
        assertEquals(AlarmHelper.REPEAT_EVERYDAY, Alerts.held("reminder").get(0).get("repeat").getAsString());
    }

    @Test
    public void aReminderWithoutWordsIsRefused() {
        Flow.launch();
        ReminderEditActivity edit = Flow.start(new Intent(Flow.app(), ReminderEditActivity.class));
        TextView done = edit.findViewById(R.id.title_text_right);
        // 完成 is disabled with no text and stays disabled for whitespace alone, yet a tap still
        // answers with the 请输入提醒事件 (enter the reminder) toast.
        assertFalse(done.isEnabled());
        ((EditText) edit.findViewById(R.id.et_reminder)).setText("   ");
        assertFalse(done.isEnabled());
        done.performClick();
        assertEquals("请输入提醒事件", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_reminder)).setText("，。！");
        // Punctuation alone gets past the blank check but fails the character check, giving
        // 请输入中英文，或者数字 (enter Chinese, English or digits).
        done.performClick();
        assertEquals("请输入中英文，或者数字", ShadowToast.getTextOfLatestToast());
        // A second of idling shows that no delayed save closes the editor.
        Flow.idle(1000);
        assertFalse(edit.isFinishing());
        // Neither refused text reached the reminder endpoint.
        for (String r : cloud.requests()) {
            assertFalse(r, r.endsWith("/reminder/operate"));
        }
    }

    @Test
    public void aReminderIsEditedThenDeleted() {
        Flow.launch();
        // The repeat value 00000000011 is expected to list as 每周末 (every weekend).
        Alerts.hold("reminder", "reminder-4", "15:00:00", "00000000011", "开会");
        ReminderActivity list = Flow.start(new Intent(Flow.app(), ReminderActivity.class));
        Flow.waitFor("the reminder", () -> count(list) == 1);
        ListView view = list.findViewById(R.id.listview);
        view.performItemClick(null, 0, 0);
        ReminderEditActivity edit = Flow.next(ReminderEditActivity.class);
        assertEquals("开会", ((EditText) edit.findViewById(R.id.et_reminder)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_reminder)).setText("开周会");
        Alerts.save(edit);
        Flow.closed(edit, list);
        Flow.waitFor("the edited reminder", () -> Flow.screen(list).endsWith("开周会\n15:00\n每周末"));
        // The record keeps its token, so the cloud updated the reminder rather than adding one.
        assertEquals("reminder-4", Alerts.held("reminder").get(0).get("token").getAsString());

        // A long press enters delete mode, which shows the foot bar with the pressed row chosen.
        view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
        assertTrue(list.findViewById(R.id.foot_button).isShown());
        Flow.click(list, R.id.btn_ok);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        Flow.waitFor("the delete", () -> count(list) == 0);
        assertTrue(Alerts.held("reminder").isEmpty());
        // Within a second of the list emptying, the foot bar hides.
        Flow.idle(1000);
        assertFalse(list.findViewById(R.id.foot_button).isShown());
    }

    private static int count(ReminderActivity list) {
        return ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount();
    }
}
