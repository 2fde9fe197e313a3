/*
 * Walks the phone-number binding screens against a cloud where dev-1 is already bound to
 * Flow.BDUSS: a number is typed, the SMS code the cloud records for it is read back, and the form
 * is submitted. One test follows the guide from the main screen's call button through
 * AccountSetActivity and BindSuccessActivity to MainActivity. Another checks that a non-mobile
 * number or a wrong code is refused without the number being opened. A third frees a number
 * already opened under another account through a chain of dialogs. The helpers enter and type fill
 * EditTexts and idle after each one so the screen can react.
 */
package com.baidu.spil.ai.assistant.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.comm.Calls;
import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.MainActivity;
import com.baidu.spil.ai.assistant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.AccountApi;
import standin.cloud.ContactApi;
import standin.cloud.SettingsApi;
import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class PhoneBindActivityTest {

    /**
     * Eleven digits starting with 1; the refusal test changes the first digit to 2 to get a number
     * the screen rejects.
     */
    private static final String PHONE = "13800138000";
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
    public void theGuideBindsTheNumberWithItsCodeThenNamesTheUserAndReturnsHome() {
        // The call button of the launched main screen is expected to open PhoneBindActivity; the
        // cast fails the test if another screen comes.
        PhoneBindActivity bind = (PhoneBindActivity) Calls.callButton(Flow.launch());
        enter(bind, PHONE, "小明");
        AccountSetActivity account = Flow.next(AccountSetActivity.class);
        // After submitting, the cloud holds this account's own contact with nickName and telephone
        // taken from what was typed, and PhoneAccount reports a bound number.
        assertEquals("小明", ContactApi.of(cloud, Flow.BDUSS).self.get("nickName").getAsString());
        assertEquals(PHONE, ContactApi.of(cloud, Flow.BDUSS).self.get("telephone").getAsString());
        assertTrue(PhoneAccount.getInstance().isBind());

        ((EditText) account.findViewById(R.id.et_name)).setText("乐乐");
        ((EditText) account.findViewById(R.id.et_age)).setText("8");
        // The name typed on AccountSetActivity must end up as portraitNickName in the cloud's
        // settings for this account.
        Flow.click(account, R.id.bt_next);
        BindSuccessActivity done = Flow.next(BindSuccessActivity.class);
        assertEquals("乐乐", SettingsApi.of(cloud, Flow.BDUSS).portraitNickName);
        assertFalse(done.findViewById(R.id.bt_finish).isEnabled()); // consent first
        Flow.click(done, R.id.check_box);
        Flow.click(done, R.id.bt_finish);
        Intent home = shadowOf(Flow.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flag is tested bitwise, so the home intent may carry other flags as well.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(PhoneAccount.getInstance().isHasShowSplash());
    }

    @Test
    public void aWrongCodeOrANumberThatIsNoMobileNumberIsRefused() {
        Flow.launch();
        PhoneBindActivity bind = Flow.start(new Intent(Flow.app(), PhoneBindActivity.class));
        // "23800138000" has eleven digits but starts with 2; the screen answers with the toast
        // "请输入手机号".
        enter(bind, "23800138000", "小明");
        Flow.waitFor("the number refused", () -> "请输入手机号".equals(ShadowToast.getTextOfLatestToast()));

        type(bind, R.id.et_phone_num, PHONE);
        Flow.waitFor("the number checked", () -> bind.findViewById(R.id.get_code).isEnabled());
        Flow.click(bind, R.id.get_code);
        Flow.waitFor("the code sent", () -> ContactApi.codeFor(cloud, PHONE) != null);
        // Picks a code sure to differ from the one sent: "111111" if the cloud sent "000000",
        // otherwise "000000".
        type(bind, R.id.et_verify_code, ContactApi.codeFor(cloud, PHONE).equals("000000") ? "111111" : "000000");
        Flow.click(bind, R.id.bt_next);
        Flow.waitFor("the code checked", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After idling, no comm/open request and a null contact show that a wrong code never
        // opened the number.
        Flow.idle(3000);
        assertFalse(cloud.requests().toString().contains("comm/open"));
        assertNull(ContactApi.of(cloud, Flow.BDUSS).self);
    }

    @Test
    public void aNumberOpenedOnAnotherSpeakerIsFreedWithTheCodeSentToIt() {
        // Opens PHONE under "bduss-other" with the name 奶奶 before the launch, so typing the number
        // runs into a number taken elsewhere.
        ContactApi.open(cloud, "bduss-other", PHONE, "奶奶");
        Flow.launch();
        PhoneBindActivity bind = Flow.start(new Intent(Flow.app(), PhoneBindActivity.class));
        type(bind, R.id.et_phone_num, PHONE);
        Flow.waitFor("the taken-number prompt", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancel).performClick(); // 解除绑定
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation masks the middle four digits, so 13800138000 appears as 138****8000,
        // followed by the other speaker's name.
        assertEquals("确定将手机号138****8000从音箱“奶奶”上解绑吗？",
                ((TextView) confirm.findViewById(R.id.tv_dialog_content)).getText().toString());
        confirm.findViewById(R.id.tv_dialog_ok).performClick();
        Flow.waitFor("the code sent", () -> ContactApi.codeFor(cloud, PHONE) != null);
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.codeEditView)).setText(ContactApi.codeFor(cloud, PHONE));
        Flow.waitFor("the number freed", () -> !code.isShowing());
        assertNull(ContactApi.of(cloud, "bduss-other").self);
        // Once freed, the number can be used here, so get_code becomes enabled.
        assertTrue(bind.findViewById(R.id.get_code).isEnabled());
    }

    /** Types the number, asks for the code, types the code from the SMS and the name, and goes on. */
    private void enter(PhoneBindActivity bind, String phone, String name) {
        type(bind, R.id.et_phone_num, phone);
        // get_code is enabled only after the typed number has been checked, so clicking earlier
        // would do nothing.
        Flow.waitFor("the number checked", () -> bind.findViewById(R.id.get_code).isEnabled());
        Flow.click(bind, R.id.get_code);
        Flow.waitFor("the code sent", () -> ContactApi.codeFor(cloud, phone) != null);
        // The code is read back from what the cloud recorded for the number, so no real SMS is
        // needed.
        type(bind, R.id.et_verify_code, ContactApi.codeFor(cloud, phone));
        type(bind, R.id.et_name, name);
        Flow.click(bind, R.id.bt_next);
    }

    /**
     * Sets the text, then calls Flow.idle(0) so the screen can react to it before the caller waits
     * or clicks.
     */
    private static void type(PhoneBindActivity bind, int id, String text) {
        ((EditText) bind.findViewById(id)).setText(text);
        Flow.idle(0);
    }
}
