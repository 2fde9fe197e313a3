package com.baidu.spil.ai.assistant;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.spil.ai.assistant.account.TokenRefresher;
import com.baidu.spil.ai.assistant.service.TaskManager;
import com.baidu.spil.ai.assistant.splash.LaunchUtils;
import com.baidu.spil.ai.assistant.splash.LauncherActivity;
import com.baidu.spil.ai.assistant.splash.MaskPicActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import standin.cloud.SpeakerCloud;

/**
 * Drives the app as its host and its user do: starts the stand-in cloud, launches the launcher,
 * follows the screens the app starts, clicks, and reads what screens show. Used by the tests and by
 * the start harness.
 */
public final class Flow {

    public static final String BDUSS = "bduss-test";

    private static final Map<Activity, ActivityController<?>> controllers = new LinkedHashMap<>();
    private static final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
    private static final Map<Class<?>, Integer> starts = new HashMap<>();

    private Flow() {
    }

    /**
     * A fresh stand-in cloud with a signed-in Passport account (uid "10001"). Each test is a new run
     * of the app: the task queue and token refresh timers of an earlier test in this JVM stop.
     */
    public static SpeakerCloud cloud() throws Exception {
        TaskManager tasks = ReflectionHelpers.getStaticField(TaskManager.class, "instance");
        if (tasks != null) {
            ReflectionHelpers.<Timer>getField(tasks, "timer").cancel();
            ReflectionHelpers.setStaticField(TaskManager.class, "instance", null);
        }
        TokenRefresher.getInstance().stop();
        System.setProperty(SapiAccountManager.ACCOUNT_PROPERTY, "10001:" + BDUSS + ":测试用户");
        return SpeakerCloud.start();
    }

    /** Closes every screen this flow built and stops the cloud. */
    public static void end() {
        closeScreens();
        for (ServiceController<?> c : services.values()) {
            c.destroy();
        }
        services.clear();
        starts.clear();
        SpeakerCloud.stop();
        System.clearProperty(SapiAccountManager.ACCOUNT_PROPERTY);
    }

    /**
     * Does for the service type what the system does with the app's starts of it since the last
     * look: one instance, created on its first start, and onStartCommand for each start. Returns
     * the running service, or null when the app never started it.
     */
    public static <T extends Service> T service(Class<T> type) {
        List<Intent> all = shadowOf(app()).getAllStartedServices();
        int seen = starts.getOrDefault(type, 0);
        for (int i = seen; i < all.size(); i++) {
            Intent intent = all.get(i);
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                ServiceController<?> c = services.get(type);
                if (c == null) {
                    services.put(type, c = Robolectric.buildService(type, intent).create());
                }
                c.withIntent(intent).startCommand(0, i + 1);
            }
        }
        starts.put(type, all.size());
        idle(0);
        ServiceController<?> c = services.get(type);
        return c == null ? null : type.cast(c.get());
    }

    /** The system's part for the app's binds of the service: its one instance, the one its starts reach, answers. */
    public static void serve(Class<? extends Service> type) {
        Intent intent = new Intent(app(), type);
        ServiceController<?> c = services.computeIfAbsent(type, t -> Robolectric.buildService(type, intent).create());
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app(), type),
                c.get().onBind(intent));
    }

    /** Runs every service the app started since the last look (see service). */
    public static void services() throws ClassNotFoundException {
        for (Intent intent : new ArrayList<>(shadowOf(app()).getAllStartedServices())) {
            if (intent.getComponent() != null) {
                service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
            }
        }
    }

    /** Closes every screen this flow built, as when the user leaves the app. */
    public static void closeScreens() {
        for (Activity a : new ArrayList<>(controllers.keySet())) {
            try {
                destroy(a);
            } catch (RuntimeException ignored) {
                // the activity finished itself already
            }
        }
        controllers.clear();
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // drop what was started but not shown
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The user grants what the launcher asks for: runtime permissions and notification access. */
    public static void grantAll() {
        shadowOf(app()).grantPermissions(LauncherActivity.RUN_PERMISSIONS);
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                app().getPackageName() + "/.Listener");
        LaunchUtils.setPermissionShown(true);
    }

    /** Runs the main looper until nothing is due, then once more after time moves by ms. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        if (ms > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        }
    }

    /** Runs the main looper while background work (HTTP calls) finishes, until cond holds. */
    public static void waitFor(String what, BooleanSupplier cond) {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Launches the manifest's launcher activity and returns the first screen it leads to; the
     * first-use guide laid over the main screen is tapped away.
     */
    public static Activity launch() {
        start(new Intent(app(), LauncherActivity.class));
        idle(3000);
        Activity first = next();
        idle(0);
        Intent guide = shadowOf(app()).peekNextStartedActivity();
        if (guide != null && guide.getComponent().getClassName().equals(MaskPicActivity.class.getName())) {
            next().getWindow().getDecorView().findViewById(R.id.mask_root).performClick();
        }
        return first;
    }

    /** Builds, shows and returns the activity of intent. */
    public static <T extends Activity> T start(Intent intent) {
        if (intent.getComponent() == null) {
            intent.setComponent(intent.resolveActivity(app().getPackageManager()));
        }
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
            controllers.put(c.get(), c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screens this flow built and has not destroyed. */
    public static List<Activity> screens() {
        return new ArrayList<>(controllers.keySet());
    }

    /** Where the screen is in its lifecycle. */
    public static Stage stage(Activity a) {
        return ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(a);
    }

    /** The system pauses the screen (another covers it, or the user leaves), and stops it unless stop is false. */
    public static void pause(Activity a, boolean stop) {
        if (stage(a) == Stage.RESUMED) {
            controllers.get(a).pause();
        }
        if (stop && (stage(a) == Stage.PAUSED || stage(a) == Stage.STARTED)) {
            controllers.get(a).stop();
        }
        idle(0);
    }

    /** The screen comes to the front again: restarted if it was stopped, then resumed. */
    public static void resume(Activity a) {
        if (stage(a) == Stage.STOPPED) {
            controllers.get(a).restart();
        }
        if (stage(a) != Stage.RESUMED) {
            controllers.get(a).resume();
        }
        idle(0);
    }

    /** The system destroys a screen that finished (pausing and stopping it first). */
    public static void destroy(Activity a) {
        if (stage(a) != Stage.DESTROYED) {
            pause(a, true);
            controllers.get(a).destroy();
        }
        controllers.remove(a);
        idle(0);
    }

    /** A started screen of a single-top or single-task kind gets the intent instead of a new copy. */
    public static void newIntent(Activity a, Intent intent) {
        controllers.get(a).newIntent(intent);
        idle(0);
    }

    /** Waits for the app to start an activity, then shows it. */
    public static Activity next() {
        final Intent[] started = new Intent[1];
        waitFor("a screen to start", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return start(started[0]);
    }

    /** Waits for the given screen to be started by the app and shows it. */
    public static <T extends Activity> T next(Class<T> type) {
        Activity a = next();
        if (!type.isInstance(a)) {
            fail("expected " + type.getSimpleName() + " but " + a.getClass().getSimpleName() + " started");
        }
        return type.cast(a);
    }

    /** The child screen has finished itself: as on Android, its result goes back to the parent
     * screen, which resumes. */
    public static void closed(Activity child, Activity parent) {
        idle(0);
        assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
        result(child, parent);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(parent);
        idle(0);
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertNotNull("view " + activity.getResources().getResourceEntryName(id), v);
        v.performClick();
        idle(0);
    }

    /** Hands the result a finished screen set to the screen that started it, as the system does. */
    public static void result(Activity finished, Activity caller) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle(0);
    }

    /** The texts the screen shows, top to bottom. */
    public static String screen(Activity activity) {
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        return String.join("\n", texts).trim();
    }

    /** The texts of every row of a list, top to bottom (all rows laid out), rows joined by "|". */
    public static String rows(RecyclerView list) {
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

    /** The row of a list that shows text. */
    public static View row(RecyclerView list, String text) {
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(list.getChildAt(i), texts);
            if (texts.contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText() != null && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
