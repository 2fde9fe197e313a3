/*
 * Exercises the home tab's ResourceFragment and the list screens it opens (subject, rank list,
 * topic and album) against the columns, albums and tracks the SpeakerCloud serves. In setUp,
 * HomeFlow.cloud binds a speaker and resets the player-side singletons. HomeFlow.open launches the
 * app and waits for the columns, and HomeFlow.item and shown lay out every row so that off-screen
 * rows can be found and read. pullUp pages a list by calling its refresh layout's listener
 * directly. firstPageFirst builds a screen step by step to cover a first page that arrives before
 * the first layout.
 */
package com.baidu.spil.ai.assistant.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.MainActivity;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.player.PlayerActivity;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.cloud.ResourceApi;
import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class ResourceFragmentTest {

    private SpeakerCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = HomeFlow.cloud();
    }

    @After
    public void tearDown() {
        Flow.end();
    }

    @Test
    public void homeShowsTheColumnsTheCloudServes() {
        MainActivity main = HomeFlow.open();
        // shown lays out every row before reading the screen, so columns further down the list are
        // in the text too.
        String home = HomeFlow.shown(main);
        for (String text : new String[]{"热门推荐", "\"大家都在听\"", "小猪佩奇", "三只小猪", "西游记故事", "儿童排行榜",
                "安徒生童话", "●○"}) {
            assertTrue(text, home.contains(text));
        }
        View root = HomeFlow.home(main);
        assertTrue(HomeFlow.shown(main).contains("睡前故事\n\"伴你入眠\""));
        // The row at position 4 is expected to hold three child views in its container.
        assertEquals(3, ((android.view.ViewGroup) HomeFlow.item(root, 4).findViewById(R.id.ll_container)).getChildCount());
        // "换一换" shows the next three albums of the first column
        HomeFlow.item(root, 1).findViewById(R.id.tv_change).performClick();
        Flow.idle(0);
        assertTrue(HomeFlow.shown(main).contains("安徒生童话\n经典故事\n1.9万"));
        // the top-right icon opens the player
        Flow.click(main, R.id.iv_right);
        Flow.next(PlayerActivity.class);
    }

    @Test
    public void subjectPagesThroughItsAlbums() throws Exception {
        // Copies of the first eight albums of column 1 are added to the cloud's own list, so the
        // subject's second page comes back full.
        List<ResourceApi.Album> albums = cloud.state(ResourceApi.State.class).columns.get(1L).albums;
        albums.addAll(new ArrayList<>(albums.subList(0, 8))); // a full second page
        View root = HomeFlow.home(HomeFlow.open());
        HomeFlow.item(root, 1).findViewById(R.id.tv_more).performClick();
        SubjectActivity subject = Flow.next(SubjectActivity.class);
        RecyclerView list = subject.findViewById(R.id.recycler_view);
        // Ten rows arrive per page: 11 on the first page, then 21 after the pull.
        Flow.waitFor("first page", () -> list.getAdapter().getItemCount() == 11);
        HomeFlow.shown(subject);
        pullUp(subject);
        Flow.waitFor("second page", () -> list.getAdapter().getItemCount() == 21);
        assertEquals("唐诗三百首", ((TextView) HomeFlow.item(subject, 20).findViewById(R.id.tv_item_title)).getText());
        assertEquals("睡前小故事", ((TextView) HomeFlow.item(subject, 12).findViewById(R.id.tv_item_title)).getText());
        // Row 12 is an album with id 112, and its click passes that id as the
        // AlbumActivity.INTENT_ID string.
        HomeFlow.item(subject, 12).performClick();
        assertEquals("112", Flow.next(AlbumActivity.class).getIntent().getStringExtra(AlbumActivity.INTENT_ID));
    }

    @Test
    public void rankListNumbersItsAlbums() {
        View root = HomeFlow.home(HomeFlow.open());
        HomeFlow.item(root, 2).findViewById(R.id.tv_more).performClick();
        RankListActivity rank = Flow.next(RankListActivity.class);
        // The end text appears once the cloud has no more ranked albums. Each retry calls shown
        // again, so the rows are laid out again.
        Flow.waitFor("ranked albums", () -> HomeFlow.shown(rank).contains("没有更多了"));
        View fourth = HomeFlow.item(rank, 4);
        // Position 4 reads "4", so the albums are numbered from 1 after a header row at position
        // 0.
        assertEquals("4", ((TextView) fourth.findViewById(R.id.tv_order)).getText().toString());
        assertTrue(HomeFlow.shown(rank).contains("\"最受欢迎的故事\"\n安徒生童话"));
        // a banner's list link gives the id alone: the header comes from the cloud
        RankListActivity linked = firstPageFirst(RankListActivity.class, 2);
        assertTrue(HomeFlow.shown(linked), HomeFlow.shown(linked).contains("\"最受欢迎的故事\"\n安徒生童话"));
    }

    @Test
    public void topicOpensItsSubject() {
        View root = HomeFlow.home(HomeFlow.open());
        HomeFlow.item(root, 4).findViewById(R.id.tv_more).performClick();
        TopicActivity topics = Flow.next(TopicActivity.class);
        Flow.waitFor("topics", () -> HomeFlow.shown(topics).contains("没有更多了"));
        // The first topic row opens a SubjectActivity filled with that topic's albums.
        HomeFlow.item(topics, 0).performClick();
        SubjectActivity subject = Flow.next(SubjectActivity.class);
        Flow.waitFor("topic albums", () -> HomeFlow.shown(subject).contains("恐龙世界"));
        assertTrue(HomeFlow.shown(subject).contains("动物王国"));
    }

    @Test
    public void aSubjectWithLinesFoldsThem() {
        View root = HomeFlow.home(HomeFlow.open());
        HomeFlow.item(root, 3).findViewById(R.id.tv_more).performClick();
        SubjectActivity subject = Flow.next(SubjectActivity.class);
        Flow.waitFor("albums", () -> HomeFlow.shown(subject).contains("没有更多了"));
        assertTrue(Flow.screen(subject).contains("陪伴孩子入睡\n展开"));
        // Tapping the fold control shows the lines that were hidden and changes its label to the
        // collapse text.
        Flow.click(subject, R.id.tv_fold);
        assertTrue(Flow.screen(subject).contains("陪伴孩子入睡\n培养阅读习惯\n收起"));
        SubjectActivity linked = firstPageFirst(SubjectActivity.class, 3);
        assertTrue(HomeFlow.shown(linked), HomeFlow.shown(linked).contains("睡前故事\n\"伴你入眠\"\n每晚一个故事\n温柔的声音\n陪伴孩子入睡\n展开"));
    }

    @Test
    public void failingHomeOffersARetry() {
        int[] asked = new int[1];
        // Every /column/init request fails with 503 and is counted. The first load shows the error
        // hint, and tapping it has to bring a second request, so the count reaches 2.
        cloud.on("GET", "/column/init", req -> {
            asked[0]++;
            return SpeakerCloud.Resp.status(503, "busy");
        });
        MainActivity main = (MainActivity) Flow.launch();
        Flow.waitFor("load error", () -> Flow.screen(main).startsWith("首页\n加载失败，点击重试"));
        Flow.click(main, R.id.hint_view);
        // Advancing 500 ms gives any delayed reload time to run before the wait below.
        Flow.idle(500);
        Flow.waitFor("a second try", () -> asked[0] == 2);
    }

    @Test
    public void unknownRankShowsTheLoadError() {
        Flow.launch();
        RankListActivity rank = Flow.start(new Intent(Flow.app(), RankListActivity.class)
                .putExtra(RankListActivity.INTENT_ID, 99L).putExtra(RankListActivity.INTENT_TITLE, "排行"));
        Flow.waitFor("load error", () -> Flow.screen(rank).contains("加载失败，点击重试"));
    }

    @Test
    public void albumPagesOnFromItsLastTrack() throws Exception {
        Flow.launch();
        // The album id is passed as the string "101", unlike the long ids of the rank and subject
        // screens.
        AlbumActivity album = Flow.start(new Intent(Flow.app(), AlbumActivity.class)
                .putExtra(AlbumActivity.INTENT_ID, "101").putExtra(AlbumActivity.INTENT_TITLE, "小猪佩奇"));
        RecyclerView list = album.findViewById(R.id.recycler_view);
        Flow.waitFor("first page", () -> list.getAdapter().getItemCount() == 11);
        pullUp(album);
        // After the pull, track 12 is expected on the list, so paging goes on from the last track
        // of the first page.
        Flow.waitFor("second page", () -> HomeFlow.shown(album).contains("小猪佩奇 第12集\n400\n04:24\n更新中…"));
    }

    /** Opens a list screen by id alone (a banner's list link) and shows it once its first page is in,
     * as when the page comes before the first layout. */
    private static <T extends android.app.Activity> T firstPageFirst(Class<T> type, long id) {
        // The screen is only created, not started or resumed, so it has no layout yet. The wait
        // makes the first page land before start, resume and visible.
        ActivityController<T> c = Robolectric.buildActivity(type, new Intent(Flow.app(), type).putExtra("id", id)).create();
        RecyclerView list = c.get().findViewById(R.id.recycler_view);
        Flow.waitFor("first page", () -> list.getAdapter().getItemCount() > 1);
        // postCreate(null) passes no saved state, as on a first open.
        return c.start().postCreate(null).resume().visible().get();
    }

    /** The user pulls the list up at its end. */
    private static void pullUp(android.app.Activity activity) throws Exception {
        SwipyRefreshLayout layout = activity.findViewById(R.id.swipylayout);
        // mListener is the library's private listener. Calling it with BOTTOM acts as a finished
        // pull-up at the list's end, with no gesture or spinner.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
    }
}
