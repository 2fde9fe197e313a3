/*
 * Checks what starting the application sets up: the instance, the DuerApp context, a DAO session
 * with chat and leave-message DAOs, and a NetWorkStateReceiver for connectivity changes.
 * Robolectric creates the manifest's application before the test runs, so the test only inspects
 * the result of onCreate.
 */
package com.baidu.spil.ai.assistant;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.baidu.duer.smartmate.DuerApp;
import com.baidu.spil.ai.assistant.util.NetWorkStateReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ASApplicationTest {

    @Test
    public void onCreateOpensTheDatabaseAndRegistersTheNetworkReceiver() {
        ASApplication app = (ASApplication) RuntimeEnvironment.getApplication();
        // getInstance must return the very object Robolectric created.
        assertSame(app, ASApplication.getInstance());
        // the speaker SDK it ships is initialised, for the SDK's screens
        assertSame(app, DuerApp.getInstance().getContext());

        // Both DAOs come from the same session, so a failure here points at database setup in
        // onCreate.
        assertNotNull(ASApplication.getDaoSession());
        assertNotNull(ASApplication.getDaoSession().getChatEntityDao());
        assertNotNull(ASApplication.getDaoSession().getLeaveMsgEntityDao());

        boolean found = false;
        // Scans every receiver registered on the shadow application. The test passes if any one of
        // them is a NetWorkStateReceiver whose filter has the connectivity action, so other
        // receivers or a second registration do not fail it.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof NetWorkStateReceiver
                    && w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                found = true;
            }
        }
        assertTrue("NetWorkStateReceiver registered for connectivity changes", found);
    }
}
