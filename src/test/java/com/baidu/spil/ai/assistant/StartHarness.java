package com.baidu.spil.ai.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.AccountApi;
import standin.cloud.SpeakerCloud;

/**
 * The program's start (README command 2): does the host's part and no more. It starts the
 * stand-in cloud (with one speaker bound to the signed-in account unless -Dspeaker=none), launches
 * the launcher activity with its Application under Robolectric, follows the activities the app
 * starts and prints what each screen shows. -Dsteps="a,b,..." then acts as a user would:
 * tab:N (bottom bar item N), click:ID (a view id name), item:ID:N (item N of a list),
 * type:ID=TEXT, back, wait:MS. After each step the screen the app is on is printed; when a screen
 * finishes, its result goes back to the screen under it, which the app is on again.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHarness {

    private Activity current;
    /** The screens under the current one, which the app returns to when it finishes. */
    private final Deque<Activity> under = new ArrayDeque<>();

    @After
    public void tearDown() {
        Flow.end();
    }

    @Test
    public void start() throws Exception {
        SpeakerCloud cloud = Flow.cloud();
        if (!"none".equals(System.getProperty("speaker"))) {
            AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        }
        Flow.grantAll();
        current = Flow.launch();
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
                current.findViewById(id(p[1])).performClick();
                break;
            case "item":
                String[] q = p[1].split(":");
                View list = current.findViewById(id(q[0]));
                int n = Integer.parseInt(q[1]);
                if (list instanceof RecyclerView) {
                    RecyclerView rv = (RecyclerView) list;
                    rv.measure(0, 0);
                    rv.layout(0, 0, 1080, 1920);
                    rv.findViewHolderForAdapterPosition(n).itemView.performClick();
                } else {
                    AdapterView<?> av = (AdapterView<?>) list;
                    av.performItemClick(av.getChildAt(n), n, av.getItemIdAtPosition(n));
                }
                break;
            case "type":
                String[] kv = p[1].split("=", 2);
                ((EditText) current.findViewById(id(kv[0]))).setText(kv[1]);
                break;
            case "back":
                current.onBackPressed();
                break;
            case "wait":
                Flow.idle(Long.parseLong(p[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        // follow a screen the step started, after the app's background work settles
        for (int i = 0; i < 20; i++) {
            Flow.idle(100);
            Intent next = shadowOf(Flow.app()).peekNextStartedActivity();
            if (next != null) {
                under.push(current);
                current = Flow.next();
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        if (current.isFinishing()) {
            System.out.println("(" + current.getClass().getSimpleName() + " finished)");
            if (!under.isEmpty()) {
                Flow.closed(current, under.peek());
                current = under.pop();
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
