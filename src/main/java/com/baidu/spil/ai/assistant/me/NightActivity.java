/*
 * Shows and edits a nightly time window (a start and an end time of day) plus an on/off switch,
 * and sends each change to a remote endpoint. On creation it restores the JSON cached under
 * key_night_config, or falls back to 22:00–07:00 with the switch off, and then requests the remote
 * config, which overwrites the views when it arrives. Picker and switch edits go through
 * scheduleApply, which debounces them on a Handler into applyRunnable. That runnable posts the
 * current widget values and caches the posted JSON when the reply's code is 0. updateViewStates
 * redraws colors and the expanded picker groups from the switch and the two expanded flags, so it
 * must run after any of them changes.
 */
package com.baidu.spil.ai.assistant.me;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.sync.DeviceSynchronizer;
import com.baidu.spil.ai.assistant.sync.IDeviceSynchronizer;
import com.baidu.spil.ai.assistant.util.LoadingHelper;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.view.TimePicker;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NightActivity extends Activity implements View.OnClickListener, IDeviceSynchronizer.DeviceStateListener {
    /**
     * Created with the activity, so debounced applies and the hiding of the loading dialog run as
     * posted messages on this handler.
     */
    private Handler handler = new Handler();
    private HeaderInterceptor headerInterceptor = HeaderInterceptor.getInstance();
    private CoreRetrofitCall retrofitCall = new CoreRetrofitCall(headerInterceptor);

    private ViewGroup beginGroup, beginPickerGroup, endGroup, endPickerGroup;
    private CompoundButton toggleSwitch;
    private TextView beginTimeText, endTimeText;
    private TimePicker beginPicker, endPicker;
    private TextView beginLabel, endLabel;
    private View groupLine1, groupLine2;
    private ImageView groupIcon1, groupIcon2;

    /**
     * beginExpanded and endExpanded decide which picker group is open; updateViewStates turns them
     * into visibility and arrow icons.
     */
    private boolean beginExpanded, endExpanded, resumed;
    /**
     * Set when a pending apply includes a switch click. applyRunnable consumes it so that a failed
     * post can flip the switch back.
     */
    private boolean pendingToggle;

    private SharedPreferences preferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_night);

        // 状态缓存，仅做UI层面的缓存
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // 1 初始化控件
        initViews();

        // 2 初始化时间信息
        // 获取上次的状态
        String lastConfig = preferences.getString("key_night_config", null);
        // The cached value is the request body of the last post whose reply had code 0, written by
        // applyRunnable.
        if (lastConfig == null) {
            // 如果没有缓存，那么使用默认的时间
            updateTimeInfo("off", null, null);
        } else {
            // A missing key or a non-numeric time is only printed; the views then keep whatever
            // the layout or a partial updateTimeInfo call set.
            try {
                JSONObject json = new JSONObject(lastConfig);
                String switchState = json.getString("switch");
                String start = json.getString("startDate");
                String end = json.getString("endDate");
                // 如果有缓存，我们首先使用缓存的数据
                updateTimeInfo(switchState, start, end);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Label colors and header clickability depend on the switch state that updateTimeInfo has
        // just set.
        updateViewStates();

        // 3 获取远程的数据
        fetchConfig();


        // 4 注册同步器
        DeviceSynchronizer.getInstance().registerListener("", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 5 注销同步器
        DeviceSynchronizer.getInstance().unregisterListener("", this);
    }

    /**
     * Posts "{}" and expects {"data":{"switch","startDate","endDate"}}, with the times as
     * epoch-millisecond strings; a success replaces the cached values on screen.
     */
    private void fetchConfig() {
        Call<ResponseBody> call = retrofitCall.fetchConfig("{}".toString());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // An empty body makes this throw, and the catch leaves the cached values in
                    // place.
                    String json = response.body().string();
                    JSONObject object = new JSONObject(json);
                    JSONObject innerObj = object.getJSONObject("data");
                    String switchState = innerObj.getString("switch");
                    String start = innerObj.getString("startDate");
                    String end = innerObj.getString("endDate");

                    updateTimeInfo(switchState, start, end);
                    updateViewStates();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.logDebug("NightActivity", "nightModeUpdate onResponse");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // 这里不给用户提示
            }
        });
    }

    /**
     * Builds both times on today's date: a null start gives 22:00 and a null end gives 07:00;
     * otherwise the epoch millis are parsed and only hour and minute in the device time zone are
     * used. For example ("on", null, null) checks the switch and shows 22:00 and 07:00. A
     * non-numeric string throws NumberFormatException to the caller.
     */
    void updateTimeInfo(String switchState, String start, String end) {
        boolean openSwitch = "on".equals(switchState);

        Calendar calendar = Calendar.getInstance();
        if (start == null) {
            calendar.set(Calendar.HOUR_OF_DAY, 22);
            calendar.set(Calendar.MINUTE, 0);
        } else {
            calendar.setTimeInMillis(Long.parseLong(start));
        }
        Calendar calendar2 = Calendar.getInstance();
        if (end == null) {
            calendar2.set(Calendar.HOUR_OF_DAY, 7);
            calendar2.set(Calendar.MINUTE, 0);
        } else {
            calendar2.setTimeInMillis(Long.parseLong(end));
        }
        beginTimeText.setText(String.format("%02d:%02d",
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
        beginPicker.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        endTimeText.setText(String.format("%02d:%02d",
                calendar2.get(Calendar.HOUR_OF_DAY), calendar2.get(Calendar.MINUTE)));
        endPicker.setTime(calendar2.get(Calendar.HOUR_OF_DAY), calendar2.get(Calendar.MINUTE));

        // The switch has a click listener and not a checked-change listener, so setting it here
        // from the cache or the server does not start a post.
        toggleSwitch.setChecked(openSwitch);
    }


    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    private void initViews() {
        TextView titleCenterText = (TextView) findViewById(R.id.title_text_center);
        titleCenterText.setText("夜间模式");

        beginGroup = (ViewGroup) findViewById(R.id.llBeginGroup);
        beginPickerGroup = (ViewGroup) findViewById(R.id.llBeginPickerGroup);
        endGroup = (ViewGroup) findViewById(R.id.llEndGroup);
        endPickerGroup = (ViewGroup) findViewById(R.id.llEndPickerGroup);

        toggleSwitch = (CompoundButton) findViewById(R.id.toggleButton);
        beginTimeText = (TextView) findViewById(R.id.time_show_begin);
        endTimeText = (TextView) findViewById(R.id.time_show_end);
        beginPicker = (TimePicker) findViewById(R.id.time_picker_begin);
        endPicker = (TimePicker) findViewById(R.id.time_picker_end);
        beginLabel = (TextView) findViewById(R.id.time_name_begin);
        endLabel = (TextView) findViewById(R.id.time_name_end);

        groupLine1 = findViewById(R.id.time_group_line1);
        groupLine2 = findViewById(R.id.time_group_line2);
        groupIcon1 = (ImageView) findViewById(R.id.time_group_icon1);
        groupIcon2 = (ImageView) findViewById(R.id.time_group_icon2);

        // The activity handles clicks on back, both group headers and the switch; onClick tells
        // them apart by view id.
        findViewById(R.id.title_choose_back).setOnClickListener(this);
        beginGroup.setOnClickListener(this);
        endGroup.setOnClickListener(this);
        toggleSwitch.setOnClickListener(this);

        // Each picker change updates the text at once and restarts the one-second debounce, so
        // scrolling through several values gives one post. With no network only a toast is shown;
        // the text has changed, but nothing is sent.
        beginPicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(int hour, int minute) {
                String str = String.format("%02d:%02d", hour, minute);
                beginTimeText.setText(str);

                if (NetworkUtils.isNetworkAvailable()) {
                    scheduleApply(true);
                } else {
                    ToastUtil.showNetworkError();
                }
            }
        });
        endPicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(int hour, int minute) {
                String str = String.format("%02d:%02d", hour, minute);
                endTimeText.setText(str);

                if (NetworkUtils.isNetworkAvailable()) {
                    scheduleApply(true);
                } else {
                    ToastUtil.showNetworkError();
                }
            }
        });
    }

    /**
     * Reads the live switch and picker state, not the event that scheduled it. The end Calendar is
     * cloned from begin, so both lie on today's date: begin 22:00 and end 07:00 give an endDate
     * earlier than startDate.
     */
    private Runnable applyRunnable = new Runnable() {
        @Override
        public void run() {
            // Captures and clears the flag first, so a later scheduleApply starts from false.
            final boolean toggled = pendingToggle;
            pendingToggle = false;
            boolean openSwitch = toggleSwitch.isChecked();
            Calendar begin = Calendar.getInstance();
            begin.set(Calendar.HOUR_OF_DAY, beginPicker.getCurSelectHour());
            begin.set(Calendar.MINUTE, beginPicker.getCurSelectMinute());
            // Seconds are zeroed; milliseconds are kept from the current time.
            begin.set(Calendar.SECOND, 0);
            Calendar end = (Calendar) begin.clone();
            end.set(Calendar.HOUR_OF_DAY, endPicker.getCurSelectHour());
            end.set(Calendar.MINUTE, endPicker.getCurSelectMinute());
            end.set(Calendar.SECOND, 0);

            Map<String, Object> content = new HashMap<>();
            content.put("switch", openSwitch ? "on": "off");
            content.put("startDate", begin.getTime().getTime());
            content.put("endDate", end.getTime().getTime());

            String json = new JSONObject(content).toString();
            Call<ResponseBody> call = retrofitCall.postJsonRaw(json);
            LoadingHelper.showLoading(NightActivity.this, null, "修改中", true);
            call.enqueue(new Callback<ResponseBody>() {
                // Each request has its own hide runnable, so removeCallbacks only cancels this
                // request's pending hide.
                Runnable hideRunnable = new Runnable() {
                    @Override
                    public void run() {
                        LoadingHelper.hideLoading(NightActivity.this);
                    }
                };
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    boolean ok = true;
                    // The outer request JSON string is cached only when the result code is 0. It
                    // is written after the try block: inside it, the name json refers to the
                    // parsed response.
                    try {
                        String bodyString = response.body().string();
                        JSONObject json = new JSONObject(bodyString);
                        int code = json.getInt("code");
                        ok = (code == 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ok = false;
                    }
                    if (ok) {
                        preferences.edit().putString("key_night_config", json).apply();
                    }
                    String str = ok ? "修改成功" : "修改失败";
                    // Replaces the "修改中" dialog with a success or failure icon, which hideRunnable
                    // removes 500 ms later.
                    LoadingHelper.showLoading(NightActivity.this, ok ? R.drawable.alarm_ok_icon : R.drawable.alarm_fail_icon, str, false);
                    handler.removeCallbacks(hideRunnable);
                    handler.postDelayed(hideRunnable, 500);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // When the post came from a toggle, flips the switch back, undoing it. The
                    // picker values are left as they are.
                    if (toggled) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toggleSwitch.setChecked(!toggleSwitch.isChecked());
                                updateViewStates();
                            }
                        });
                    }
                    ToastUtil.showMessage("修改失败，请检查网络");
                    handler.removeCallbacks(hideRunnable);
                    // On a transport failure the dialog is hidden at once, and the toast carries
                    // the message.
                    handler.postDelayed(hideRunnable, 0);
                }
            });
        }
    };

    /**
     * postpone=true delays the apply by 1000 ms and false by 1 ms; each call cancels any pending
     * run, so only the last call in a burst posts. The OR keeps a switch click marked even if a
     * picker change within the next second reschedules.
     */
    private void scheduleApply(boolean postpone) {
        handler.removeCallbacks(applyRunnable);
        pendingToggle = pendingToggle || !postpone;
        handler.postDelayed(applyRunnable, postpone ? 1000 : 1);
    }

    @Override
    public void onClick(View v) {
        // The header rows only take clicks while the switch is on, because updateViewStates sets
        // their clickability.
        switch (v.getId()) {
            case R.id.llBeginGroup:
                beginExpanded = !beginExpanded;
                break;
            case R.id.llEndGroup:
                endExpanded = !endExpanded;
                break;
            case R.id.toggleButton:
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.showNetworkError();
                    // The click has already flipped the checked state, so flipping it again
                    // restores the value shown before the tap.
                    toggleSwitch.setChecked(!toggleSwitch.isChecked());
                } else {
                    // Switching collapses both pickers and posts almost at once instead of after
                    // the picker debounce.
                    beginExpanded = endExpanded = false;
                    updateViewStates();
                    scheduleApply(false);
                }
                break;
            case R.id.title_choose_back:
                finish();
                break;
        }
        // Runs after every click, so a header click shows its new expanded state.
        updateViewStates();
    }

    /**
     * A checked switch gives dark text (#333333) and an unchecked one grey (#AFAFAF). An expanded
     * group hides its divider, shows its picker and points its arrow up.
     */
    private void updateViewStates() {
        boolean switchState = toggleSwitch.isChecked();
        int webColor = Color.parseColor("#AFAFAF");
        int blackColor = Color.parseColor("#333333");
        beginLabel.setTextColor(switchState ? blackColor : webColor);
        endLabel.setTextColor(switchState ? blackColor : webColor);
        beginTimeText.setTextColor(switchState ? blackColor : webColor);
        endTimeText.setTextColor(switchState ? blackColor : webColor);

        groupLine1.setVisibility(beginExpanded ? View.GONE : View.VISIBLE);
        groupLine2.setVisibility(endExpanded ? View.GONE : View.VISIBLE);
        groupIcon1.setImageResource(beginExpanded ? R.drawable.arrow_up : R.drawable.arrow_down);
        groupIcon2.setImageResource(endExpanded ? R.drawable.arrow_up : R.drawable.arrow_down);
        beginPickerGroup.setVisibility(beginExpanded ? View.VISIBLE : View.GONE);
        endPickerGroup.setVisibility(endExpanded ? View.VISIBLE : View.GONE);

        // Turning the switch off blocks the headers, and the click that does it has already
        // collapsed both groups.
        beginGroup.setClickable(switchState);
        endGroup.setClickable(switchState);
    }

    @Override
    public void onState(String namespace, String name, JSONObject state) {

    }

    @Override
    public void onBoxConnectedState(boolean connected) {
        LogUtil.logDebug("NightActivity", "onBoxConnectedState " + connected);
    }
}
