/*
 * Covers the feedback form and the about page, with a speaker bound to the account. The form test
 * fills the description and contact, ticks two categories, submits and reads what MessageApi
 * stored. The refusal test checks two toasts and that no feedback request was sent. The about test
 * taps both links, checks the WebActivity intents and fetches one served page.
 */
package com.baidu.spil.ai.assistant.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.infoflow.WebActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.cloud.AccountApi;
import standin.cloud.MessageApi;
import standin.cloud.SpeakerCloud;

/** The feedback form and the about page. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private SpeakerCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Flow.cloud();
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
    }

    @After
    public void tearDown() {
        Flow.end();
    }

    @Test
    public void feedbackWithItsCategoriesReachesTheCloud() {
        Activity main = MeTabTest.meTab();
        Flow.click(main, R.id.set_feedback);
        FeedbackActivity form = Flow.next(FeedbackActivity.class);
        ((EditText) form.findViewById(R.id.set_feedback_bug_description)).setText(" 叫它总是不应 ");
        ((EditText) form.findViewById(R.id.set_feedback_connect)).setText("13800000000");
        // The stored type is a JSON array of the two category labels, with wake before net.
        Flow.click(form, R.id.set_feedback_bug_wake);
        Flow.click(form, R.id.set_feedback_bug_net);
        Flow.click(form, R.id.set_feedback_commit);
        Flow.waitFor("the feedback sent", form::isFinishing);
        assertEquals(form.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        JsonObject sent = cloud.state(MessageApi.State.class).feedback.get(0);
        // The description is stored trimmed of the spaces typed around it.
        assertEquals("叫它总是不应", sent.get("content").getAsString());
        assertEquals("13800000000", sent.get("contact").getAsString());
        assertEquals("[\"" + form.getString(R.string.set_feedback_bug_wake) + "\",\""
                + form.getString(R.string.set_feedback_bug_net) + "\"]", sent.get("type").toString());
    }

    @Test
    public void anEmptyDescriptionOrNoCategoryIsRefused() {
        Flow.grantAll();
        Flow.launch();
        FeedbackActivity form = Flow.start(new Intent(Flow.app(), FeedbackActivity.class));
        ((EditText) form.findViewById(R.id.set_feedback_bug_description)).setText("   ");
        // A blank description is refused even when a category is checked.
        Flow.click(form, R.id.set_feedback_bug_vad);
        Flow.click(form, R.id.set_feedback_commit);
        assertEquals(form.getString(R.string.description_is_empty), ShadowToast.getTextOfLatestToast());
        // a description, but the category is unchecked again
        ((EditText) form.findViewById(R.id.set_feedback_bug_description)).setText("音量太小");
        // A second click unchecks vad, leaving no category selected.
        Flow.click(form, R.id.set_feedback_bug_vad);
        Flow.click(form, R.id.set_feedback_commit);
        assertEquals(form.getString(R.string.select_the_category), ShadowToast.getTextOfLatestToast());
        // Waits 500 ms so that any delayed submit would have closed the form by now.
        Flow.idle(500);
        assertFalse(form.isFinishing());
        // Neither attempt sent a newFeedback request.
        assertFalse(String.join(",", cloud.requests()).contains("feedback/newFeedback"));
    }

    @Test
    public void aboutOpensTheServiceTermsAndThePrivacyPolicy() throws Exception {
        Flow.grantAll();
        Flow.launch();
        AboutActivity about = Flow.start(new Intent(Flow.app(), AboutActivity.class));
        assertTrue(Flow.screen(about), Flow.screen(about).startsWith("关于\n隐私政策\n服务协议"));
        // Clears earlier started intents so getNextStartedActivity returns only the ones these
        // clicks start.
        shadowOf(Flow.app()).clearNextStartedActivities();
        List<String> pages = new ArrayList<>();
        for (int id : new int[] {R.id.privacy, R.id.agreement}) {
            Flow.click(about, id);
            Intent page = shadowOf(Flow.app()).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
            pages.add(page.getStringExtra(WebActivity.INTENT_URL_KEY));
        }
        assertEquals(cloud.url() + "mel.speaker.example/spil/h5/page/serviceProtocol", pages.get(0));
        assertTrue(pages.get(1), pages.get(1).endsWith("/privacyPolicy"));
        // The URL is fetched from the cloud to check that it serves a page with that title.
        try (InputStream in = new URL(pages.get(1)).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>privacyPolicy</title>"));
        }
        // The title bar's back button finishes the activity.
        Flow.click(about, R.id.title_choose_back);
        assertTrue(about.isFinishing());
    }
}
