package com.baidu.spil.ai.assistant.resource;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.MainActivity;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.player.CacheManager;
import com.baidu.spil.ai.assistant.player.PlayController;
import com.baidu.spil.ai.assistant.skilltab.SkillRequest;
import com.baidu.spil.ai.assistant.sync.DeviceSynchronizer;
import com.baidu.spil.ai.assistant.util.ExecuteSkipUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import standin.cloud.AccountApi;
import standin.cloud.ResourceApi;
import standin.cloud.SpeakerCloud;

/**
 * The home tab and the player as the tests reach them: signed in with a bound speaker, the app
 * launched (Flow.launch closes the first-use mask). Robolectric keeps the app's singletons from test to test in
 * one process; fresh() drops those on the player's path (they hold the previous test's cloud
 * address and screens), as a new process would.
 */
public final class HomeFlow {

    private HomeFlow() {
    }

    public static SpeakerCloud cloud() throws Exception {
        SpeakerCloud cloud = Flow.cloud();
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        Flow.grantAll();
        fresh();
        return cloud;
    }

    /** Launches the app and returns the main screen with the home columns loaded. */
    public static MainActivity open() {
        MainActivity main = (MainActivity) Flow.launch();
        Flow.waitFor("home columns", () -> Flow.screen(main).contains("热门推荐"));
        return main;
    }

    public static View home(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ResourceFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no home tab");
    }

    /** The view of row position of the list R.id.recycler_view in root, all rows laid out. */
    public static View item(View root, int position) {
        return layOut(root).findViewHolderForAdapterPosition(position).itemView;
    }

    public static View item(Activity activity, int position) {
        return item(activity.getWindow().getDecorView(), position);
    }

    /** The texts of the screen with every row of its list R.id.recycler_view laid out. */
    public static String shown(Activity activity) {
        layOut(activity.getWindow().getDecorView());
        return Flow.screen(activity);
    }

    private static RecyclerView layOut(View root) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920 * 4, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /** The speaker's player as the stand-in cloud keeps it. */
    public static ResourceApi.Player speaker(SpeakerCloud cloud) {
        return cloud.state(ResourceApi.State.class).player(cloud.state(AccountApi.State.class).account(Flow.BDUSS));
    }

    public static ResourceApi.Track track(SpeakerCloud cloud, String resToken) {
        return cloud.state(ResourceApi.State.class).tracks.get(resToken);
    }

    private static void fresh() throws Exception {
        if (field(PlayController.class, "instance").get(null) != null) {
            PlayController.getInstance().release();
        }
        field(CacheManager.class, "instance").set(null, null);
        field(ExecuteSkipUtil.class, "sInstance").set(null, null);
        field(SkillRequest.class, "instance").set(null, null);
        Constructor<?> sync = Class.forName(DeviceSynchronizer.class.getName() + "Impl").getDeclaredConstructor();
        sync.setAccessible(true);
        field(DeviceSynchronizer.class, "synchronizerImpl").set(DeviceSynchronizer.getInstance(), sync.newInstance());
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
