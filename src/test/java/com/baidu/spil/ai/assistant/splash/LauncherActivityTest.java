package com.baidu.spil.ai.assistant.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.MainActivity;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.network.NetworkProxyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.AccountApi;
import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private SpeakerCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Flow.cloud();
        Flow.grantAll();
    }

    @After
    public void tearDown() {
        Flow.end();
    }

    @Test
    public void signInWithABoundSpeakerOpensTheMainScreen() {
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        Activity screen = Flow.launch();
        assertEquals(MainActivity.class, screen.getClass());
        assertEquals("dev-1", AccountManager.getInstance().getDeviceId());
        assertTrue(AccountManager.getInstance().isLoggedIn());
    }
}
