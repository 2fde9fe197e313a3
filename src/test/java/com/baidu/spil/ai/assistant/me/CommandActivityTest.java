/*
 * Drives the voice-command screens against the SettingsApi state of a bound speaker:
 * CommandActivity with its my-commands and recommended lists, and AddCommandActivity for new
 * commands. Helpers open the lists from the Me tab, find a row in a fragment's RecyclerView,
 * confirm the latest dialog, and fill and submit the add form. Assertions read screen text,
 * toasts, the requests the cloud recorded and the cloud's list of saved commands.
 */
package com.baidu.spil.ai.assistant.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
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

import java.util.List;

import standin.cloud.AccountApi;
import standin.cloud.SettingsApi;
import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class CommandActivityTest {

    private SpeakerCloud cloud;
    /**
     * The cloud's saved commands for this account, fetched once. Its size still follows adds and
     * deletes made through the app, so it is read as live state.
     */
    private List<?> definitions;

    @Before
    public void setUp() throws Exception {
        cloud = Flow.cloud();
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        definitions = SettingsApi.of(cloud, Flow.BDUSS).definitions;
    }

    @After
    public void tearDown() {
        Flow.end();
    }

    private CommandActivity commands() {
        Flow.click(MeTabTest.meTab(), R.id.btn_ai);
        CommandActivity commands = Flow.next(CommandActivity.class);
        // 被采纳0次 shows once the recommended list has loaded with no adoptions, so callers start
        // from loaded lists.
        Flow.waitFor("the lists", () -> Flow.screen(commands).contains("被采纳0次"));
        return commands;
    }

    /**
     * Returns the item view at position in the first attached fragment of the given class, or
     * throws AssertionError naming that class. A row that is not laid out has no view holder and
     * fails with NullPointerException.
     */
    private static View row(CommandActivity commands, Class<? extends Fragment> page, int position) {
        for (Fragment f : commands.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                RecyclerView list = f.getView().findViewById(R.id.recycler_view);
                return list.findViewHolderForAdapterPosition(position).itemView;
            }
        }
        throw new AssertionError(page.getSimpleName());
    }

    /**
     * Presses OK on the most recent dialog, which is the delete confirmation here.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
    }

    /**
     * Opens the add form directly, fills both fields and submits with the title's right button.
     * Returns the activity so its state can be checked.
     */
    private AddCommandActivity add(String userSay, String reply) {
        AddCommandActivity add = Flow.start(new Intent(Flow.app(), AddCommandActivity.class));
        ((EditText) add.findViewById(R.id.et_query)).setText(userSay);
        ((EditText) add.findViewById(R.id.et_answer)).setText(reply);
        Flow.click(add, R.id.title_text_right);
        return add;
    }

    @Test
    public void addACommandWithAReplySeeItInMyCommandsThenDeleteIt() {
        CommandActivity commands = commands();
        Flow.click(commands, R.id.bt_new_command);
        AddCommandActivity add = Flow.next(AddCommandActivity.class);
        ((EditText) add.findViewById(R.id.et_query)).setText("早上好");
        ((EditText) add.findViewById(R.id.et_answer)).setText("早上好，今天也要加油");
        Flow.click(add, R.id.title_text_right);
        Flow.waitFor("the command saved", add::isFinishing);
        // Robolectric does not hand the result back by itself, so the add form's result intent is
        // delivered to commands for it to refresh its list.
        shadowOf(commands).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
        Flow.idle(0);
        assertTrue(Flow.screen(commands), Flow.screen(commands).contains("当我说：“早上好”\n删除\n小度对我说：“早上好，今天也要加油”"));
        assertEquals(1, definitions.size());

        row(commands, MyCommandFragment.class, 0).findViewById(R.id.bt_del).performClick();
        confirm();
        Flow.waitFor("the delete", () -> Flow.screen(commands).contains("还没有口令"));
        assertEquals(0, definitions.size());
    }

    @Test
    public void aUserSayTheRulesRejectIsRefused() {
        Flow.grantAll();
        Flow.launch();
        AddCommandActivity add = add("", "你好");
        assertEquals("请输入你要对小度说的话", ShadowToast.getTextOfLatestToast());
        // The ！ is not Chinese, English or a digit, so the inline hint shows and the form stays
        // open.
        add = add("打开1号灯！", "你好");
        // the hint tells the rule the check applies
        TextView hint = add.findViewById(R.id.tv_invalid_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("只能输入中文、英文和数字", hint.getText().toString());
        assertFalse(add.isFinishing());
        add = add("小度你好", "");
        assertEquals("请填写小度的回复或选择灯光", ShadowToast.getTextOfLatestToast());
        add = add("小度你好", "！？");
        assertEquals("小度的回复含有不支持的字符", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_query)).setText("一二三四五六七八九十一二三四五六七八九十一二");
        assertEquals(20, ((EditText) add.findViewById(R.id.et_query)).getText().length());
        assertEquals("最多输入20个字", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts reached the cloud's aicommand proxy.
        assertFalse(String.join(",", cloud.requests()).contains("aicommand/proxy"));
    }

    @Test
    public void aUserSayThatExistsIsRefused() {
        Flow.grantAll();
        Flow.launch();
        AddCommandActivity first = add("打开1号灯", "你好呀2");
        Flow.waitFor("the first command", first::isFinishing);
        // Submitting the same user-say again makes the cloud answer that it exists. The form stays
        // open and only one definition is kept.
        AddCommandActivity second = add("打开1号灯", "hi");
        Flow.waitFor("the answer", () -> "这句口令已经存在了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(second.isFinishing());
        assertEquals(1, definitions.size());
    }

    @Test
    public void adoptARecommendedCommandThenDeleteIt() {
        CommandActivity commands = commands();
        Flow.click(commands, R.id.rb_recommend_command);
        // Adopting the first recommendation raises its count to 1 and adds it to my commands
        // together with its light choice.
        row(commands, ReCommandFragment.class, 0).findViewById(R.id.bt_adopt).performClick();
        Flow.waitFor("the adoption", () -> Flow.screen(commands).contains("被采纳1次"));
        assertTrue(Flow.screen(commands).contains("已采纳"));
        assertEquals(1, definitions.size());

        Flow.click(commands, R.id.rb_my_command);
        assertTrue(Flow.screen(commands), Flow.screen(commands).contains("当我说：“晚安”\n删除\n小度对我说：“晚安，做个好梦”\n灯光切换为：“悲伤”"));
        row(commands, MyCommandFragment.class, 0).findViewById(R.id.bt_del).performClick();
        confirm();
        Flow.waitFor("the delete", () -> Flow.screen(commands).contains("还没有口令"));
        assertTrue(Flow.screen(commands).contains("被采纳0次"));
        // Deleting the adopted command brings the recommended item's showTimes back to 0 in the
        // cloud.
        assertEquals(0, cloud.state(SettingsApi.State.class).recommended.get(0).get("showTimes").getAsInt());
    }
}
