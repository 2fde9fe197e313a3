/*
 * Exercises the alarm list, the editor, the repeat-type and weekday screens against the
 * SpeakerCloud, with speaker dev-1 bound before each test. Alarms are seeded with Alerts.hold as
 * if set by voice, and checks read both the screen text and the records Alerts.held returns. The
 * list loads on start and on resume, polls the cloud later and reloads on a tap after a failed
 * load; tests wait for replies with Flow.waitFor or by idling in a loop. Deletes go through a long
 * press, a choice and a confirm dialog.
 */
package com.baidu.spil.ai.assistant.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.R;

import java.text.SimpleDateFormat;
import java.util.Date;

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
public class AlarmClockActivityTest {

    @Before
    public void setUp() throws Exception {
        SpeakerCloud cloud = Flow.cloud();
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        Flow.grantAll();
    }

    @After
    public void tearDown() {
        Flow.end();
    }

    @Test
    public void twoAlarmsAddedFromTheMeTabAreListedByTimeOfDay() {
        AlarmClockActivity list = (AlarmClockActivity) Alerts.fromMeTab(R.id.btn_alarm);
        // 暂无内容 (no content yet) is the empty list's text; waiting for it makes sure the first load
        // is done before alarms are added.
        Flow.waitFor("the empty list", () -> Flow.screen(list).contains("暂无内容"));

        // One hour ahead, so the two alarms get different times; the workday one keeps the time
        // the editor opens with.
        String daily = add(list, R.id.select_every_day, 1);
        String workdays = add(list, R.id.select_weekday, 0);

        Flow.waitFor("both alarms", () -> count(list) == 2);
        daily += "\n每天";
        workdays += "\n每工作日";
        // The list is ordered by time of day, so whichever HH:mm text compares lower comes first:
        // 09:15 and 10:15 put the workday alarm first, but near midnight 23:40 and 00:40 put the
        // daily one first.
        assertTrue(Flow.screen(list).endsWith(daily.compareTo(workdays) < 0 ? daily + "\n" + workdays
                : workdays + "\n" + daily));
        assertEquals(2, Alerts.held("alarm").size());
    }

    @Test
    public void anEditedAlarmKeepsItsTokenAndTakesTheChosenWeekdays() {
        Flow.launch();
        // Seeded before the list opens, so the first load already returns it.
        Alerts.hold("alarm", "alarm-7", "07:30:00", AlarmHelper.REPEAT_EVERYDAY, null);
        AlarmClockActivity list = Flow.start(new Intent(Flow.app(), AlarmClockActivity.class));
        Flow.waitFor("the alarm", () -> count(list) == 1);
        ListView view = list.findViewById(R.id.listview);
        // A plain tap on a row opens the editor filled from that alarm.
        view.performItemClick(null, 0, 0);
        AlarmEditActivity edit = Flow.next(AlarmEditActivity.class);
        assertEquals("07:30", Alerts.desc(edit, R.id.drop_time));

        Flow.click(edit, R.id.drop_repeat);
        RepeatTypeActivity type = Flow.next(RepeatTypeActivity.class);
        Flow.click(type, R.id.select_every_week);
        Flow.closed(type, edit);
        Flow.click(edit, R.id.drop_date);
        AlarmRepeatActivity days = Flow.next(AlarmRepeatActivity.class);
        Flow.click(days, R.id.select_monday); // the only day chosen stays chosen
        Flow.click(days, R.id.select_friday);
        Flow.click(days, R.id.title_choose_back);
        Flow.closed(days, edit);
        // The days show as one 每周 (weekly) prefix followed by each chosen day's numeral and a
        // space.
        assertEquals("每周一 五 ", Alerts.desc(edit, R.id.drop_date));
        Alerts.save(edit);
        Flow.closed(edit, list);

        // The record keeps its token, so the save updated the alarm rather than adding a new one.
        assertEquals("alarm-7", Alerts.held("alarm").get(0).get("token").getAsString());
        // The repeat string the app saves for Monday plus Friday; the list renders it as 每周一  每周五.
        assertEquals("00001000100", Alerts.held("alarm").get(0).get("repeat").getAsString());
        Flow.waitFor("the edited alarm", () -> Flow.screen(list).endsWith("07:30\n每周一  每周五"));
    }

    @Test
    public void chosenAlarmsAreDeletedInDeleteMode() {
        Flow.launch();
        Alerts.hold("alarm", "alarm-1", "06:00:00", AlarmHelper.REPEAT_EVERYDAY, null);
        Alerts.hold("alarm", "alarm-2", "08:00:00", AlarmHelper.REPEAT_WEEK_END_WEEK, null);
        AlarmClockActivity list = Flow.start(new Intent(Flow.app(), AlarmClockActivity.class));
        Flow.waitFor("the alarms", () -> count(list) == 2);
        ListView view = list.findViewById(R.id.listview);
        // A long press on row 0 enters delete mode, titled 删除闹钟 (delete alarm), with that row
        // chosen.
        view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
        assertEquals("删除闹钟", ((TextView) list.findViewById(R.id.title_text_center)).getText().toString());
        // Two taps on row 1 leave only the long-pressed row 0 chosen, so the 06:00 alarm goes and
        // 08:00 stays.
        view.performItemClick(null, 1, 1);
        view.performItemClick(null, 1, 1); // chosen, then not
        assertTrue(list.findViewById(R.id.btn_ok).isEnabled());

        Flow.click(list, R.id.btn_ok);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        Flow.waitFor("the delete", () -> count(list) == 1);
        // After the delete the list leaves delete mode: title 闹钟, the remaining row, and 删除成功
        // (deleted).
        assertEquals("闹钟\n08:00\n每周末\n删除成功", Flow.screen(list));
        assertEquals("alarm-2", Alerts.held("alarm").get(0).get("token").getAsString());
        assertEquals(1, Alerts.held("alarm").size());
    }

    @Test
    public void aDeleteTheCloudRefusesKeepsTheAlarm() {
        Flow.launch();
        Alerts.hold("alarm", "alarm-1", "06:00:00", AlarmHelper.REPEAT_EVERYDAY, null);
        AlarmClockActivity list = Flow.start(new Intent(Flow.app(), AlarmClockActivity.class));
        Flow.waitFor("the alarm", () -> count(list) == 1);
        ListView view = list.findViewById(R.id.listview);
        view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
        // Set after the list has loaded, so only the delete request gets the 500 reply.
        SpeakerCloud.get().on("POST", "/alarmClock/operate", req -> SpeakerCloud.Resp.status(500, "down"));

        Flow.click(list, R.id.btn_ok);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        Flow.waitFor("the answer", () -> Flow.screen(list).matches("(?s).*删除(成功|失败)"));
        // On failure the list stays in delete mode, with its 取消 and 删除 buttons and the row still
        // present, and shows 删除失败 (delete failed).
        assertEquals("删除闹钟\n06:00\n每天\n取消\n删除\n删除失败", Flow.screen(list));
    }

    @Test
    public void aOneTimeAlarmOfYesterdayEveningIsListedByItsDate() {
        Flow.launch();
        Alerts.hold("alarm", "alarm-4", "20:00:00", AlarmHelper.REPEAT_ONLY_ONE_TIME, null);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        // A one-time alarm whose date has passed is still listed, shown with that date before 仅一次
        // (only once).
        Alerts.held("alarm").get(0).addProperty("date", yesterday);
        AlarmClockActivity list = Flow.start(new Intent(Flow.app(), AlarmClockActivity.class));
        Flow.waitFor("the alarm", () -> count(list) == 1);
        assertEquals("闹钟\n20:00\n" + yesterday + " 仅一次", Flow.screen(list));
    }

    @Test
    public void anAlarmSetByVoiceShowsUpAtTheNextPoll() throws Exception {
        Flow.launch();
        AlarmClockActivity list = Flow.start(new Intent(Flow.app(), AlarmClockActivity.class));
        // Opening the list sends two /alarmClock/operate requests, on start and on resume; waiting
        // for both keeps the alarm seeded next from being picked up by them.
        Flow.waitFor("the loads on start and resume", () -> loads() == 2);
        Flow.waitFor("the empty list", () -> Flow.screen(list).contains("暂无内容"));
        Alerts.hold("alarm", "alarm-9", "21:00:00", AlarmHelper.REPEAT_EVERYDAY, null);
        // No user action reloads the list here, so only the periodic poll can bring the alarm in;
        // the loop runs the main looper for up to 15 seconds.
        for (long end = System.currentTimeMillis() + 15000; count(list) == 0 && System.currentTimeMillis() < end; ) {
            Flow.idle(0);
            Thread.sleep(50);
        }
        assertTrue(Flow.screen(list).endsWith("21:00\n每天"));
    }

    @Test
    public void theEditorRefusesAPastOneTimeAlarmAndTheCloudATwin() {
        Flow.launch();
        AlarmEditActivity edit = Flow.start(new Intent(Flow.app(), AlarmEditActivity.class));
        assertEquals("仅一次", Alerts.desc(edit, R.id.drop_repeat));
        // A new alarm starts as one-time at the current time, which is not in the future, so 完成
        // (done) is disabled.
        assertFalse("now is no later than now", edit.findViewById(R.id.title_text_right).isEnabled());

        Flow.click(edit, R.id.drop_repeat);
        RepeatTypeActivity type = Flow.next(RepeatTypeActivity.class);
        Flow.click(type, R.id.select_every_day);
        Flow.closed(type, edit);
        // Seeds a daily alarm at exactly the editor's time, so the save duplicates it and the
        // cloud refuses.
        Alerts.hold("alarm", "alarm-3", Alerts.desc(edit, R.id.drop_time) + ":00", AlarmHelper.REPEAT_EVERYDAY, null);
        Alerts.save(edit);
        // The refusal shows 您已设置此闹钟 (this alarm is already set), keeps the editor open and adds no
        // second record.
        assertEquals("您已设置此闹钟", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(1, Alerts.held("alarm").size());
    }

    @Test
    public void aListTheCloudCannotServeIsLoadedAgainOnATap() throws Exception {
        Flow.launch();
        // Every /alarmClock/operate request fails, so both opening loads fail and the list shows
        // 加载失败，点击重试 (load failed, tap to retry).
        SpeakerCloud.get().on("POST", "/alarmClock/operate", req -> SpeakerCloud.Resp.status(500, "down"));
        AlarmClockActivity list = Flow.start(new Intent(Flow.app(), AlarmClockActivity.class));
        Flow.waitFor("the loads on start and resume", () -> loads() == 2);
        Flow.waitFor("the error", () -> Flow.screen(list).contains("加载失败，点击重试"));

        AccountApi.bind(Flow.cloud(), Flow.BDUSS, "dev-1", "客厅音箱"); // the cloud is back
        Alerts.hold("alarm", "alarm-5", "09:00:00", AlarmHelper.REPEAT_EVERYDAY, null);
        Flow.click(list, R.id.hint_view);
        // Half a second, then at most 80 rounds of 25 ms, about 2.5 seconds in all, for the reload
        // the tap started.
        Flow.idle(500);
        for (int i = 0; i < 80 && count(list) == 0; i++) { // well before the next poll
            Flow.idle(0);
            Thread.sleep(25);
        }
        assertEquals("闹钟\n09:00\n每天", Flow.screen(list));
    }

    /** Adds an alarm of the given repeat type, hours after now, through the editor; its time. */
    private String add(AlarmClockActivity list, int repeatType, int hours) {
        // The title's right button opens the editor for a new alarm.
        Flow.click(list, R.id.title_text_right);
        AlarmEditActivity edit = Flow.next(AlarmEditActivity.class);
        Flow.click(edit, R.id.drop_repeat);
        RepeatTypeActivity type = Flow.next(RepeatTypeActivity.class);
        Flow.click(type, repeatType);
        Flow.closed(type, edit);
        // The picker row is the container's first child; its child 6 is turned one item per
        // requested hour, and drop_time is read after the turn so it shows the result.
        Alerts.turn((ViewGroup) ((ViewGroup) edit.findViewById(R.id.time_picker_container)).getChildAt(0), 6, hours);
        String time = Alerts.desc(edit, R.id.drop_time);
        Alerts.save(edit);
        Flow.closed(edit, list);
        return time;
    }

    private static long loads() {
        // Counts requests whose path ends in /alarmClock/operate; loads and deletes share that
        // path, so it is read only in tests before any delete.
        return SpeakerCloud.get().requests().stream().filter(r -> r.endsWith("/alarmClock/operate")).count();
    }

    private static int count(AlarmClockActivity list) {
        // Rows in the list's adapter; it is 0 while the empty text or the retry hint shows.
        return ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount();
    }
}
