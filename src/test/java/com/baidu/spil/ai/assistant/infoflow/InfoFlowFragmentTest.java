/*
 * Exercises the info flow tab, the history of what the speaker heard and answered, against the
 * SpeakerCloud and the app's chat cache. Each test seeds messages at whole minutes after T0, opens
 * the tab with a bound speaker and reads the list as text through Flow.rows. Pages come from
 * /message/get, older and newer ones by pulling, and rows are kept in ChatDao, which the list
 * shows when a request fails. Other tests cover card rendering, audio playback, error reports,
 * pushed notices, a late page and the title icons.
 */
package com.baidu.spil.ai.assistant.infoflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.MainActivity;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.dao.ChatDao;
import com.baidu.spil.ai.assistant.me.FeedbackActivity;
import com.baidu.spil.ai.assistant.player.PlayerActivity;
import com.baidu.spil.ai.assistant.util.AudioCacheTask;
import com.baidu.spil.ai.assistant.util.AudioDiskUtil;
import com.baidu.spil.ai.assistant.util.TimeTipsUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.cloud.AccountApi;
import standin.cloud.InfoFlowApi;
import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class InfoFlowFragmentTest {

    /**
     * Namespaces of a plain spoken answer and of a rendered card, written into seeded messages.
     */
    private static final String VOICE = "ai.dueros.device_interface.voice_output";
    private static final String CARD = "ai.dueros.device_interface.screen_extended_card";
    /**
     * An hour before the run starts, so minute offsets 0 to 15 all lie in the past.
     */
    private static final long T0 = System.currentTimeMillis() - 3600_000L;

    private SpeakerCloud cloud;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // the app's singletons over the database and the audio cache live as long as the process:
        // every test here starts with an empty cache
        for (Class<?> type : new Class<?>[] {ChatDao.class, AudioDiskUtil.class, AudioCacheTask.class}) {
            // Clearing the static field drops the object the previous test left behind.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        cloud = Flow.cloud();
        Flow.grantAll();
    }

    @After
    public void tearDown() {
        Flow.end();
    }

    @Test
    public void historyPagesInOrderAndIsCached() {
        // Fifteen exchanges at minutes 0 to 14; the first page shows the newest ten, 5 to 14.
        for (int i = 0; i < 15; i++) {
            answer(i);
        }
        RecyclerView list = openTab();
        Flow.waitFor("the newest page", () -> Flow.rows(list).contains("回答14"));
        assertEquals(order(5, 14), chats(list));
        // a time shows above the first chat and above each one more than five minutes after it
        String rows = Flow.rows(list);
        // Chats are a minute apart, so tips stand at minute 5 and at minute 11, the first more
        // than five minutes after 5; the next would be 17, past the last chat. Three parts when
        // split on colons means two colons, one per tip.
        assertTrue(rows, rows.startsWith(TimeTipsUtil.getTimeTips(T0 + 5 * 60000L) + "|问题5|")
                && rows.contains("|" + TimeTipsUtil.getTimeTips(T0 + 11 * 60000L) + "|问题11|")
                && rows.split(":").length == 3);
        // the user pulls down for older chats: the server's page before the first one shown
        pull(list, true);
        Flow.waitFor("the older page", () -> Flow.rows(list).contains("回答0"));
        assertEquals(order(0, 14), chats(list));
        // once more: nothing older, the list starts with the welcome card
        pull(list, true);
        Flow.waitFor("the welcome card", () -> Flow.rows(list).startsWith(main.getString(R.string.info_flow_welcome)));
        // list_start is the toast shown when no older page is left.
        assertEquals(main.getString(R.string.list_start), ShadowToast.getTextOfLatestToast());
        // the speaker answers once more; the user pulls up for newer chats
        answer(15);
        pull(list, false);
        Flow.waitFor("the newer page", () -> Flow.rows(list).contains("回答15"));
        // 32 rows: a question and an answer for each of the 16 exchanges, 0 to 15.
        Flow.waitFor("the cache", () -> ChatDao.getInstance().loadChatItems(Long.MAX_VALUE, 100).size() == 32);
        // the cache pages back from a time, newest first, each row as it was shown
        List<BaseChatItem> cached = ChatDao.getInstance().loadChatItems(T0 + 5 * 60000L, 10);
        for (int i = 0; i < 10; i++) {
            BaseChatItem item = cached.get(i);
            // Rows before minute 5, newest first: for i = 0 to 9 the minute is 4 - i/2, so 4, 4,
            // 3, 3 down to 0, 0, a question and an answer per minute.
            assertEquals(T0 + (4 - i / 2) * 60000L, item.getTime());
            assertEquals((item instanceof UserChatItem ? "问题" : "回答") + (4 - i / 2), item instanceof UserChatItem
                    ? ((UserChatItem) item).getQuery() : ((DuerChatItem) item).getAnswer());
        }
    }

    @Test
    public void weatherAndMusicAnswersRenderAsCards() {
        // A weather card and two player cards, one music and one netDisk, at minutes 0 to 2.
        heard(0, "{recog_result:'北京天气',namespace:'" + CARD + "',name:'RenderWeather',payload:{city:'北京',"
                + "lowTemperature:'18℃',highTemperature:'25℃',currentTemperature:'22℃',weatherCondition:'晴',"
                + "description:'北京今天晴，18到25度'}}");
        heard(1, "{recog_result:'放首歌',namespace:'" + CARD + "',name:'RenderPlayerInfo',"
                + "payload:{title:'稻香',artist:'周杰伦',album:'魔杰座',type:'music'}}");
        heard(2, "{recog_result:'放我的录音',namespace:'" + CARD + "',name:'RenderPlayerInfo',"
                + "payload:{title:'我的录音',type:'netDisk'}}");
        RecyclerView list = openTab();
        Flow.waitFor("the cards", () -> Flow.rows(list).contains("我的录音"));
        // Each card carries its own feedback label: 回答有误？ for weather, 我要吐槽 for music, 播放有误？ for
        // the recording, whose title shows after a 1 and two spaces.
        assertTrue(Flow.rows(list), Flow.rows(list).endsWith("|北京天气|识别有误？|18°~25°|晴|北京今天晴，18到25度|回答有误？"
                + "|放首歌|识别有误？|稻香|周杰伦|我要吐槽|放我的录音|识别有误？|1  我的录音|播放有误？"));
    }

    @Test
    public void playingAnAnswersAudioDecodesIt() {
        heard(0, "{recog_result:'你好',namespace:'" + VOICE + "',tts_text:'你好呀'}");
        List<byte[]> played = new CopyOnWriteArrayList<>();
        // Robolectric's AudioTrack shadow reports each written buffer; a copy-on-write list lets
        // the test read it while buffers are added.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
        RecyclerView list = openTab();
        Flow.waitFor("the answer", () -> Flow.rows(list).contains("你好呀"));
        // Tapping the question row's ll_me_info plays the answer's speech.
        Flow.row(list, "你好").findViewById(R.id.ll_me_info).performClick();
        // the speech the cloud encoded (one tone per character) comes out of the decoder whole
        Flow.waitFor("the answer's speech", () -> played.stream().mapToInt(b -> b.length).sum()
                == 3 * InfoFlowApi.CHAR_SAMPLES * 2);
        // The expected total is 3 characters of 你好呀, times CHAR_SAMPLES samples each, times 2
        // bytes per 16-bit sample.
        long sum = 0;
        int n = 0;
        for (byte[] b : played) {
            for (int i = 0; i + 1 < b.length; i += 2, n++) {
                // Little-endian 16-bit PCM: the low byte is masked to stay unsigned, the high byte
                // is shifted with its sign.
                short v = (short) ((b[i] & 0xff) | (b[i + 1] << 8));
                sum += v * v;
            }
        }
        // A root mean square above 2000, on a scale up to 32767, rules out silent output.
        assertTrue("not silence", Math.sqrt(sum / (double) n) > 2000);
        // The speech was fetched by a POST to the HttpService endpoint.
        assertTrue(cloud.requests().contains("POST /mel.speaker.example/spil/appController/v01/HttpService/get"));
    }

    @Test
    public void aFailedPageRequestShowsTheCachedList() {
        answer(0);
        answer(1);
        RecyclerView list = openTab();
        // Four cached rows: a question and an answer for each of the two exchanges.
        Flow.waitFor("the page, cached", () -> Flow.rows(list).contains("回答1")
                && ChatDao.getInstance().loadChatItems(Long.MAX_VALUE, 10).size() == 4);
        cloud.on("GET", "/message/get", req -> SpeakerCloud.Resp.status(500, "busy"));
        // Requests before this index are skipped, so only the second launch's request is looked
        // for.
        int asked = cloud.requests().size();
        // the app is opened again: the cache shows while the server fails
        MainActivity again = Flow.start(new Intent(Flow.app(), MainActivity.class));
        RecyclerView shown = again.findViewById(R.id.chat_list);
        Flow.waitFor("the failed request", () -> cloud.requests().subList(asked, cloud.requests().size())
                .contains("GET /mel.speaker.example/spil/appController/v01/message/get"));
        // Half a second for any late update; the list must still show chats 0 and 1.
        Flow.idle(500);
        assertEquals(order(0, 1), chats(shown));
    }

    @Test
    public void aPageArrivingAfterTheAppIsLeftIsDropped() throws Exception {
        answer(0);
        RecyclerView list = openTab();
        Flow.waitFor("the page", () -> Flow.rows(list).contains("回答0"));
        CountDownLatch answer = new CountDownLatch(1);
        // The handler blocks on the latch, holding its reply until the activity has been
        // destroyed.
        cloud.on("GET", "/message/get", req -> {
            answer.await();
            return SpeakerCloud.Resp.json(new JsonArray());
        });
        int asked = cloud.requests().size();
        // the user pulls up for newer chats, then leaves the app before the server answers
        pull(list, false);
        Flow.waitFor("the request", () -> cloud.requests().subList(asked, cloud.requests().size())
                .contains("GET /mel.speaker.example/spil/appController/v01/message/get"));
        Flow.destroy(main);
        answer.countDown();
        Thread.sleep(500);
        // No assertion: the test passes if running the looper after the late reply raises no
        // error.
        Flow.idle(0);
    }

    @Test
    public void errorReportsReachTheCloudAndAreKept() {
        heard(0, "{recog_result:'几点了',namespace:'" + VOICE + "',tts_text:'十点了'}");
        heard(1, "{recog_result:'放首歌',namespace:'" + CARD + "',name:'RenderPlayerInfo',"
                + "payload:{title:'稻香',artist:'周杰伦',type:'music'}}");
        RecyclerView list = openTab();
        Flow.waitFor("the answers", () -> Flow.rows(list).contains("稻香"));
        Flow.row(list, "几点了").findViewById(R.id.me_vad_error).performClick();
        Flow.row(list, "十点了").findViewById(R.id.xiaodu_vad_error).performClick();
        Flow.row(list, "稻香").findViewById(R.id.xiaodu_vad_error).performClick();
        // a music answer asks why
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_tone_bad).performClick();
        List<JsonObject> reports = cloud.state(InfoFlowApi.State.class).reports;
        // With limit -1 trailing empty parts are kept, so four parts means 已收到反馈 (feedback
        // received) appears exactly three times.
        Flow.waitFor("three reports", () -> reports.size() == 3 && Flow.rows(list).split("已收到反馈", -1).length == 4);
        // the three requests run side by side: their order of arrival is not fixed
        java.util.TreeMap<String, JsonObject> byText = new java.util.TreeMap<>();
        for (JsonObject r : reports) {
            // Keyed by report text, so the TreeMap's sorted keys give one fixed order.
            byText.put(report(r), r);
        }
        assertEquals("[{recog:0,res:1,十点了,回答有误？}, {recog:0,res:1,周杰伦 稻香,音质不好}, {recog:1,res:0,几点了,识别有误？}]",
                byText.keySet().toString());
        // The music answer was heard at minute 1, so its rowKey is T0 plus 60000 ms.
        assertEquals(T0 + 60000L, byText.get("{recog:0,res:1,周杰伦 稻香,音质不好}").get("rowKey").getAsLong());
        // kept: the list shows them received when it is loaded from the cache again
        Flow.waitFor("the marks cached", () -> {
            // The three marks must also be in the cache, summed over its four rows.
            List<BaseChatItem> cached = ChatDao.getInstance().loadChatItems(Long.MAX_VALUE, 10);
            int marked = 0;
            for (BaseChatItem item : cached) {
                marked += item instanceof UserChatItem ? ((UserChatItem) item).getFeedbackStatus()
                        : ((DuerBaseItem) item).getFeedbackStatus();
            }
            return marked == 3;
        });
    }

    @Test
    public void aPushedAnswerIsAppendedToTheList() {
        answer(0);
        RecyclerView list = openTab();
        Flow.waitFor("the page", () -> Flow.rows(list).contains("回答0"));
        String sn = answer(1);
        // the push service hands the app the cloud's notice of a new answer (type 1)
        Flow.app().sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(Flow.app().getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, "{custom_content:{type:1,content:[{sn:'" + sn + "'}]}}"));
        // The push carries only the sn of answer 1; the list must then show it after 回答0.
        Flow.waitFor("the pushed answer", () -> Flow.rows(list).contains("回答1"));
        assertEquals(order(0, 1), chats(list));
    }

    @Test
    public void titleIconsOpenFeedbackAndThePlayer() {
        // Three parents up from the list is the tab's root view, which holds the title icons.
        View tab = (View) openTab().getParent().getParent().getParent();
        // Clears activities started earlier so getNextStartedActivity returns the one each tap
        // starts.
        shadowOf(Flow.app()).clearNextStartedActivities();
        tab.findViewById(R.id.title_choose_back).performClick();
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(Flow.app()).getNextStartedActivity().getComponent().getClassName());
        tab.findViewById(R.id.iv_right).performClick();
        assertEquals(PlayerActivity.class.getName(),
                shadowOf(Flow.app()).getNextStartedActivity().getComponent().getClassName());
    }

    private static String report(JsonObject r) {
        // Reduces a report to its two feedback flags, its content and its first type, a key that
        // does not depend on arrival order.
        return "{recog:" + r.get("recogFeedback").getAsString() + ",res:" + r.get("resFeedback").getAsString() + ","
                + r.get("content").getAsString() + "," + r.getAsJsonArray("type").get(0).getAsString() + "}";
    }

    /** The speaker heard and answered message at minute of the last hour. */
    private String heard(int minute, String message) {
        // Returns what InfoFlowApi.heard gives back, which answer() hands on and the push test
        // sends as the sn.
        return InfoFlowApi.heard(cloud, Flow.BDUSS, "dev-1", T0 + minute * 60000L, message);
    }

    private String answer(int i) {
        // Question 问题i with spoken answer 回答i at minute i.
        return heard(i, "{recog_result:'问题" + i + "',namespace:'" + VOICE + "',tts_text:'回答" + i + "'}");
    }

    private static String order(int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i <= to; i++) {
            // For example, order(0, 1) gives 问题0 回答0 问题1 回答1.
            sb.append("问题").append(i).append(" 回答").append(i).append(' ');
        }
        return sb.toString().trim();
    }

    /** The questions and answers the list shows, in order. */
    private static String chats(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        // Keeps only question and answer texts, dropping time tips and card text, for comparison
        // with order().
        Matcher m = Pattern.compile("(问题|回答)\\d+").matcher(Flow.rows(list));
        while (m.find()) {
            sb.append(m.group()).append(' ');
        }
        return sb.toString().trim();
    }

    /** Signs in with a bound speaker and opens the info flow tab. */
    private RecyclerView openTab() {
        // Bound right before launch, so the app starts signed in with dev-1.
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        main = (MainActivity) Flow.launch();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_infoflow);
        Flow.idle(0);
        return main.findViewById(R.id.chat_list);
    }

    /**
     * The user pulls the list down (older chats) or up (newer): the pull layout hands the app its
     * refresh with the direction (its indicator animation, which ends the gesture, needs a display).
     */
    private static void pull(RecyclerView list, boolean down) {
        SwipyRefreshLayout layout = (SwipyRefreshLayout) list.getParent();
        try {
            // mListener is the layout's private refresh listener; calling it directly skips the
            // touch gesture.
            Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipyRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh(
                    down ? SwipyRefreshLayoutDirection.TOP : SwipyRefreshLayoutDirection.BOTTOM);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test instead of leaving the pull undone.
            throw new IllegalStateException(e);
        }
    }
}
