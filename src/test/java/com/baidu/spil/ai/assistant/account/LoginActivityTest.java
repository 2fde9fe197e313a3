/*
 * Checks that LoginActivity, started with the account bound to dev-1, signs the DuerApp SDK in:
 * its pass code id becomes the account's user id 10001 and its pass code becomes Flow.BDUSS.
 */
package com.baidu.spil.ai.assistant.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.baidu.duer.smartmate.DuerApp;
import com.baidu.spil.ai.assistant.Flow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.AccountApi;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        AccountApi.bind(Flow.cloud(), Flow.BDUSS, "dev-1", "客厅音箱");
        Flow.grantAll();
    }

    @After
    public void tearDown() {
        Flow.end();
    }

    @Test
    public void theOldSignInScreenSignsTheSdkInWithTheAccountsUserId() {
        Flow.start(new Intent(Flow.app(), LoginActivity.class));
        // Sign-in completes asynchronously, so the id is polled rather than read once.
        Flow.waitFor("the SDK signed in", () -> "10001".equals(DuerApp.getInstance().getPassCodeId()));
        assertEquals(Flow.BDUSS, DuerApp.getInstance().getPassCode());
    }
}
