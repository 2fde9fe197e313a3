/*
 * Checks SkillDetailsActivity as opened from the skill tab: its intro texts, the two example
 * phrases and their rotation on skill_change, and the recommend strip's SKILL_DETAIL links.
 * SkillTab.cloud seeds the cloud's skill state in setUp, and each test adds columns or ads before
 * SkillTab.open launches the tab.
 */
package com.baidu.spil.ai.assistant.skilltab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.SkillApi;

/** A skill's detail page (SkillDetailsActivity): its texts and two example phrases that rotate. */
@RunWith(RobolectricTestRunner.class)
public class SkillDetailsActivityTest {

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
    public void detailRotatesItsPhrases() {
        skills.column("k1", "生活助手").skill("天气", "今天冷吗", "明天下雨吗", "后天刮风吗");
        Activity main = SkillTab.open();
        Flow.click(main, R.id.skill_item);
        SkillDetailsActivity detail = Flow.next(SkillDetailsActivity.class);
        assertTrue(Flow.screen(detail).contains("天气\n天气技能\n技能介绍\n对音箱说出示例语句即可使用天气"));
        // With three phrases A, B and C the pairs go A|B, then C|A, then B|C: each tap moves the
        // pair start on by two, wrapping around the three.
        assertEquals("今天冷吗|明天下雨吗", phrases(detail));
        Flow.click(detail, R.id.skill_change);
        assertEquals("后天刮风吗|今天冷吗", phrases(detail));
        Flow.click(detail, R.id.skill_change);
        assertEquals("明天下雨吗|后天刮风吗", phrases(detail));
    }

    @Test
    public void mustPlayLinkFetchesTheDetail() {
        // The first strip item links to k1-9, which column k1 does not hold; its click is expected
        // to show the cloud's code -1 as a toast and open nothing.
        skills.ad(skills.recommend, "已下线", "SKILL_DETAIL", "id", "k1-9");
        skills.ad(skills.recommend, "讲故事", "SKILL_DETAIL", "id", "k1-1");
        skills.column("k1", "儿童").skill("讲故事", "讲个故事", "再讲一个");
        Activity main = SkillTab.open();
        ViewGroup strip = main.findViewById(R.id.horizontal_view);

        strip.getChildAt(0).findViewById(R.id.must_play_item).performClick();
        Flow.waitFor("the refusal", () -> "requestSkillDetail code=-1".equals(ShadowToast.getTextOfLatestToast()));
        // The second item links to an existing skill, so its detail opens with that skill's two
        // phrases.
        strip.getChildAt(1).findViewById(R.id.must_play_item).performClick();
        SkillDetailsActivity detail = Flow.next(SkillDetailsActivity.class);
        assertEquals("讲个故事|再讲一个", phrases(detail));
    }

    private static String phrases(Activity detail) {
        // The two phrase views are joined with "|" so one assertion checks both and their order.
        return ((TextView) detail.findViewById(R.id.detail_content1)).getText() + "|"
                + ((TextView) detail.findViewById(R.id.detail_content2)).getText();
    }
}
