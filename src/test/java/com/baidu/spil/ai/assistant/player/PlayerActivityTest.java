/*
 * Checks PlayerActivity controlling the speaker through the SpeakerCloud built by HomeFlow, whose
 * ResourceApi.Player records the speaker's activity, track token, mode and cached tokens. Tests
 * open the player either from an album on the home screen or directly with a StoryIntentData built
 * by open. They wait with awaitPlaying until the speaker plays the requested track, then press
 * buttons and watch both the screen and that speaker state. tearDown ends the flow after every
 * test.
 */
package com.baidu.spil.ai.assistant.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.MainActivity;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.resource.AlbumActivity;
import com.baidu.spil.ai.assistant.resource.HomeFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.ResourceApi;
import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private SpeakerCloud cloud;
    /**
     * Speaker state held by the cloud; tests poll its fields to know a command really arrived, not
     * just that the screen changed.
     */
    private ResourceApi.Player speaker;

    @Before
    public void setUp() throws Exception {
        cloud = HomeFlow.cloud();
        speaker = HomeFlow.speaker(cloud);
    }

    @After
    public void tearDown() {
        Flow.end();
    }

    @Test
    public void anAlbumTrackPlaysOnTheSpeaker() {
        MainActivity main = HomeFlow.open();
        // res_item1_1 in home row 1 opens an album, whose track rows show title and length once
        // loaded.
        HomeFlow.item(HomeFlow.home(main), 1).findViewById(R.id.res_item1_1).performClick();
        AlbumActivity album = Flow.next(AlbumActivity.class);
        Flow.waitFor("tracks", () -> HomeFlow.shown(album).contains("小猪佩奇 第2集\n400\n03:14"));
        HomeFlow.item(album, 2).performClick();
        PlayerActivity player = Flow.next(PlayerActivity.class);
        awaitPlaying("story-101-2");
        Flow.waitFor("the player to show it", () -> Flow.screen(player).contains("小猪佩奇 第2集\n小猪佩奇\n00:0")
                && Flow.screen(player).contains("/03:14"));
        // The request log must show the player fetched the play list.
        assertTrue(cloud.requests().toString().contains("/netdisk/playList"));
        // Only the row now playing (2) shows the play-state icon; row 1 stays GONE.
        Flow.waitFor("the album to mark it",
                () -> HomeFlow.item(album, 2).findViewById(R.id.iv_play_state).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, HomeFlow.item(album, 1).findViewById(R.id.iv_play_state).getVisibility());
    }

    @Test
    public void nextPlaysTheFollowingTrackUntilTheLast() {
        PlayerActivity player = open("story-103-2", "西游记故事 第2集", "西游记故事");
        awaitPlaying("story-103-2");
        Flow.waitFor("the state", () -> Flow.screen(player).contains("/03:14"));
        // Next moves episode 2 to 3. Once the speaker has also cached the track before it, next at
        // the last track only shows a hint and the speaker stays on track 3.
        Flow.click(player, R.id.bt_next);
        awaitPlaying("story-103-3");
        Flow.waitFor("the next track", () -> Flow.screen(player).contains("西游记故事 第3集\n西游记故事\n00:0"));
        // the speaker caches the new track's neighbours: the one before it
        Flow.waitFor("the previous track cached", () -> speaker.cached.contains(HomeFlow.track(cloud, "story-103-2").token()));
        Flow.click(player, R.id.bt_next);
        Flow.waitFor("the last-track hint", () -> "已经是最后一个了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(HomeFlow.track(cloud, "story-103-3").token(), speaker.token);
    }

    @Test
    public void thePlaylistShowsTheAlbumAndCachesTracksAhead() {
        PlayerActivity player = open("story-101-5", "小猪佩奇 第5集", "小猪佩奇");
        awaitPlaying("story-101-5");
        Flow.waitFor("the play list", () -> Flow.screen(player).contains("/03:35"));
        // the list button opens the list once the speaker's play list has arrived
        Flow.waitFor("the play list popup", () -> {
            Flow.click(player, R.id.bt_list);
            return shadowOf(Flow.app()).getLatestPopupWindow() != null;
        });
        PopupWindow popup = shadowOf(Flow.app()).getLatestPopupWindow();
        Flow.idle(100);
        assertTrue(popup.isShowing());
        // The speaker must cache both the album's first track and the one after the current track,
        // showing tracks are cached ahead.
        assertEquals("列表循环 (12)", ((TextView) popup.getContentView().findViewById(R.id.tv_mode)).getText());
        Flow.waitFor("tracks cached ahead", () -> speaker.cached.contains(HomeFlow.track(cloud, "story-101-1").token())
                && speaker.cached.contains(HomeFlow.track(cloud, "story-101-6").token()));
    }

    @Test
    public void modeAndPauseReachTheSpeaker() {
        PlayerActivity player = open("story-104-1", "安徒生童话 第1集", "安徒生童话");
        awaitPlaying("story-104-1");
        // The mode button stays disabled until it is usable; one tap must switch the speaker to
        // single_loop, and play must pause it.
        Flow.waitFor("the mode button", () -> player.findViewById(R.id.bt_mode).isEnabled());
        Flow.click(player, R.id.bt_mode);
        Flow.waitFor("the new mode", () -> "single_loop".equals(speaker.mode));
        Flow.click(player, R.id.bt_play);
        Flow.waitFor("the speaker to pause", () -> "PAUSED".equals(speaker.activity));
    }

    @Test
    public void aFailingControlShowsWhy() {
        PlayerActivity player = open("story-105-1", "成语故事 第1集", "成语故事");
        awaitPlaying("story-105-1");
        Flow.waitFor("the state", () -> Flow.screen(player).contains("/03:07"));
        // Answering playReturnDirective with 502 makes next fail; the toast shows the response
        // code and the speaker keeps its track.
        cloud.on("POST", "/netdisk/playReturnDirective", req -> SpeakerCloud.Resp.status(502, "down"));
        Flow.click(player, R.id.bt_next);
        Flow.waitFor("the error", () -> "response code = 502".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(HomeFlow.track(cloud, "story-105-1").token(), speaker.token);
    }

    @Test
    public void withNothingPlayingTheControlsOnlyHint() {
        MainActivity main = HomeFlow.open();
        // iv_right opens the player with nothing playing; next only shows a hint, and a second
        // later the speaker is still IDLE.
        Flow.click(main, R.id.iv_right);
        PlayerActivity player = Flow.next(PlayerActivity.class);
        Flow.click(player, R.id.bt_next);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("当前没有正在播放的音乐"));
        Flow.idle(1000);
        assertEquals("IDLE", speaker.activity);
    }

    /**
     * Launches the app, then starts the player directly with a story carrying the res token, title
     * and album as artist.
     */
    private PlayerActivity open(String resToken, String title, String album) {
        Flow.launch();
        PlayerActivity.StoryIntentData story = new PlayerActivity.StoryIntentData();
        story.setResToken(resToken);
        story.setTitle(title);
        story.setArtist(album);
        return Flow.start(new Intent(Flow.app(), PlayerActivity.class).putExtra(PlayerActivity.STORY_INTENT_KEY, story));
    }

    /**
     * Looks the track up in the cloud by its res token, and requires both PLAYING and that token,
     * so a previous track still playing does not pass.
     */
    private void awaitPlaying(String resToken) {
        String token = HomeFlow.track(cloud, resToken).token();
        Flow.waitFor("the speaker to play " + resToken,
                () -> "PLAYING".equals(speaker.activity) && token.equals(speaker.token));
    }
}
