/*
 * Drives the skills tab under Robolectric against the skill data that SkillTab.cloud() returns.
 * Each test fills that data before the screen opens, then reads the rendered text through
 * Flow.screen or counts the requests SpeakerCloud recorded. Flow.end() runs after every test.
 */
package com.baidu.spil.ai.assistant.infoflow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.skilltab.SkillTab;
import com.baidu.spil.ai.assistant.view.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.SkillApi;
import standin.cloud.SpeakerCloud;

/** The skills tab (infoflow.SkillFragment, MainActivity's tab 1): banner, must-play and columns. */
@RunWith(RobolectricTestRunner.class)
public class SkillFragmentTest {

    /**
     * Skill data the cloud serves. An edit made after the screen is open shows only once the tab
     * loads again, which doubleTapOfTheTabReloads relies on.
     */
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
    public void homeShowsServedColumns() {
        skills.recommendTitle = "大家都在玩";
        // The banner entry goes into the recommend list, so on screen it sits right under the
        // recommend title.
        skills.ad(skills.recommend, "儿童故事", "SKILL_LIST", "id", "k1");
        skills.column("k0", "敬请期待").skill("新技能", "只有一句");
        SkillApi.Column column = skills.column("k1", "生活助手");
        column.skill("计算器", "三加五等于几");
        column.skill("天气", "明天天气怎么样", "北京下雨吗");

        Activity main = SkillTab.open();
        String screen = Flow.screen(main);
        assertTrue(screen, screen.contains("大家都在玩\n儿童故事\n生活助手\n更多\n天气\n明天天气怎么样\n北京下雨吗"));
        // a skill with fewer than two phrases takes no card; a column with no card is hidden
        assertFalse(screen, screen.contains("计算器"));
        assertFalse(screen, screen.contains("敬请期待"));
    }

    @Test
    public void doubleTapOfTheTabReloads() {
        skills.column("k1", "生活助手").skill("天气", "明天天气怎么样", "北京下雨吗");
        Activity main = SkillTab.open();
        // The columns are swapped after the screen opened, so the new column can only appear if
        // selecting the tab again fetches the skills anew.
        skills.columns.clear();
        skills.column("k2", "音乐电台").skill("听歌", "播放周杰伦的歌", "来点轻音乐");

        BottomNavigationView nav = main.findViewById(R.id.navigation);
        // Selecting the same item twice in a row makes the double tap.
        nav.setSelectedItemId(R.id.navigation_skill);
        nav.setSelectedItemId(R.id.navigation_skill);
        Flow.waitFor("the new column", () -> Flow.screen(main).contains("音乐电台\n更多\n听歌"));
    }

    @Test
    public void refusedInitShowsLoadErrorAndRetries() {
        // A nonzero code in the init reply is a refusal, which the fragment shows as the
        // load-error hint.
        SpeakerCloud.get().on("GET", "/skills/init", req -> SpeakerCloud.Resp.json("{\"code\":1,\"msg\":\"busy\"}"));
        Activity main = Flow.launch();
        View hint = ((View) main.findViewById(R.id.skill_recycler_view).getParent()).findViewById(R.id.hint_view);
        Flow.waitFor("the load error", () -> hint.isShown()
                && "加载失败，点击重试".equals(((TextView) hint.findViewById(R.id.tv_title)).getText().toString()));
        // Requests are counted before the tap, so the wait below passes only on a fresh init
        // request.
        int asked = count("/skills/init");
        hint.performClick();
        Flow.idle(600);
        Flow.waitFor("a second request", () -> count("/skills/init") > asked);
    }

    /**
     * Counts recorded cloud requests that end in path; for example, two init calls give 2.
     */
    private int count(String path) {
        int n = 0;
        for (String r : SpeakerCloud.get().requests()) {
            n += r.endsWith(path) ? 1 : 0;
        }
        return n;
    }
}
