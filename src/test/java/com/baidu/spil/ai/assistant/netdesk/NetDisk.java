package com.baidu.spil.ai.assistant.netdesk;

import android.app.Activity;
import android.support.design.widget.BottomNavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.MainActivity;
import com.baidu.spil.ai.assistant.R;

import org.robolectric.shadows.ShadowDialog;

import standin.cloud.AccountApi;
import standin.cloud.SpeakerCloud;

/** What the net-disk tests do as the user: reach the tab, open and check rows, tap, answer dialogs. */
public final class NetDisk {

    private NetDisk() {
    }

    /**
     * Starts the app for an account with a bound speaker (Flow.launch closes the first-use mask), opens the
     * net-disk tab and waits for its list (or a dialog).
     */
    public static MainActivity openTab(SpeakerCloud cloud) {
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        Flow.grantAll();
        MainActivity main = (MainActivity) Flow.launch();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_netdesk);
        Flow.waitFor("the net-disk list", () -> list(main).getAdapter() != null
                && (list(main).getAdapter().getCount() > 0 || main.findViewById(R.id.no_list_part).isShown()
                || ShadowDialog.getLatestDialog() != null));
        return main;
    }

    public static ListView list(Activity activity) {
        return activity.findViewById(R.id.file_list);
    }

    /** Taps row n of the screen's file list (n counts header rows). */
    public static void open(Activity activity, int n) {
        Flow.idle(100);
        ListView list = list(activity);
        list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
        Flow.idle(0);
    }

    /** Ticks the check box of row n of the screen's file list. */
    public static void check(Activity activity, int n) {
        Flow.idle(100);
        ListView list = list(activity);
        list.getChildAt(n - list.getFirstVisiblePosition()).findViewById(R.id.checkbox).performClick();
        Flow.idle(0);
    }

    /** A touch on a view that reacts to touches rather than clicks. */
    public static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Flow.idle(0);
    }

    /** Clicks a view of the dialog or bottom sheet shown last. */
    public static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Flow.idle(0);
    }

    /** The text of a view of the dialog shown last. */
    public static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }
}
