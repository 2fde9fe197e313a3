/*
 * Tests ExecuteSkipUtil.executeLink, which reads a JSON link and opens the screen it names. Home
 * banners open an album or a web page; FUNCTION links named RES_LIST, ALBUM, LIGHT, SKILL_LIST and
 * SKILL_DETAIL start their activities with the given parameters; an unknown link type or function
 * name, or a failing skill detail request, only shows a toast. function() builds the links,
 * launched() clears the activities the launch itself started, and started() then takes the one
 * each link opened, in order.
 */
package com.baidu.spil.ai.assistant.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.h5update.H5Update;
import com.baidu.spil.ai.assistant.infoflow.WebActivity;
import com.baidu.spil.ai.assistant.light.LightWebActivity;
import com.baidu.spil.ai.assistant.resource.AlbumActivity;
import com.baidu.spil.ai.assistant.resource.HomeFlow;
import com.baidu.spil.ai.assistant.resource.RankListActivity;
import com.baidu.spil.ai.assistant.resource.SubjectActivity;
import com.baidu.spil.ai.assistant.skilltab.SkillDetailsActivity;
import com.baidu.spil.ai.assistant.skilltab.SkillListActivity;
import com.baidu.spil.ai.assistant.skilltab.moudle.SkillItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class ExecuteSkipUtilTest {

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
    public void homeBannersOpenTheirLinks() throws Exception {
        // Takes the banner of the first home item; its first child holds the pages, which are
        // clicked by index.
        View banner = HomeFlow.item(HomeFlow.home(HomeFlow.open()), 0).findViewById(R.id.banner);
        ViewGroup pages = (ViewGroup) ((ViewGroup) banner).getChildAt(0);
        pages.getChildAt(0).performClick();
        // The first page links to album 101, passed on as the string "101".
        assertEquals("101", Flow.next(AlbumActivity.class).getIntent().getStringExtra(AlbumActivity.INTENT_ID));
        pages.getChildAt(1).performClick();
        WebActivity web = Flow.next(WebActivity.class);
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The page is loaded through the cloud's URL with the page host as its path, and "_t="
        // appended after "?&".
        assertTrue(url, url.startsWith(cloud.url() + "h5.speaker.example/activity/story?&_t="));
        // Fetching that URL from the cloud must return the story page, recognised by its title.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>story</title>"));
        }
    }

    @Test
    public void functionLinksStartTheirScreens() {
        ExecuteSkipUtil skip = ExecuteSkipUtil.getInstance(launched());
        // listStyle picks the screen: 1 opens RankListActivity and 3 opens SubjectActivity; the
        // cid string "2" arrives as the long 2.
        skip.executeLink(function("RES_LIST", "{\"listStyle\":1,\"cid\":\"2\"}"));
        assertEquals(2L, started(RankListActivity.class).getLongExtra(RankListActivity.INTENT_ID, -1));
        skip.executeLink(function("RES_LIST", "{\"listStyle\":3,\"cid\":\"3\"}"));
        assertEquals(3L, started(SubjectActivity.class).getLongExtra(SubjectActivity.INTENT_ID, -1));
        skip.executeLink(function("ALBUM", "{\"source\":\"105\"}"));
        assertEquals("105", started(AlbumActivity.class).getStringExtra(AlbumActivity.INTENT_ID));
        // LIGHT takes no parameters: the title is 玩转夜灯 and the URL is H5Update's "light" page.
        skip.executeLink(function("LIGHT", "{}"));
        Intent light = started(LightWebActivity.class);
        assertEquals("玩转夜灯", light.getStringExtra("title"));
        assertEquals(H5Update.getInstance(Flow.app()).getPageUrl("light"), light.getStringExtra("url"));
        skip.executeLink(function("SKILL_LIST", "{\"type\":\"music\"}"));
        Map<?, ?> params = (Map<?, ?>) started(SkillListActivity.class).getSerializableExtra(SkillListActivity.SKILL_Params);
        assertEquals("music", params.get("type"));
        // The handler echoes the requested id into desc, so getDesc() returning "7" proves the
        // link's id reached the request.
        cloud.on("GET", "/skills/getSkillDetail", req -> SpeakerCloud.Resp.json(
                "{\"code\":0,\"detail\":{\"title\":\"天气\",\"desc\":\"" + req.query.get("id") + "\"}}"));
        skip.executeLink(function("SKILL_DETAIL", "{\"id\":\"7\"}"));
        Intent[] detail = new Intent[1];
        // SKILL_DETAIL fetches the detail before starting its screen, so the test polls for the
        // started activity instead of reading it at once.
        Flow.waitFor("skill detail", () -> (detail[0] = shadowOf(Flow.app()).getNextStartedActivity()) != null);
        SkillItem item = (SkillItem) detail[0].getSerializableExtra(SkillDetailsActivity.EXTRA_SkillItemTAG);
        assertEquals(SkillDetailsActivity.class.getName(), detail[0].getComponent().getClassName());
        assertEquals("天气", item.getTitle());
        assertEquals("7", item.getDesc());
    }

    @Test
    public void unknownOrFailingLinksOnlyHint() {
        ExecuteSkipUtil skip = ExecuteSkipUtil.getInstance(launched());
        // "VIDEO" is not FUNCTION, so the link is refused by type; "GAME" below is refused by
        // function name.
        skip.executeLink("{\"type\":\"VIDEO\"}");
        assertEquals("不支持的link type", ShadowToast.getTextOfLatestToast());
        skip.executeLink(function("GAME", "{}"));
        assertEquals("不支持的function name", ShadowToast.getTextOfLatestToast());
        // A 500 answer to the detail request gives the "服务器异常" toast and no started activity.
        cloud.on("GET", "/skills/getSkillDetail", req -> SpeakerCloud.Resp.status(500, "down"));
        skip.executeLink(function("SKILL_DETAIL", "{\"id\":\"7\"}"));
        Flow.waitFor("the server error hint", () -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(Flow.app()).getNextStartedActivity());
    }

    private static Activity launched() {
        Activity main = Flow.launch();
        // Clearing here drops the activities the launch started, so started() reads only those the
        // links open.
        shadowOf(Flow.app()).clearNextStartedActivities();
        return main;
    }

    private static String function(String name, String params) {
        // params is inserted as raw JSON, so callers pass an object literal such as "{}".
        return "{\"type\":\"FUNCTION\",\"function\":{\"name\":\"" + name + "\",\"params\":" + params + "}}";
    }

    private static Intent started(Class<?> type) {
        Intent intent = shadowOf(Flow.app()).getNextStartedActivity();
        // Fails the test if the next started activity is of another class; there must be one, or
        // getComponent is called on null.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
