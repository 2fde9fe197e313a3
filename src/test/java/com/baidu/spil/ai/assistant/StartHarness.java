package com.baidu.spil.ai.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v7.widget.RecyclerView;

import androidx.test.runner.lifecycle.Stage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.baidu.duer.smartmate.duerlink.SpeakerDevice;
import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkLanDiscoveryManager;
import com.lorvara.faw.TcpService;
import com.lorvara.ford.WebSocketService;

import com.baidu.sapi2.SapiAccountManager;
import com.google.gson.JsonObject;
import com.baidu.spil.ai.assistant.splash.LaunchUtils;
import com.baidu.spil.ai.assistant.splash.LauncherActivity;
import com.baidu.spil.ai.assistant.splash.MaskPicActivity;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import standin.cloud.AccountApi;
import standin.cloud.ContactApi;
import standin.cloud.InfoFlowApi;
import standin.cloud.MessageApi;
import standin.cloud.NetDiskApi;
import standin.cloud.SpeakerCloud;
import standin.device.BleSpeaker;
import standin.device.DlpSpeaker;
import standin.device.VoipPeer;

/**
 * The program's start (README command 2): does the host's part and no more. It starts the
 * stand-in cloud (with one speaker bound to the signed-in account unless -Dspeaker=none), puts the
 * phone on its home Wi-Fi (location and Bluetooth on, a microphone that hears a tone), launches the
 * launcher activity with its Application under Robolectric and follows the activities the app
 * starts as the system does: launch modes and intent flags, a covered screen paused and stopped
 * (only paused under a floating or translucent one), resumed when the screen above finishes (its
 * result handed down), a finished screen destroyed. Every service the app starts runs; a bind of the
 * SDK's services (WebSocketService, TcpService) reaches their one instance. With -Dlan=true the
 * bound speaker is also on the LAN (loopback): it answers discovery and the SDK's device protocol (DLP). After each
 * step it prints the screen on top, the toasts shown since the last step and the dialog or popup
 * on top with its buttons. -Dsteps="a,b,..." acts as a user would: tab:N, double:N (bottom bar
 * item N, twice at once), click:ID (not when disabled or not clickable), long:ID (held until after the next wait or
 * sleep), long:ID:N (row N of a list), tap:ID (a touch on a view that reacts to touches),
 * item:ID:N[:CHILD] (row N of a list, its view CHILD or its CHILDth clickable view; in another view
 * group, its Nth clickable view), check:ID:N (the check box of row N of a list), type:ID=TEXT,
 * sms:ID=PHONE (types the code the cloud last texted to PHONE), wheel:ID=A:B (the last wheels of a
 * picker), pull:ID:down|up (a swipy list refreshes or loads its next page), back (the back key, to
 * the dialog or popup on top, else the screen), home (the user leaves the app; the next step on a
 * screen brings it back), wait:MS (time passes for the app's clock and its threads), sleep:MS (real
 * time passes, for the app's own timers and threads), open:CLASS (a screen with no route in this
 * version, started directly; ".x.Y" stands for com.baidu.spil.ai.assistant.x.Y). Ids are found in
 * the dialog or popup on top first, then on the screen (in the page of the tab shown). As the far
 * end of a call: peer:answer, peer:hangup, peer:ring=NAME; as the push service and the phone:
 * push:N (a push message of type N arrives), notice:N (the user taps a push notification of type N),
 * net:off and net:on; as the speaker and its cloud: heard:QUESTION (answered into the info flow),
 * leave:TEXT (a voice message for the phone), setup (the bound speaker in Bluetooth setup mode
 * nearby), unbind (another phone unbinds it at the cloud). With -Dspeaker=none a speaker in
 * Bluetooth setup mode is nearby (standin.device.BleSpeaker; home Wi-Fi 家里的WiFi, password
 * 12345678). -Dupdate=NAME: the update server offers version NAME (its screen opens at sign-in).
 * -Dfresh=true: the first start after install (the consent screen shows). -Daccount=none: Passport
 * signs nobody in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHarness {

    private static final String HOME_WIFI = "家里的WiFi";

    /** The app's screens, the one on top first. */
    private final Deque<Activity> stack = new ArrayDeque<>();
    /** The user left the app (home) and has not come back. */
    private boolean away;
    /** A view the user's finger holds down (long:), released after the next wait or sleep. */
    private View held;
    private int toasts;

    @After
    public void tearDown() {
        Flow.end();
    }

    @Test
    public void start() throws Exception {
        SpeakerCloud cloud = Flow.cloud();
        if (!"none".equals(System.getProperty("speaker"))) {
            AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
            BleSpeaker.phoneAtHome(HOME_WIFI);
            if (Boolean.getBoolean("lan")) {
                // it is on the LAN too: it answers discovery (on loopback) and the SDK's device protocol
                System.setProperty(DuerlinkLanDiscoveryManager.GROUP_PROPERTY, "127.0.0.1");
                new SpeakerDevice("dev-1", "10001:" + Flow.BDUSS).port = DlpSpeaker.start("dev-1", "client-1", "10001").port();
            }
        } else {
            BleSpeaker.nearby("dev-ble-1", HOME_WIFI, "12345678");
        }
        if ("none".equals(System.getProperty("account"))) {
            System.clearProperty(SapiAccountManager.ACCOUNT_PROPERTY);
        }
        NetDiskApi.seed(cloud, Flow.BDUSS, "/儿歌/小星星.mp3", "/儿歌/两只老虎.mp3", "/故事/龟兔赛跑.mp3");
        if (System.getProperty("update") != null) {
            MessageApi.Offer offer = new MessageApi.Offer();
            offer.versionCode = Integer.MAX_VALUE;
            offer.versionName = System.getProperty("update");
            offer.changelog = "新版本";
            offer.apk = new byte[1024];
            MessageApi.offer(cloud, offer);
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int at;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                sleep(size / 32); // the phone's microphone hears a tone, 16 kHz 16-bit, in real time
                for (int n = 0; n + 1 < size; n += 2, at++) {
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * at / 16000));
                    buffer[offset + n] = (byte) v;
                    buffer[offset + n + 1] = (byte) (v >> 8);
                }
                return size & ~1;
            }
        });
        Flow.serve(WebSocketService.class); // the SDK's bound services, as the system serves them
        Flow.serve(TcpService.class);
        Flow.grantAll();
        if (Boolean.getBoolean("fresh")) {
            LaunchUtils.setPermissionShown(false);
        }
        stack.push(Flow.start(new Intent(Flow.app(), LauncherActivity.class)));
        Flow.idle(3000);
        settle();
        if (top() instanceof MaskPicActivity) {
            find("mask_root").performClick(); // the first-use guide is tapped away
            settle();
        }
        print("start");
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(",")) {
            if (!step.trim().isEmpty()) {
                act(step.trim());
                settle();
                print(step.trim());
            }
        }
        System.out.println("== cloud requests:\n" + String.join("\n", cloud.requests()));
    }

    private Activity top() {
        return stack.peek();
    }

    private void act(String step) throws Exception {
        String[] p = step.split(":", 2);
        boolean waits = p[0].equals("wait") || p[0].equals("sleep");
        if (held != null && !waits) {
            release();
        }
        boolean onScreen = !p[0].matches("wait|sleep|push|notice|net|peer|heard|leave|setup|unbind");
        if (onScreen && Flow.stage(top()) == Stage.DESTROYED) {
            throw new IllegalStateException("the app has no screen for " + step);
        }
        if (away && onScreen) {
            away = false; // the user opens the app again from the recent apps
            System.out.println("(back in the app)");
            Flow.resume(top());
        }
        switch (p[0]) {
            case "tab":
            case "double":
                BottomNavigationView nav = (BottomNavigationView) find("navigation");
                int item = nav.getMenu().getItem(Integer.parseInt(p[1])).getItemId();
                nav.setSelectedItemId(item);
                if (p[0].equals("double")) {
                    nav.setSelectedItemId(item); // the second tap right after the first
                }
                Flow.idle(0);
                break;
            case "click":
                View view = find(p[1]);
                if (!view.isEnabled() || !view.isClickable()) {
                    System.out.println("(" + p[1] + (view.isEnabled() ? " is not clickable)" : " is disabled)"));
                } else {
                    view.performClick();
                }
                break;
            case "long":
                String[] l = p[1].split(":");
                View pressed = find(l[0]);
                if (l.length > 1) {
                    row(pressed, Integer.parseInt(l[1])).performLongClick();
                } else {
                    // the finger goes down and stays: the view's own long-press timer fires
                    touch(pressed, MotionEvent.ACTION_DOWN);
                    Flow.idle(800);
                    held = pressed;
                }
                break;
            case "tap":
                View touched = find(p[1]);
                touch(touched, MotionEvent.ACTION_DOWN);
                touch(touched, MotionEvent.ACTION_UP);
                break;
            case "check":
                String[] r = p[1].split(":");
                row(find(r[0]), Integer.parseInt(r[1])).findViewById(id("checkbox")).performClick();
                break;
            case "item":
                String[] q = p[1].split(":");
                View list = find(q[0]);
                int n = Integer.parseInt(q[1]);
                if (list instanceof AdapterView && q.length == 2) {
                    AdapterView<?> av = (AdapterView<?>) list;
                    View row = row(av, n);
                    if (row != null && row.hasOnClickListeners()) {
                        row.performClick(); // a row with its own listener takes the click
                    } else {
                        av.performItemClick(row, n, av.getItemIdAtPosition(n));
                    }
                } else if (list instanceof RecyclerView || list instanceof AdapterView) {
                    View row = row(list, n);
                    if (q.length > 2 && q[2].matches("\\d+")) {
                        List<View> clickable = new ArrayList<>();
                        clickables(row, clickable); // its Nth clickable view
                        clickable.get(Integer.parseInt(q[2])).performClick();
                    } else if (q.length > 2 && row.findViewById(id(q[2])) == null) {
                        List<String> texts = new ArrayList<>();
                        describe(row, texts);
                        throw new IllegalArgumentException("row " + n + " " + texts + " has no view " + q[2]);
                    } else {
                        (q.length > 2 ? row.findViewById(id(q[2])) : row).performClick();
                    }
                } else {
                    List<View> clickable = new ArrayList<>();
                    clickables(list, clickable);
                    clickable.get(n).performClick();
                }
                break;
            case "type":
                String[] kv = p[1].split("=", 2);
                ((EditText) find(kv[0])).setText(kv[1]);
                break;
            case "sms":
                String[] to = p[1].split("=", 2);
                ((EditText) find(to[0])).setText(ContactApi.codeFor(SpeakerCloud.get(), to[1]));
                break;
            case "wheel":
                String[] w = p[1].split("=", 2);
                List<NumberPicker> wheels = new ArrayList<>();
                wheels(find(w[0]), wheels);
                String[] values = w[1].split(":");
                for (int i = 0; i < values.length; i++) { // the last wheels: 07:30 is hour and minute
                    turn(wheels.get(wheels.size() - values.length + i), values[i]);
                }
                break;
            case "pull":
                String[] d = p[1].split(":");
                SwipyRefreshLayout swipy = (SwipyRefreshLayout) find(d[0]);
                SwipyRefreshLayoutDirection direction = "up".equals(d[1])
                        ? SwipyRefreshLayoutDirection.BOTTOM : SwipyRefreshLayoutDirection.TOP;
                if (!ReflectionHelpers.<Boolean>getField(swipy, "mBothDirection") && swipy.getDirection() != direction) {
                    System.out.println("(" + d[0] + " does not pull that way)");
                    break;
                }
                swipy.setRefreshing(true);
                ReflectionHelpers.<SwipyRefreshLayout.OnRefreshListener>getField(swipy, "mListener")
                        .onRefresh(direction);
                break;
            case "peer":
                if (p[1].startsWith("ring=")) {
                    VoipPeer.ring(p[1].substring(5));
                } else if (p[1].equals("answer")) {
                    VoipPeer.answer();
                } else {
                    VoipPeer.hangUp();
                }
                break;
            case "back":
                back();
                break;
            case "heard":
                // the speaker answers; the cloud keeps both in the info flow and tells the phone (push 1)
                JsonObject said = new JsonObject();
                said.addProperty("recog_result", p[1]);
                said.addProperty("namespace", "ai.dueros.device_interface.voice_output");
                said.addProperty("tts_text", "你说的是：" + p[1]);
                InfoFlowApi.heard(SpeakerCloud.get(), Flow.BDUSS, "dev-1", System.currentTimeMillis(), said.toString());
                push("1", "[]");
                break;
            case "leave":
                MessageApi.speakerLeaves(SpeakerCloud.get(), Flow.BDUSS, "dev-1", p[1]);
                push("3", "{}");
                break;
            case "setup":
                BleSpeaker.nearby("dev-1", HOME_WIFI, "12345678");
                break;
            case "unbind":
                AccountApi.unbind(SpeakerCloud.get(), Flow.BDUSS, "dev-1");
                break;
            case "home":
                away = true;
                Flow.pause(top(), true);
                break;
            case "wait":
                // time passes for the app's clock and for its background threads alike
                for (long t = Long.parseLong(p[1]); t > 0; t -= 50) {
                    Flow.idle(50);
                    sleep(50);
                }
                break;
            case "open":
                // a screen with no route in this version, started directly
                String name = p[1].startsWith(".") ? "com.baidu.spil.ai.assistant" + p[1] : p[1];
                top().startActivity(new Intent().setClassName(top(), name));
                break;
            case "push":
                push(p[1], "1".equals(p[1]) ? "[]" : "{}");
                break;
            case "notice":
                Flow.app().sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK)
                        .setPackage(Flow.app().getPackageName())
                        .putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, "{type:" + p[1] + "}"));
                break;
            case "net":
                shadowOf((ConnectivityManager) Flow.app().getSystemService(Context.CONNECTIVITY_SERVICE))
                        .setActiveNetworkInfo("off".equals(p[1]) ? null : ShadowNetworkInfo.newInstance(
                                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
                Flow.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            case "sleep":
                long until = System.currentTimeMillis() + Long.parseLong(p[1]);
                Flow.waitFor("time to pass", () -> System.currentTimeMillis() >= until);
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        if (held != null && waits) {
            release();
        }
    }

    /** Follows what the step set going: services the app started, screens it started and finished. */
    private void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Flow.idle(100);
            Flow.services();
            Intent next = shadowOf(Flow.app()).getNextStartedActivity();
            if (next != null) {
                show(next);
                i = 0;
            }
            closeFinished();
            sleep(25);
        }
    }

    /** The system's part of a start: launch modes and flags, then the new screen covers the top one. */
    private void show(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            intent.setComponent(intent.resolveActivity(Flow.app().getPackageManager()));
        }
        stack.removeIf(a -> Flow.stage(a) == Stage.DESTROYED); // the app had closed its last screen
        if (intent.getComponent() == null) {
            // a screen of the system (settings and the like): the user looks and comes back
            System.out.println("(system screen " + intent.getAction() + ": the user comes back)");
            Flow.pause(top(), true);
            Flow.resume(top());
            return;
        }
        ActivityInfo info = Flow.app().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                Flow.destroy(stack.pop());
            }
        }
        Activity existing = null;
        for (Activity a : stack) {
            if (a.getClass().getName().equals(info.name) && !a.isFinishing()) {
                existing = a;
                break;
            }
        }
        boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean singleTask = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        if (existing != null && (singleTask || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || (singleTop && existing == top()))) {
            while (top() != existing) {
                Activity gone = stack.pop();
                System.out.println("(" + gone.getClass().getSimpleName() + " closed)");
                Flow.destroy(gone);
            }
            if (singleTop || singleTask) {
                Flow.pause(existing, false);
                Flow.newIntent(existing, intent);
                Flow.resume(existing);
                return;
            }
            Flow.destroy(stack.pop());
        }
        Activity below = top();
        if (below != null) {
            Flow.pause(below, false);
        }
        Activity shown = Flow.start(intent);
        stack.push(shown);
        away = false;
        if (below != null) {
            // a screen that lets the one below show through leaves it paused
            TypedArray a = shown.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
            Flow.pause(below, !shown.getWindow().isFloating() && !a.getBoolean(0, false));
            a.recycle();
        }
    }

    /** Finished screens are destroyed; a finished top screen hands its result to the one under it, which resumes. */
    private void closeFinished() {
        for (Activity a : Flow.screens()) {
            if (a.isFinishing() && !stack.contains(a)) {
                Flow.destroy(a);
            }
        }
        for (Activity a : new ArrayList<>(stack)) {
            if (!a.isFinishing() || Flow.stage(a) == Stage.DESTROYED) {
                continue;
            }
            if (a == top() && stack.size() > 1) {
                System.out.println("(" + a.getClass().getSimpleName() + " finished)");
                stack.pop();
                Activity caller = top();
                Flow.pause(a, false);
                if (shadowOf(a).getResultCode() != Activity.RESULT_CANCELED) {
                    Flow.result(a, caller);
                }
                if (!away) {
                    Flow.resume(caller);
                }
                Flow.destroy(a);
            } else if (a != top()) {
                stack.remove(a);
                Flow.destroy(a);
            } else {
                Flow.destroy(a); // the last screen: the app is closed
            }
        }
    }

    /** The back key as the system delivers it: to the dialog or focusable popup on top, else to the screen. */
    private void back() {
        PopupWindow popup = popup();
        if (dialog() == null && popup != null && popup.isFocusable()) {
            popup.dismiss(); // a popup that takes the keys closes on back
            return;
        }
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (dialog() != null) {
                dialog().dispatchKeyEvent(key);
            } else {
                top().dispatchKeyEvent(key);
            }
            Flow.idle(0);
        }
    }

    private static void push(String type, String content) {
        Flow.app().sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(Flow.app().getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, "{custom_content:{type:" + type + ",content:" + content + "}}"));
    }

    private void release() {
        touch(held, MotionEvent.ACTION_UP);
        held = null;
        Flow.idle(0);
    }

    private static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Row n of a list, laid out so that it exists. */
    private static View row(View list, int n) {
        if (list instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) list;
            rv.scrollToPosition(n);
            rv.measure(0, 0);
            rv.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(n);
            if (holder == null) {
                throw new IllegalArgumentException("the list has no row " + n);
            }
            return holder.itemView;
        }
        AdapterView<?> av = (AdapterView<?>) list;
        View row = av.getChildAt(n - av.getFirstVisiblePosition());
        if (row == null && n >= av.getCount()) {
            throw new IllegalArgumentException("the list has no row " + n);
        }
        return row;
    }

    private static void clickables(View v, List<View> out) {
        if (v.isClickable()) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                clickables(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void wheels(View v, List<NumberPicker> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                wheels(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Turns the wheel to the item that reads value (or is that number), as a finger does: its listener hears it. */
    private static void turn(NumberPicker wheel, String value) {
        for (int v = wheel.getMinValue(); v <= wheel.getMaxValue(); v++) {
            String[] shown = wheel.getDisplayedValues();
            String text = shown != null ? shown[v - wheel.getMinValue()] : String.valueOf(v);
            if (text.equals(value) || text.replaceAll("\\D", "").matches("\\d+") && value.matches("\\d+")
                    && Integer.parseInt(text.replaceAll("\\D", "")) == Integer.parseInt(value)) {
                ReflectionHelpers.callInstanceMethod(NumberPicker.class, wheel, "setValueInternal",
                        ClassParameter.from(int.class, v), ClassParameter.from(boolean.class, true));
                return;
            }
        }
        throw new IllegalArgumentException("no " + value + " on the wheel");
    }

    /**
     * The view named id where the user sees it: in the dialog or popup on top, else on the screen
     * (of a pager, the page shown).
     */
    private View find(String name) {
        int id = id(name);
        Dialog dialog = dialog();
        PopupWindow popup = popup();
        View v = dialog == null ? null : shown(dialog.getWindow().getDecorView(), id);
        if (v == null && popup != null) {
            v = shown(popup.getContentView(), id);
        }
        if (v == null) {
            v = shown(top().getWindow().getDecorView(), id);
        }
        if (v == null) {
            throw new IllegalArgumentException("no view " + name + " on " + top().getClass().getSimpleName());
        }
        return v;
    }

    private static View shown(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                View found = g instanceof ViewPager && page(c) != ((ViewPager) g).getCurrentItem() ? null : shown(c, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog showing over the top screen, or null. */
    private Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && ours(d.getContext())) {
                return d;
            }
        }
        return null;
    }

    /** The popup showing over the top screen, or null. */
    private PopupWindow popup() {
        PopupWindow p = shadowOf(Flow.app()).getLatestPopupWindow();
        return p != null && p.isShowing() && ours(p.getContentView().getContext()) ? p : null;
    }

    private boolean ours(Context c) {
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return !(c instanceof Activity) || c == top();
    }

    private int id(String name) {
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        return id != 0 ? id : top().getResources().getIdentifier(name, "id", "android");
    }

    private void print(String step) {
        System.out.println("== " + step + " -> " + top().getClass().getName() + (Flow.stage(top()) == Stage.DESTROYED
                ? " (closed: the app has no screen)" : away ? " (the app is in the background)" : ""));
        List<String> screen = new ArrayList<>();
        texts(top().getWindow().getDecorView(), screen);
        System.out.println(String.join("\n", screen).trim());
        List<Toast> shown = shadowOf(Flow.app()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            Toast t = shown.get(toasts);
            String text = ReflectionHelpers.getField(Shadow.extract(t), "text");
            List<String> texts = new ArrayList<>();
            if (t.getView() != null) {
                describe(t.getView(), texts);
            }
            System.out.println("-- toast: " + (text != null ? text : String.join(" ", texts)));
        }
        Dialog dialog = dialog();
        PopupWindow popup = popup();
        if (dialog != null || popup != null) {
            List<String> texts = new ArrayList<>();
            describe(dialog != null ? dialog.getWindow().getDecorView() : popup.getContentView(), texts);
            System.out.println("-- " + (dialog != null ? "dialog" : "popup") + ":\n" + String.join("\n", texts));
        }
    }

    /** The texts the user sees, top to bottom: of a pager, its page shown only. */
    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = ((ViewGroup) v).getChildAt(i);
                if (!(v instanceof ViewPager) || page(c) == ((ViewPager) v).getCurrentItem()) {
                    texts(c, out);
                }
            }
        }
    }

    private static int page(View pagerChild) {
        return ReflectionHelpers.<Integer>getField(pagerChild.getLayoutParams(), "position");
    }

    /** The texts of a window, its buttons as [text](id), disabled ones marked. */
    private static void describe(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        if (v.isClickable() && v.getId() > 0 && !(v instanceof EditText)) {
            String id;
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                id = "#" + v.getId(); // an id made at run time
            }
            out.add("[" + text + "](" + id + ")" + (v.isEnabled() ? "" : " disabled"));
        } else if (!text.isEmpty()) {
            out.add(text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
