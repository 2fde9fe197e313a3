/*
 * Lists the user's alarms as fetched from a server and lets the user add, edit and delete them.
 * The mode field switches the screen between Normal, where a tap opens AlarmEditActivity, and
 * Delete, where a tap toggles a row's choice and OK/Cancel buttons appear; flush re-applies the
 * mode to the title, buttons and rows. reloadFromServer replaces the adapter's items with the
 * server's list and is triggered by a 10-second poll, by onResume, by retry taps and by results
 * from the edit screen. Deleting confirms in a dialog, sends the chosen items, then removes them
 * locally and saves the rest through AlarmHelper.
 */
package com.baidu.spil.ai.assistant.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.alarm.network.AlarmRequest;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LoadingHelper;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.view.HintViewAlarm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlarmClockActivity extends Activity implements View.OnClickListener {

    enum Mode {
        Normal,
        Delete
    }

    /**
     * Each assignment is followed by a flush call so the title, buttons and rows match the new
     * mode.
     */
    private Mode mode = Mode.Normal;
    private ListView listView;
    private AlarmAdapter adapter;
    private TextView titleView;
    private HintViewAlarm emptyView;

    private ImageView backButton;
    private TextView addButton;

    /**
     * Started in onCreate and shut down in onDestroy; its task only posts work to the main thread.
     */
    private ScheduledExecutorService scheduler; // 轮询query

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_alarm_clock);
        listView = (ListView) findViewById(R.id.listview);
        titleView = (TextView) findViewById(R.id.title_text_center);
        backButton = (ImageView) findViewById(R.id.title_choose_back);
        backButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_text_center)).setText("\u95f9\u949f");
        addButton = (TextView) findViewById(R.id.title_text_right);
        // Clearing the text leaves only the drawable background visible as the add button.
        addButton.setText("");
        addButton.setVisibility(View.VISIBLE);
        addButton.setBackground(getResources().getDrawable(R.drawable.alarm_btn_add));
        addButton.setOnClickListener(this);


        // The adapter starts empty and is filled only by reloadFromServer.
        adapter = new AlarmAdapter(this);
        listView.setAdapter(adapter);
        emptyView = (HintViewAlarm) findViewById(R.id.hint_view);
        // The list view shows emptyView whenever the adapter has no rows, and reloadFromServer
        // also uses it for the loading and error states.
        listView.setEmptyView(emptyView);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A long press always enters Delete mode with only that row chosen. For example,
                // long-pressing row 2 clears older choices, chooses row 2 and gives a count of 1,
                // so OK is enabled.
                mode = Mode.Delete;
                adapter.clearChoices();
                adapter.toggleChoice(i);
                int count = adapter.countChosen();
                // OK is enabled only while at least one row is chosen.
                findViewById(R.id.btn_ok).setEnabled(count > 0);
                flush();
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mode == Mode.Delete) {
                    // Unchecking the last chosen row disables OK but leaves the screen in Delete
                    // mode.
                    adapter.toggleChoice(position);
                    int count = adapter.countChosen();
                    findViewById(R.id.btn_ok).setEnabled(count > 0);
                    flush();
                } else if (mode == Mode.Normal) {
                    StatService.onEvent(AlarmClockActivity.this, "click_alarm_edit_LJ", "\u70b9\u51fb\u3010\u5df2\u6dfb\u52a0\u7684\u95f9\u949f\u3011", 1);
                    AlarmItem item = adapter.getItem(position);
                    Intent intent = new Intent(AlarmClockActivity.this, AlarmEditActivity.class);
                    intent.putExtra("extra_item", item);
                    // Request code 1 is the one onActivityResult reacts to.
                    startActivityForResult(intent, 1);
                    reloadFromServer();
                }
            }
        });

        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Because the task only posts to the main thread and the request itself is asynchronous,
        // reloads start about every 10 s no matter how long each request takes.
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // The poll thread must not touch views: the reload runs on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadFromServer();
                    }
                });
            }
        }, 0, 10, TimeUnit.SECONDS); // immediate, every 10s

        flush();
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadFromServer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scheduler.shutdownNow();
    }

    /**
     * Each call starts a new request, and calls can overlap with the poll. A non-200 reply shows a
     * load-error view and a failed call shows a network-error view, each with a retry that calls
     * this method again.
     */
    void reloadFromServer() {
        emptyView.showLoading(this);
        AlarmRequest req = new AlarmRequest();
        req.viewAlarm().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The no-alarm hint is set before parsing, so that is what the empty view shows if
                // parsing fails or the list comes back empty.
                emptyView.showHint(AlarmClockActivity.this,
                        R.drawable.alarm_time_icon,
                        getString(R.string.alarm_none_hint),
                        getString(R.string.alarm_none_query));

                try {
                    if (response.code() != 200) {
                        emptyView.showLoadError(AlarmClockActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reloadFromServer();
                            }
                        });
                        return;
                    }

                    // The expected shape is directive.payload.allAlarms as an array. Any missing
                    // key throws JSONException, which leaves the current list unchanged.
                    String body = response.body().string();
                    JSONObject jsonBody = new JSONObject(body);
                    JSONObject directive = jsonBody.getJSONObject("directive");
                    JSONObject payload = directive.getJSONObject("payload");
                    JSONArray jsonArray = payload.getJSONArray("allAlarms");

                    // In Delete mode the refresh is skipped when the counts match, so choices
                    // stored on the current items survive polling. For example, 3 local and 3
                    // remote alarms keep the list, while 3 local and 4 remote replace it with
                    // items rebuilt by AlarmItem.toAlertItem.
                    if (mode == Mode.Delete) {
                        int remoteCount = jsonArray.length();
                        int localCount = adapter.getCount();
                        if (localCount == remoteCount) {
                            // do not reload from server while choosing alarms to delete
                            return;
                        }
                    }

                    ArrayList<AlarmItem> itemList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AlarmItem item = AlarmItem.toAlertItem(jsonArray.getJSONObject(i));
                        itemList.add(item);
                    }

                    adapter.clear();
                    adapter.addAll(itemList);
                    adapter.notifyDataSetChanged();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                emptyView.showNetworkError(AlarmClockActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reloadFromServer();
                    }
                });
            }
        });
    }

    /**
     * Copies the adapter's current items in display order and saves them with
     * AlarmHelper.saveToFile; it is called after a successful delete.
     */
    void store() {
        int count = adapter.getCount();
        ArrayList<AlarmItem> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            AlarmItem item = adapter.getItem(i);
            list.add(item);
        }
        AlarmHelper.saveToFile(this, list);
    }

    void flush() {
        if (mode == Mode.Normal) {
            findViewById(R.id.control_btn_group).setVisibility(View.GONE);
            titleView.setText("\u95f9\u949f");
            addButton.setVisibility(View.VISIBLE);
        } else if (mode == Mode.Delete) {
            findViewById(R.id.control_btn_group).setVisibility(View.VISIBLE);
            titleView.setText("\u5220\u9664\u95f9\u949f");
            addButton.setVisibility(View.GONE);
        }
        // Redrawing every row is needed because checkbox visibility and highlighting depend on the
        // mode.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        reloadFromServer();
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In Delete mode, back returns to Normal instead of closing the screen. Item choices are
        // left set; the next long press clears them.
        if (mode != Mode.Normal) {
            mode = Mode.Normal;
            flush();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_choose_back:
                finish();
                break;

            case R.id.title_text_right:
                Intent i = new Intent(this, AlarmEditActivity.class);
                startActivityForResult(i, 1);
                StatService.onEvent(this, "click_alarm_add_LJ", "\u6dfb\u52a0\u95f9\u949f", 1);
                break;

            case R.id.btn_cancel:
                mode = Mode.Normal;
                flush();
                break;

            case R.id.btn_ok:
                // This only opens the confirmation dialog; the mode changes later in
                // onDeleteResult, so this flush redraws the current mode.
                adapter.confirmDelete();
                flush();
                break;
        }
    }

    /**
     * The resource id -1 is never inflated by ArrayAdapter because getView below builds every row
     * itself.
     */
    class AlarmAdapter extends ArrayAdapter<AlarmItem> {

        public AlarmAdapter(@NonNull Context context) {
            super(context, -1);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View v = convertView;
            // A recycled row is reused as is, so every field below is reset on each call to avoid
            // showing the previous item's state.
            if (v == null) {
                v = View.inflate(getContext(), R.layout.item_set_alert_clock, null);
            }
            final LinearLayout backgroundLayout = (LinearLayout) v.findViewById(R.id.ll_background);
            final LinearLayout itemBackgroundLayout = (LinearLayout) v.findViewById(R.id.ll_background_item);


            final TextView textView = (TextView) v.findViewById(R.id.textView);
            final TextView textView2 = (TextView) v.findViewById(R.id.textView2);
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox);

            AlarmItem item = getItem(position);
            if (item != null) {
                textView.setText(item.getTime());
                textView2.setText(item.getRepeatDesc());
                checkBox.setChecked(item.getChoose());

                // This listener only recolors the row; item.choose is changed through toggleChoice
                // by row taps.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.alarm_checked_background));
                            itemBackgroundLayout.setBackgroundColor(getResources().getColor(R.color.alarm_checked_background));
                        } else {
                            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.white));
                            itemBackgroundLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                    }
                });
                // Rows are highlighted only when chosen and in Delete mode, so choices left over
                // after returning to Normal are not shown. This explicit color also overrides
                // whatever the previous listener did during setChecked on a recycled row.
                if (item.getChoose() && mode == Mode.Delete) {
                    backgroundLayout.setBackgroundColor(getResources().getColor(R.color.alarm_checked_background));
                    itemBackgroundLayout.setBackgroundColor(getResources().getColor(R.color.alarm_checked_background));
                } else {
                    backgroundLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    itemBackgroundLayout.setBackgroundColor(getResources().getColor(R.color.white));
                }
                if (mode == Mode.Normal) {
                    checkBox.setVisibility(View.GONE);
                } else {
                    checkBox.setVisibility(View.VISIBLE);
                }
                v.setTag(item);
            }

            return v;
        }

        /**
         * On OK the network is checked first; with no network a toast is shown, and the choices
         * and Delete mode stay as they were.
         */
        void confirmDelete() {
            DialogUtil.showOkCancelDialog(AlarmClockActivity.this, "\u786e\u5b9a\u8981\u5220\u9664\u95f9\u949f\u5417\uff1f", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        ToastUtil.showNetworkError();
                    } else {
                        deleteChosen();
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // nothing
                }
            });
        }


        void deleteChosen() {
            final ArrayList<AlarmItem> chosen = new ArrayList<>();
            // Walks from last to first, so chosen holds the items in reverse of list order.
            for (int i = getCount() - 1; i >= 0; i--) {
                AlarmItem item = getItem(i);
                if (item.getChoose()) {
                    chosen.add(item);
                }
            }

            LoadingHelper.showLoading(AlarmClockActivity.this, null, "\u6b63\u5728\u5220\u9664", true);
            AlarmRequest req = new AlarmRequest();
            Call<ResponseBody> call = req.deleteAlarms(chosen);
            call.enqueue(new Callback<ResponseBody>() {
                // On success the items are removed from the adapter by object, the remaining list
                // is saved and the mode returns to Normal. On failure the list and Delete mode
                // stay as they were. In both cases the status dialog is hidden after 1000 ms.
                void onDeleteResult(boolean success, String message) {
                    if (success) {
                        for (AlarmItem i : chosen) {
                            adapter.remove(i);
                        }
                        adapter.notifyDataSetChanged();
                        store();
                        LoadingHelper.showLoading(AlarmClockActivity.this, R.drawable.alarm_ok_icon, message, false);
                        mode = Mode.Normal;
                        flush();
                    } else {
                        LoadingHelper.showLoading(AlarmClockActivity.this, R.drawable.alarm_fail_icon, message, false);
                    }
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoadingHelper.hideLoading(AlarmClockActivity.this);
                        }
                    }, 1000);
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Any 2xx status counts as deleted; the response body is not read.
                    boolean ok = response.isSuccessful();
                    Map<String, String> map = new HashMap<>();
                    map.put("\u662f\u5426\u6210\u529f", ok ? "\u662f" : "\u5426");
                    StatService.onEvent(AlarmClockActivity.this, "click_alarm_delete_LJ", "\u95f9\u949f\u70b9\u51fb\u3010\u5220\u9664\u3011", 1, map);
                    onDeleteResult(ok, ok ? "\u5220\u9664\u6210\u529f" : "\u5220\u9664\u5931\u8d25");
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Map<String, String> map = new HashMap<>();
                    map.put("\u662f\u5426\u6210\u529f", "\u5426");
                    StatService.onEvent(AlarmClockActivity.this, "click_alarm_delete_LJ", "\u95f9\u949f\u70b9\u51fb\u3010\u5220\u9664\u3011", 1, map);
                    onDeleteResult(false, "\u5220\u9664\u5931\u8d25");
                }
            });
            // This runs right away, before the delete request has any result.
            notifyDataSetChanged();
        }

        /**
         * The flag lives on the item object rather than on the row position, so it is lost when
         * reloadFromServer replaces the items.
         */
        void toggleChoice(int i) {
            AlarmItem item = getItem(i);
            item.choose = !item.choose;
        }

        int countChosen() {
            int count = 0;
            for (int i = 0; i < getCount(); i++) {
                AlarmItem item = getItem(i);
                if (item.choose) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Clears the flag on every current item; only a long press calls this, before choosing the
         * pressed row.
         */
        public void clearChoices() {
            for (int i = 0; i < getCount(); i++) {
                AlarmItem item = getItem(i);
                item.choose = false;
            }
        }
    }
}
