/*
 * Covers SkillListActivity: a header row followed by skills fetched 20 a page, plus its
 * end-of-list toast and its load error. The tests open it from the skill tab's more link, from a
 * SKILL_LIST ad, or directly with a params map. pullUp pages the list by replaying an upward drag
 * on the refresh layout and then calling its listener itself.
 */
package com.baidu.spil.ai.assistant.skilltab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.R;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;

import standin.cloud.SkillApi;

/** A skill column's list (SkillListActivity): a header row, then the skills 20 a page. */
@RunWith(RobolectricTestRunner.class)
public class SkillListActivityTest {

    private SkillApi.State skills;

    @Before
    public void setUp() throws Exception {
        skills = SkillTab.cloud();
    }

    @After
    public void tearDown() {
        Flow.end();
    }

    @Test
    public void columnPagesItsSkills() {
        SkillApi.Column column = skills.column("k1", "生活助手");
        // 25 skills give the header plus 20 on the first page (21 rows), then 5 more on the second
        // (26 rows).
        for (int i = 1; i <= 25; i++) {
            column.skill("技能" + i, "第" + i + "句", "第" + i + "句之二");
        }
        Activity main = SkillTab.open();
        Flow.click(main, R.id.more_tv);
        SkillListActivity list = Flow.next(SkillListActivity.class);
        RecyclerView rows = list.findViewById(R.id.skill_recycler_view);
        Flow.waitFor("page 1", () -> rows.getAdapter().getItemCount() == 21);
        assertEquals("生活助手", ((TextView) list.findViewById(R.id.title_text_center)).getText().toString());
        assertTrue(Flow.screen(list).contains("技能1\n第1句\n第1句之二"));

        pullUp(list);
        Flow.waitFor("page 2", () -> rows.getAdapter().getItemCount() == 26);
        // A third pull finds nothing more: the end toast shows and the count stays at 26.
        pullUp(list);
        Flow.waitFor("the end", () -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(26, rows.getAdapter().getItemCount());
    }

    @Test
    public void emptyColumnShowsListEnd() {
        skills.ad(skills.recommend, "即将上线", "SKILL_LIST", "id", "k0");
        skills.column("k0", "即将上线");
        Activity main = SkillTab.open();
        Flow.click(main, R.id.must_play_item);
        SkillListActivity list = Flow.next(SkillListActivity.class);
        Flow.waitFor("the end", () -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView rows = list.findViewById(R.id.skill_recycler_view);
        // An empty column leaves only the header row.
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void unknownColumnShowsLoadError() {
        Flow.launch();
        // The id "gone" matches no column, and the map (a Serializable HashMap) goes in as the
        // SKILL_Params extra.
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", "gone");
        SkillListActivity list = Flow.start(new Intent(Flow.app(), SkillListActivity.class)
                .putExtra(SkillListActivity.SKILL_Params, params));
        Flow.waitFor("the load error", () -> Flow.screen(list).contains("加载失败，点击重试"));
    }

    /** The user scrolls to the end of the list and drags it further up. */
    private static void pullUp(Activity list) {
        RecyclerView rows = list.findViewById(R.id.skill_recycler_view);
        // Scrolling to the last row first puts the list at its end, where an upward drag counts as
        // a bottom pull.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        Flow.idle(0);
        View layout = list.findViewById(R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // The touch starts 10 px above the layout's bottom edge, at its horizontal middle.
        float y = layout.getHeight() - 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 60 px each, 10 ms apart, drag 600 px upward in total. The release comes at
        // 120 ms, at the final point.
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 600, 0));
        // The library calls its listener when its spinner's animation ends, as the screen is
        // drawn; Robolectric draws no frames, so the test makes that call.
        SwipyRefreshLayout pull = (SwipyRefreshLayout) layout;
        // Refreshing being on confirms the layout took the drag as a pull before the listener is
        // called.
        assertTrue(pull.isRefreshing());
        try {
            Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
            // mDirection holds the direction the gesture set, and it is passed on so the listener
            // sees the direction that was really pulled.
            Field direction = SwipyRefreshLayout.class.getDeclaredField("mDirection");
            listener.setAccessible(true);
            direction.setAccessible(true);
            ((SwipyRefreshLayout.OnRefreshListener) listener.get(pull))
                    .onRefresh((SwipyRefreshLayoutDirection) direction.get(pull));
        } catch (ReflectiveOperationException e) {
            // Reflection failures are turned into an AssertionError, so the helper fails the test
            // without declaring a checked exception.
            throw new AssertionError(e);
        }
    }
}
