package com.baidu.spil.ai.assistant.infoflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.MainActivity;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.dao.ChatDao;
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
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.cloud.AccountApi;
import standin.cloud.InfoFlowApi;
import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class InfoFlowFragmentTest {

    private static final String VOICE = "ai.dueros.device_interface.voice_output";
    private static final String CARD = "ai.dueros.device_interface.screen_extended_card";
    private static final long T0 = System.currentTimeMillis() - 3600_000L;

    private SpeakerCloud cloud;
    private MainActivity main;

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
    public void historyPagesInOrderAndIsCached() {
        for (int i = 0; i < 15; i++) {
            answer("dev-h", i);
        }
        RecyclerView list = openTab("dev-h");
        Flow.waitFor("the newest page", () -> rows(list).contains("回答14"));
        assertEquals(order(5, 14), chats(list));
        // the user pulls down for older chats: the server's page before the first one shown
        pull(list, true);
        Flow.waitFor("the older page", () -> rows(list).contains("回答0"));
        assertEquals(order(0, 14), chats(list));
        // once more: nothing older, the list starts with the welcome card
        pull(list, true);
        Flow.waitFor("the welcome card", () -> rows(list).startsWith(main.getString(R.string.info_flow_welcome)));
        assertEquals(main.getString(R.string.list_start), ShadowToast.getTextOfLatestToast());
        // the speaker answers once more; the user pulls up for newer chats
        answer("dev-h", 15);
        pull(list, false);
        Flow.waitFor("the newer page", () -> rows(list).contains("回答15"));
        Flow.waitFor("the cache", () -> ChatDao.getInstance().loadChatItems(Long.MAX_VALUE, 100).size() == 32);
        // the cache pages back from a time, newest first, each row as it was shown
        List<BaseChatItem> cached = ChatDao.getInstance().loadChatItems(T0 + 5 * 60000L, 10);
        for (int i = 0; i < 10; i++) {
            BaseChatItem item = cached.get(i);
            assertEquals(T0 + (4 - i / 2) * 60000L, item.getTime());
            assertEquals((item instanceof UserChatItem ? "问题" : "回答") + (4 - i / 2), item instanceof UserChatItem
                    ? ((UserChatItem) item).getQuery() : ((DuerChatItem) item).getAnswer());
        }
    }

    private void answer(String deviceId, int i) {
        InfoFlowApi.heard(cloud, Flow.BDUSS, deviceId, T0 + i * 60000L,
                "{recog_result:'问题" + i + "',namespace:'" + VOICE + "',tts_text:'回答" + i + "'}");
    }

    private static String order(int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i <= to; i++) {
            sb.append("问题").append(i).append(" 回答").append(i).append(' ');
        }
        return sb.toString().trim();
    }

    /** The questions and answers the list shows, in order. */
    private static String chats(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        Matcher m = Pattern.compile("(问题|回答)\\d+").matcher(rows(list));
        while (m.find()) {
            sb.append(m.group()).append(' ');
        }
        return sb.toString().trim();
    }

    /** Signs in with a speaker of its own (the chat cache is per speaker) and opens the info flow tab. */
    private RecyclerView openTab(String deviceId) {
        AccountApi.bind(cloud, Flow.BDUSS, deviceId, "客厅音箱");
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
            Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipyRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh(
                    down ? SwipyRefreshLayoutDirection.TOP : SwipyRefreshLayoutDirection.BOTTOM);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of every row, top to bottom, as the list shows them scrolled through. */
    private static String rows(RecyclerView list) {
        list.scrollToPosition(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts(list.getChildAt(i), texts);
        }
        return String.join("|", texts);
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
