/*
 * Checks that dropping and restoring connectivity on the main screen toggles the network tips
 * view, posts two NetworkChangeEvents in order, and leads to one more call-availability request to
 * the cloud. A device is bound and permissions are granted before the activity launches. The test
 * subscribes to EventBus only after launch, so events posted during startup are not recorded.
 * tearDown unregisters the subscriber and ends the Flow so each test starts from a fresh app.
 */
package com.baidu.spil.ai.assistant.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.BottomNavigationView;
import android.view.View;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.MainActivity;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.base.event.NetworkChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.AccountApi;
import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class NetWorkStateReceiverTest {

    /** Hears the app's connectivity events. */
    public static class Events {
        /**
         * Holds the isConnected value of each event in arrival order; the test compares its
         * toString with "[false, true]".
         */
        final List<Boolean> heard = new ArrayList<>();

        @Subscribe
        public void on(NetworkChangeEvent event) {
            heard.add(event.isConnected);
        }
    }

    private final Events events = new Events();

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        Flow.end();
    }

    @Test
    public void losingTheNetworkIsShownAndItsReturnChecksTheCallService() throws Exception {
        SpeakerCloud cloud = Flow.cloud();
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        Flow.grantAll();
        MainActivity main = (MainActivity) Flow.launch();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_infoflow);
        EventBus.getDefault().register(events);
        View tips = main.findViewById(R.id.network_tips_view);
        ConnectivityManager cm = (ConnectivityManager) Flow.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current active network so it can be put back at the second step.
        NetworkInfo network = cm.getActiveNetworkInfo();

        // With no active network the receiver sees the phone as offline; the broadcast and idle(0)
        // run the receiver on the main looper before the visibility check.
        shadowOf(cm).setActiveNetworkInfo(null);
        Flow.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Flow.idle(0);
        assertEquals(View.VISIBLE, tips.getVisibility());
        // Baseline count of judgeIfOpen requests, so the final wait expects exactly one more once
        // the network returns.
        long checks = cloud.requests().stream().filter(r -> r.endsWith("/comm/judgeIfOpen")).count();

        shadowOf(cm).setActiveNetworkInfo(network);
        Flow.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Flow.idle(0);
        assertEquals(View.GONE, tips.getVisibility());
        // Order matters: the loss is heard first, then the return.
        assertEquals("[false, true]", events.heard.toString());
        // the call service is not set up yet: whether calls are open is asked again
        Flow.waitFor("the call check", () -> cloud.requests().stream()
                .filter(r -> r.endsWith("/comm/judgeIfOpen")).count() == checks + 1);
    }
}
