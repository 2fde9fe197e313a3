package com.baidu.spil.ai.assistant.skilltab;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.util.ExecuteSkipUtil;
import com.baidu.spil.ai.assistant.view.BottomNavigationView;
import com.google.gson.JsonArray;

import standin.cloud.AccountApi;
import standin.cloud.SkillApi;
import standin.cloud.SpeakerCloud;

/** The skills tests' start: a signed-in account with a speaker, and the skills tab of MainActivity. */
public final class SkillTab {

    private SkillTab() {
    }

    /**
     * A fresh cloud with an empty skill catalogue. SkillRequest and ExecuteSkipUtil live as long
     * as the process (they keep the cloud address and the first context); a test is a new process.
     */
    public static SkillApi.State cloud() throws Exception {
        for (Class<?> c : new Class<?>[] {SkillRequest.class, ExecuteSkipUtil.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        SpeakerCloud cloud = Flow.cloud();
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        Flow.grantAll();
        SkillApi.State skills = cloud.state(SkillApi.State.class);
        skills.columns.clear();
        skills.banners = new JsonArray();
        skills.recommend = new JsonArray();
        return skills;
    }

    /** From the program's start (Flow.launch closes the first-use mask): taps the skills tab. */
    public static Activity open() {
        Activity main = Flow.launch();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_skill);
        final RecyclerView list = main.findViewById(R.id.skill_recycler_view);
        Flow.waitFor("the skills home", () -> list.getAdapter().getItemCount() > 0);
        return main;
    }
}
