package com.baidu.spil.ai.assistant;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.baidu.spil.ai.assistant.view.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.AccountApi;
import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
    public void theBottomBarTurnsThePagesAndATabTappedTwiceReloads() {
        MainActivity main = (MainActivity) Flow.launch();
        ViewPager pager = main.findViewById(R.id.view_pager);
        BottomNavigationView bar = main.findViewById(R.id.navigation);
        bar.setSelectedItemId(R.id.navigation_netdesk);
        // Selecting the netdesk item must land the pager on page 3.
        assertEquals(3, pager.getCurrentItem());

        Flow.waitFor("home page load", () -> count("/column/init") >= 1);
        // Snapshot taken only after the first load has arrived, so that load is not mistaken for
        // the reload.
        int loads = count("/column/init");
        bar.setSelectedItemId(R.id.navigation_resource);
        bar.setSelectedItemId(R.id.navigation_resource); // two quick taps
        Flow.waitFor("home page reload", () -> count("/column/init") > loads);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void theExtraNamesTheTabToShow() {
        Flow.launch();
        // The extra value 4 must open the pager on page 4.
        MainActivity main = Flow.start(new Intent(Flow.app(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_CURRENT_FRAGMENT, 4));
        assertEquals(4, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
    }

    private int count(String path) {
        int n = 0;
        for (String r : cloud.requests()) {
            // Suffix match: any recorded request ending in the path counts once.
            if (r.endsWith(path)) {
                n++;
            }
        }
        return n;
    }
}
