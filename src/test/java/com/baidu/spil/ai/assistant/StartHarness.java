package com.baidu.spil.ai.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.BottomNavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.baidu.android.pushservice.PushMessageReceiver;

import com.baidu.speech.spil.sdk.comm.phone.PhoneService;

import standin.cloud.AccountApi;
import standin.cloud.ContactApi;
import standin.cloud.MessageApi;
import standin.cloud.NetDiskApi;
import standin.cloud.SpeakerCloud;
import standin.device.BleSpeaker;
import standin.device.VoipPeer;

/**
 * The program's start (README command 2): does the host's part and no more. It starts the
 * stand-in cloud (with one speaker bound to the signed-in account unless -Dspeaker=none), launches
 * the launcher activity with its Application under Robolectric, follows the activities the app
 * starts and prints what each screen shows. -Dsteps="a,b,..." then acts as a user would:
 * tab:N (bottom bar item N), click:ID (a view id name, on the screen or else in the dialog shown
 * last), tap:ID (a touch on a view that reacts to touches), item:ID:N[:CHILD] (item N of a list,
 * or its view CHILD; in another view group, its Nth clickable view), check:ID:N (the check box of
 * row N of a list), type:ID=TEXT, sms:ID=PHONE (types the code the cloud last texted to PHONE),
 * peer:answer, peer:hangup, peer:ring=NAME (the far end of a call), back, wait:MS (time passes for
 * the app's clock and its threads), sleep:MS (real time passes, for the app's own timers and
 * threads), open:CLASS (a screen with no route in this version, started directly; ".x.Y" stands
 * for com.baidu.spil.ai.assistant.x.Y); as the push service and the phone: push:N (a push message
 * of type N arrives), notice:N (the user taps a push notification of type N), net:off and net:on
 * (the network goes away or comes back). With -Dspeaker=none a speaker in Bluetooth setup mode is
 * nearby (standin.device.BleSpeaker; home Wi-Fi 家里的WiFi, password 12345678). After each step the
 * screen the app is on is printed; a screen that finished hands its result to the screen that
 * started it, which is shown again. The app's call service runs when the app starts it.
 * -Dupdate=NAME: the update server offers version NAME (its screen shows at sign-in).
 */
@RunWith(RobolectricTestRunner.class)
public class StartHarness {

    private Activity current;
    private final Deque<Activity> callers = new ArrayDeque<>();

    @After
    public void tearDown() {
        Flow.end();
    }

    @Test
    public void start() throws Exception {
        SpeakerCloud cloud = Flow.cloud();
        if (!"none".equals(System.getProperty("speaker"))) {
            AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        } else {
            BleSpeaker.nearby("dev-ble-1", "家里的WiFi", "12345678");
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
        Flow.grantAll();
        current = Flow.launch();
        Flow.service(PhoneService.class);
        print("start");
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(",")) {
            if (!step.trim().isEmpty()) {
                act(step.trim());
                print(step.trim());
            }
        }
        System.out.println("== cloud requests:\n" + String.join("\n", cloud.requests()));
    }

    private void act(String step) {
        String[] p = step.split(":", 2);
        switch (p[0]) {
            case "tab":
                BottomNavigationView nav = current.findViewById(id("navigation"));
                nav.setSelectedItemId(nav.getMenu().getItem(Integer.parseInt(p[1])).getItemId());
                Flow.idle(0);
                break;
            case "click":
                View view = current.findViewById(id(p[1]));
                if (view == null && ShadowDialog.getLatestDialog() != null) {
                    view = ShadowDialog.getLatestDialog().findViewById(id(p[1]));
                }
                view.performClick();
                break;
            case "tap":
                View touched = current.findViewById(id(p[1]));
                touched.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                touched.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
                break;
            case "check":
                String[] r = p[1].split(":");
                AdapterView<?> rows = current.findViewById(id(r[0]));
                rows.getChildAt(Integer.parseInt(r[1]) - rows.getFirstVisiblePosition())
                        .findViewById(id("checkbox")).performClick();
                break;
            case "item":
                String[] q = p[1].split(":");
                View list = current.findViewById(id(q[0]));
                int n = Integer.parseInt(q[1]);
                if (list instanceof RecyclerView) {
                    RecyclerView rv = (RecyclerView) list;
                    rv.measure(0, 0);
                    rv.layout(0, 0, 1080, 1920);
                    View item = rv.findViewHolderForAdapterPosition(n).itemView;
                    (q.length > 2 ? item.findViewById(id(q[2])) : item).performClick();
                } else if (list instanceof AdapterView) {
                    AdapterView<?> av = (AdapterView<?>) list;
                    View row = av.getChildAt(n - av.getFirstVisiblePosition());
                    if (row != null && row.hasOnClickListeners()) {
                        row.performClick(); // a row with its own listener takes the click
                    } else {
                        av.performItemClick(row, n, av.getItemIdAtPosition(n));
                    }
                } else {
                    List<View> clickable = new ArrayList<>();
                    clickables(list, clickable);
                    clickable.get(n).performClick();
                }
                break;
            case "type":
                String[] kv = p[1].split("=", 2);
                ((EditText) current.findViewById(id(kv[0]))).setText(kv[1]);
                break;
            case "sms":
                String[] to = p[1].split("=", 2);
                ((EditText) current.findViewById(id(to[0]))).setText(ContactApi.codeFor(SpeakerCloud.get(), to[1]));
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
                current.onBackPressed();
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
                current.startActivity(new Intent().setClassName(current, name));
                break;
            case "push":
                Flow.app().sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(Flow.app().getPackageName())
                        .putExtra(PushMessageReceiver.EXTRA_MESSAGE, "{custom_content:{type:" + p[1] + ",content:"
                                + ("1".equals(p[1]) ? "[]" : "{}") + "}}"));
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
        // follow a screen the step started, after the app's background work settles
        for (int i = 0; i < 20; i++) {
            Flow.idle(100);
            Flow.service(PhoneService.class);
            Intent next = shadowOf(Flow.app()).peekNextStartedActivity();
            if (next != null) {
                if (!current.isFinishing()) {
                    callers.push(current);
                }
                current = Flow.next();
                return;
            }
            sleep(25);
        }
        while (current.isFinishing() && !callers.isEmpty()) {
            System.out.println("(" + current.getClass().getSimpleName() + " finished)");
            Activity caller = callers.pop();
            if (shadowOf(current).getResultCode() != Activity.RESULT_CANCELED) {
                Flow.result(current, caller);
            }
            current = caller;
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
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

    private int id(String name) {
        return current.getResources().getIdentifier(name, "id", current.getPackageName());
    }

    private void print(String step) {
        System.out.println("== " + step + " -> " + current.getClass().getName());
        System.out.println(Flow.screen(current));
    }
}
