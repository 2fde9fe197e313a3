/*
 * Each test starts from an account bound to a device on the SpeakerCloud, with permissions granted
 * and the call singletons reset. Calling is then opened either through the app's own screens or by
 * ContactApi.open on the cloud. The tests drive the screens through Flow and check both what is on
 * screen and the book the cloud keeps. The helper add() walks one contact through the add screen
 * back to the list. record() builds a call record for the cloud's log.
 */
package com.baidu.speech.spil.sdk.comm.contact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.CallLog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.comm.Calls;
import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.splash.PhoneBindActivity;
import com.baidu.spil.assistant.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.AccountApi;
import standin.cloud.ContactApi;
import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest {

    private SpeakerCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Flow.cloud();
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        Flow.grantAll();
        Calls.fresh();
    }

    @After
    public void tearDown() {
        Flow.end();
    }

    @Test
    public void callingOpenedWithACodeThenTwoContactsAddedAreListedByPinyin() {
        Activity main = Flow.launch();
        // The first press on the call button opens the guide screen.
        PhoneBindActivity splash = (PhoneBindActivity) Calls.callButton(main);
        splash.onBackPressed(); // the guide shows once
        // After the guide was shown once, the same button opens the calling entry screen instead.
        ActiveEntryActivity home = (ActiveEntryActivity) Calls.callButton(main);
        assertEquals("端端对讲\n开通通话后，家人可以和音箱语音通话\n开通通话", Flow.screen(home));
        Flow.click(home, R.id.communicate_action);
        ChooseLabelActivity labels = Flow.next(ChooseLabelActivity.class);
        GridView grid = labels.findViewById(R.id.label_grid);
        // The label at position 1 is the one that gives the user the nickname 妈妈, as checked
        // below.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Flow.click(labels, R.id.contract_submit);

        ActiveCommunicateActivity active = Flow.next(ActiveCommunicateActivity.class);
        ((EditText) active.findViewById(R.id.contract_phone_num)).setText("13800138000");
        // The code button is enabled only once the number has been checked.
        Flow.waitFor("the number checked", () -> active.findViewById(R.id.get_code).isEnabled());
        Flow.click(active, R.id.get_code);
        Flow.waitFor("the code sent", () -> ContactApi.codeFor(cloud, "13800138000") != null);
        ((EditText) active.findViewById(R.id.contract_phone_code)).setText(ContactApi.codeFor(cloud, "13800138000"));
        Flow.click(active, R.id.contract_submit);
        ContactListActivity list = Flow.next(ContactListActivity.class);
        assertTrue(PhoneAccount.getInstance().isBind());
        assertEquals("妈妈", ContactApi.of(cloud, Flow.BDUSS).self.get("nickName").getAsString());

        add(list, "王芳", "13900001111");
        add(list, "李雷", "13900002222");
        Calls.rows(list, 2);
        // Added 王芳 first and 李雷 second, yet listed by pinyin: L 李雷 before W 王芳.
        assertTrue(Flow.screen(list).endsWith("妈妈的音箱\n我\n妈妈\n家庭成员\n添加家庭成员\nL\n李雷\nW\n王芳"));
        assertEquals(2, ContactApi.of(cloud, Flow.BDUSS).contacts.size());
    }

    @Test
    public void aContactWithAnAccentedNameIsListedByItsFirstLetter() {
        // typed names keep only Chinese, a-z and digits; such a name comes from the cloud's book
        ContactApi.open(cloud, Flow.BDUSS, "13800138000", "小明", "王芳", "13900001111", "José", "13900002222");
        Flow.launch();
        ContactListActivity list = Flow.start(new Intent(Flow.app(), ContactListActivity.class));
        Calls.rows(list, 2);
        assertTrue(Flow.screen(list).endsWith("添加家庭成员\nJ\nJosé\nW\n王芳"));
    }

    @Test
    public void aShortNumberOrOneAlreadyListedIsRefused() {
        ContactApi.open(cloud, Flow.BDUSS, "13800138000", "小明", "王芳", "13900001111");
        Flow.launch();
        ContactListActivity list = Flow.start(new Intent(Flow.app(), ContactListActivity.class));
        ListView rows = Calls.rows(list, 1);
        // Child 4 is the add-contact row.
        rows.getChildAt(4).performClick();
        AddContactActivity add = Flow.next(AddContactActivity.class);
        ((EditText) add.findViewById(R.id.contract_phone_name)).setText("李雷");
        ((EditText) add.findViewById(R.id.contract_phone_num)).setText("1390000111");
        // A 10-digit number keeps submit disabled.
        assertFalse(add.findViewById(R.id.contract_submit).isEnabled());
        ((EditText) add.findViewById(R.id.contract_phone_num)).setText("13900001111");
        Flow.click(add, R.id.contract_submit);
        assertEquals("手机号与已有联系人重复", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        Flow.idle(500);
        // After a 500 ms idle, no import request has reached the cloud.
        assertFalse(cloud.requests().toString().contains("comm/import"));
    }

    @Test
    public void theAddContactPromptAddsOnceCallingIsOpenAndActivatesFirstOtherwise() {
        Flow.launch();
        Intent prompt = new Intent(Flow.app(), AddContactDialogActivity.class).putExtra("add_tips", "爸爸想加你为联系人");
        AddContactDialogActivity unbound = Flow.start(prompt);
        // While calling is not open, the prompt offers to open it, and its button leads to the
        // label screen.
        assertEquals("去开通", ((TextView) unbound.findViewById(R.id.dialog_ok)).getText().toString());
        Flow.click(unbound, R.id.dialog_ok);
        Flow.next(ChooseLabelActivity.class);
        assertTrue(unbound.isFinishing());

        ContactApi.open(cloud, Flow.BDUSS, "13800138000", "小明", "王芳", "13900001111");
        // Marked bound by hand, so the prompt now offers to add the contact.
        PhoneAccount.getInstance().setBind(true);
        AddContactDialogActivity bound = Flow.start(prompt);
        assertTrue(Flow.screen(bound).startsWith("爸爸想加你为联系人"));
        Flow.click(bound, R.id.dialog_ok);
        AddContactActivity add = Flow.next(AddContactActivity.class); // the contact list not loaded
        ((EditText) add.findViewById(R.id.contract_phone_name)).setText("李雷");
        ((EditText) add.findViewById(R.id.contract_phone_num)).setText("13900002222");
        Flow.click(add, R.id.contract_submit);
        Flow.waitFor("the save", add::isFinishing);
        // The new contact joins 王芳 in the cloud's book: two in all.
        assertEquals(2, ContactApi.of(cloud, Flow.BDUSS).contacts.size());
    }

    @Test
    public void theOldSpeakerNameScreenOpensTheImportOfTheCallLog() {
        ContactApi.open(cloud, Flow.BDUSS, "13800138000", "小明");
        RoboCursor log = new RoboCursor(); // the phone's call log
        // Three calls for two numbers; the import lists each number once, two contacts in all.
        log.setResults(new Object[][]{{"13900002222", null, "李雷", 2, 1000L, 60L, null},
                {"13900001111", null, "王芳", 1, 2000L, 30L, null}, {"13900002222", null, "李雷", 1, 3000L, 10L, null}});
        shadowOf(Flow.app().getContentResolver()).setCursor(CallLog.Calls.CONTENT_URI, log);
        Flow.launch();
        BoxNameSetActivity name = Flow.start(new Intent(Flow.app(), BoxNameSetActivity.class));
        ((EditText) name.findViewById(R.id.contract_phone_name)).setText("小明");
        // Taken before submit, so the wait below is measured from the start of the bind check.
        long named = System.currentTimeMillis();
        Flow.click(name, R.id.contract_submit);
        ImportContactActivity imports = Flow.next(ImportContactActivity.class);
        assertTrue(Flow.screen(imports).contains("共2位联系人\n李雷\n13900002222\n王芳\n13900001111"));
        imports.findViewById(R.id.title_text_right).performClick(); // 完成
        Flow.waitFor("the import", () -> ContactApi.of(cloud, Flow.BDUSS).contacts.size() == 2);
        // the bind was confirmed: its check ends (in 8 s at most) without a failure
        Flow.waitFor("the bind check to end", () -> System.currentTimeMillis() - named > 9000);
        assertFalse(ShadowToast.showedToast("绑定失败, 请重试"));
    }

    @Test
    public void aCallRecordLongPressedIsDeleted() throws Exception {
        ContactApi.Book book = ContactApi.open(cloud, Flow.BDUSS, "13800138000", "小明");
        // Started 65 s ago, so 王芳's record, started now, is the newer one.
        book.records.add(record("李雷", "13900002222", 0, 65000));
        book.records.add(record("王芳", "13900001111", 3, 0));
        Flow.launch();
        CallRecordMainActivity log = Flow.start(new Intent(Flow.app(), CallRecordMainActivity.class));
        ListView rows = log.findViewById(R.id.call_log_list);
        Flow.waitFor("two records", () -> rows.getAdapter().getCount() == 2);
        // Position 0 is the newest record, 王芳's, so 李雷's remains.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        Flow.waitFor("the delete", () -> rows.getAdapter().getCount() == 1);
        assertEquals("李雷", book.records.get(0).get("name").getAsString()); // the newest, listed first, went
        assertEquals(1, book.records.size());
    }

    private static JsonObject record(String name, String phone, int status, long duration) {
        JsonObject r = new JsonObject();
        // The name doubles as the record id, which keeps the two ids apart.
        r.addProperty("id", name);
        r.addProperty("name", name);
        r.addProperty("phone", phone);
        r.addProperty("type", 1);
        r.addProperty("callStatus", status);
        // startDate is now minus duration, so endDate minus startDate is about the duration, e.g.
        // 65000 ms for 李雷.
        r.addProperty("startDate", System.currentTimeMillis() - duration);
        r.addProperty("endDate", System.currentTimeMillis());
        r.addProperty("duration", duration);
        return r;
    }

    private static void add(ContactListActivity list, String name, String phone) {
        ListView rows = list.findViewById(R.id.contract_list);
        rows.getChildAt(4).performClick(); // 添加家庭成员
        AddContactActivity add = Flow.next(AddContactActivity.class);
        ((EditText) add.findViewById(R.id.contract_phone_name)).setText(name);
        ((EditText) add.findViewById(R.id.contract_phone_num)).setText(phone);
        Flow.click(add, R.id.contract_submit);
        // The add screen finishes once the save succeeds.
        Flow.waitFor(name + " saved", add::isFinishing);
        // Hands the add screen's result back to the list so it takes in the new contact.
        Flow.result(add, list);
    }
}
