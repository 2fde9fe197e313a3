/*
 * Drives the net-disk search screen end to end under Robolectric against a SpeakerCloud seeded
 * with drive files. The test goes MainActivity, AddResourceActivity, SearchActivity,
 * ChooseDestActivity, and reads the account's server-side state through NetDiskApi.disk for its
 * assertions. Each test builds its own cloud and relies on tearDown calling Flow.end afterwards.
 * The second test holds the cloud's count request on a latch, to check that an add tapped before
 * the count arrives still goes on.
 */
package com.baidu.spil.ai.assistant.netdesk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.MainActivity;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.netdesk.NetDisk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import standin.cloud.NetDiskApi;
import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Runs after every test, passed or failed, so whatever Flow.end closes down is not left for
     * the next test.
     */
    @After
    public void tearDown() {
        Flow.end();
    }

    @Test
    public void searchFindsAFileToAddAndRemembersTheKeyword() throws Exception {
        SpeakerCloud cloud = Flow.cloud();
        NetDiskApi.seed(cloud, Flow.BDUSS, "/儿歌/小星星.mp3", "/儿歌/两只老虎.mp3", "/故事/龟兔赛跑.mp3");
        MainActivity main = NetDisk.openTab(cloud);
        Flow.click(main, R.id.btn_add);
        AddResourceActivity add = Flow.next(AddResourceActivity.class);
        NetDisk.tap(add.findViewById(R.id.search_box));
        SearchActivity search = Flow.next(SearchActivity.class);
        // Waiting for the empty-history text shows both that the screen has drawn its history and
        // that this account starts with no saved keywords.
        Flow.waitFor("the history", () -> Flow.screen(search).contains("暂无搜索历史"));

        ((EditText) search.findViewById(R.id.search_box)).setText("老虎");
        // Clicking search_tips runs the search for the typed keyword; only the matching file may
        // be listed, so the other file's absence is checked too.
        Flow.click(search, R.id.search_tips);
        Flow.waitFor("the result", () -> Flow.screen(search).contains("两只老虎.mp3"));
        assertFalse(Flow.screen(search).contains("小星星.mp3"));
        // The cloud must hold exactly one history entry, the keyword just searched, for this
        // account.
        assertEquals(Collections.singletonList("老虎"), NetDiskApi.disk(cloud, Flow.BDUSS).history);

        NetDisk.check(search, 0);
        Flow.click(search, R.id.add_to_box);
        ChooseDestActivity dest = Flow.next(ChooseDestActivity.class);
        Flow.click(dest, R.id.add_to_box);
        Flow.waitFor("the import", dest::isFinishing);
        // Each finishing screen's result is handed back to the screen that opened it, innermost
        // first, so the main tab finally learns of the import and reloads.
        Flow.result(dest, search);
        Flow.result(search, add);
        Flow.result(add, main);
        Flow.waitFor("the added file", () -> Flow.screen(main).contains("两只老虎.mp3"));

        Flow.click(main, R.id.btn_add);
        AddResourceActivity addAgain = Flow.next(AddResourceActivity.class);
        NetDisk.tap(addAgain.findViewById(R.id.search_box_top));
        SearchActivity searchAgain = Flow.next(SearchActivity.class);
        // Search opened this time from search_box_top must list the keyword saved by the first
        // search under the history heading.
        Flow.waitFor("the history", () -> Flow.screen(searchAgain).contains("搜索历史\n老虎"));
    }

    @Test
    public void anAddTappedWhileAFoldersCountIsPendingGoesOnOnceItArrives() throws Exception {
        SpeakerCloud cloud = Flow.cloud();
        NetDiskApi.seed(cloud, Flow.BDUSS, "/儿歌/小星星.mp3", "/儿歌/两只老虎.mp3");
        CountDownLatch counted = new CountDownLatch(1);
        // The decorator sees every cloud request; only paths ending in /getNum block, so the
        // folder's count stays pending until countDown below while all other requests go through.
        cloud.decorate((req, headers) -> {
            if (req.path.endsWith("/getNum")) {
                try {
                    counted.await();
                } catch (InterruptedException e) {
                    // Rethrown unchecked so an interrupted wait fails the request instead of
                    // passing as if it had been counted.
                    throw new IllegalStateException(e);
                }
            }
        });
        MainActivity main = NetDisk.openTab(cloud);
        Flow.click(main, R.id.btn_add);
        NetDisk.tap(Flow.next(AddResourceActivity.class).findViewById(R.id.search_box));
        SearchActivity search = Flow.next(SearchActivity.class);
        ((EditText) search.findViewById(R.id.search_box)).setText("儿歌");
        Flow.click(search, R.id.search_tips);
        // Waits only for the folder row to appear, not for its count, which is still held by the
        // latch.
        Flow.waitFor("the folder", () -> NetDisk.list(search).getCount() > 0);
        NetDisk.check(search, 0);
        Flow.click(search, R.id.add_to_box);
        // The latch is released only after add_to_box was tapped, so the add must wait for the
        // count and then carry on; the test ends by expecting ChooseDestActivity to open.
        counted.countDown();
        Flow.next(ChooseDestActivity.class);
    }
}
