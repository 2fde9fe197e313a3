/*
 * Calling is opened for the account with the user's own number and two contacts on the cloud
 * before the app is launched. setUp then waits for the bind and opens the contact list with its
 * two contact rows loaded. Rows are clicked by position: five header rows come first, with the
 * user's own row at 2. The contacts follow in pinyin order, so row 5 is 李雷 and row 6 is 王芳.
 * Calls.fresh clears the singletons an earlier test left, so each test starts unbound until the
 * wait in setUp.
 */
package com.baidu.speech.spil.sdk.comm.contact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.speech.spil.sdk.comm.Calls;
import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.MainActivity;
import com.baidu.spil.assistant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.AccountApi;
import standin.cloud.ContactApi;
import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {

    private SpeakerCloud cloud;
    private ContactListActivity list;
    private ListView rows;

    @Before
    public void setUp() throws Exception {
        cloud = Flow.cloud();
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        ContactApi.open(cloud, Flow.BDUSS, "13800138000", "小明", "王芳", "13900001111", "李雷", "13900002222");
        Flow.grantAll();
        // Must run before launch, since the phone account and call state it drops are what the app
        // reads at start.
        Calls.fresh();
        Flow.launch();
        // The list is opened only once the opened account is seen as bound.
        Flow.waitFor("the opened account", () -> PhoneAccount.getInstance().isBind());
        list = Flow.start(new Intent(Flow.app(), ContactListActivity.class));
        rows = Calls.rows(list, 2);
    }

    @After
    public void tearDown() {
        Flow.end();
    }

    @Test
    public void aContactRenamedInItsDetailsAndAnotherDeletedChangeTheList() {
        // Row 5 is the first contact; 李雷 sorts under L before 王芳 under W.
        rows.performItemClick(null, 5, 0);
        ContactDetailActivity detail = Flow.next(ContactDetailActivity.class);
        // The second line of the details screen holds the name.
        assertEquals("名称：李雷", Flow.screen(detail).split("\n")[1]);
        Flow.click(detail, R.id.edit_nick);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.dialog_add)).setText("李娜");
        // The rename goes to the cloud; the wait below ends once the details screen shows the new
        // name.
        edit.findViewById(R.id.dialog_ok).performClick();
        Flow.waitFor("the rename", () -> Flow.screen(detail).contains("名称：李娜"));
        detail.onBackPressed();
        Flow.closed(detail, list);

        // Row 6 is the second contact, 王芳.
        rows.performItemClick(null, 6, 1);
        ContactDetailActivity other = Flow.next(ContactDetailActivity.class);
        Flow.click(other, R.id.contract_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        Flow.waitFor("the delete", other::isFinishing);
        Flow.closed(other, list);
        // Waits until the list has reloaded down to one contact row.
        Calls.rows(list, 1);
        // The list ends with the add row, the letter L and the renamed 李娜, and 王芳 is gone. The
        // cloud agrees below.
        assertTrue(Flow.screen(list).endsWith("添加家庭成员\nL\n李娜"));
        assertEquals(1, ContactApi.of(cloud, Flow.BDUSS).contacts.size());
        assertEquals("李娜", ContactApi.of(cloud, Flow.BDUSS).contacts.get(0).get("nickName").getAsString());
    }

    @Test
    public void aNameSoundingLikeAnotherContactsIsRefused() {
        // Row 6 is 王芳, whose new name would sound like the other contact 李雷.
        rows.performItemClick(null, 6, 1);
        ContactDetailActivity detail = Flow.next(ContactDetailActivity.class);
        Flow.click(detail, R.id.edit_nick);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.dialog_add)).setText("黎蕾"); // li lei, as 李雷
        edit.findViewById(R.id.dialog_ok).performClick();
        assertEquals("名称与已有联系人重复", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the refusal, so the name can be corrected.
        assertTrue(edit.isShowing());
        Flow.idle(500);
        // After a 500 ms idle, no update request has reached the cloud, so the refusal happened
        // before sending.
        assertFalse(cloud.requests().toString().contains("comm/update"));
    }

    @Test
    public void unbindingOneselfClosesCallingAndGoesHome() {
        rows.getChildAt(2).performClick(); // 我
        ContactDetailActivity self = Flow.next(ContactDetailActivity.class);
        // Confirming submit here unbinds the account; the app goes back to the main screen.
        Flow.click(self, R.id.contract_submit);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        Flow.next(MainActivity.class);
        assertNull(ContactApi.of(cloud, Flow.BDUSS).self);
        assertFalse(PhoneAccount.getInstance().isBind());
        // The splash flag is cleared as well, so the calling guide will show again.
        assertFalse(PhoneAccount.getInstance().isHasShowSplash());
        assertTrue(self.isFinishing());
    }
}
