/*
 * Screen for creating a new alarm, or editing one passed in through the intent, and then sending
 * it to the server. loadIntentItem sets up the working item, a snapshot of its original fields and
 * the repeat type. initViews then builds a date-time wheel and a 31-entry day-of-month wheel, and
 * refreshViews lays the screen out for the current repeat type. Two child activities return a
 * repeat type or a weekday set; onActivityResult writes that into alarmItem.repeat and repeatType
 * and refreshes the screen. Saving reads the wheels into the item, normalises its repeat code, and
 * enqueues an add or an edit request.
 */
package com.baidu.spil.ai.assistant.alarm;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.qqtheme.framework.picker.DateTimePicker;
import cn.qqtheme.framework.picker.SinglePicker;

import com.baidu.mobstat.StatService;
import com.baidu.speech.spil.sdk.comm.utils.Utils;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.alarm.network.AlarmRequest;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.util.LoadingHelper;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.view.DropItemView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlarmEditActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AlarmEditActivity";

    /**
     * One key carries two kinds of value: a String repeat code for AlarmRepeatActivity (request
     * 2), and an int repeat type returned by RepeatTypeActivity (request 3).
     */
    public static final String EXTRA_SELECTED_REPEAT_TYPE = "extra_selected_repeat_type";
    public static final String EXTRA_IS_EDIT = "extra_selected_datetime";
    /**
     * The presence of this Serializable AlarmItem in the starting intent switches the screen into
     * edit mode.
     */
    public static final String EXTRA_ITEM = "extra_item";
    public static final String EXTRA_SELECTED_REPEAT = "extra_selected_repeat_type";

    private DropItemView repeatDropItem, timeDropItem, dateDropItem;

    private DateTimePicker datePicker;

    /**
     * The first container holds the content view of datePicker; the second holds the day-of-month
     * wheel used by monthly alarms.
     */
    private LinearLayout timePickerContainer, datePickerContainer;

    private ViewGroup timePickerView;

    private SinglePicker<String> repeatPicker;

    /**
     * This is true only when an item arrived in the intent. It picks between the add and edit
     * requests and sets the title.
     */
    private boolean isEditMode = false;

    /**
     * alarmItem is changed in place as the user edits. originalItem keeps the values from before
     * editing and is sent with the edit request.
     */
    private AlarmItem alarmItem, originalItem;

    /**
     * This is kept in step with alarmItem.repeat, and refreshViews, refreshTimeText and the save
     * branch all branch on it.
     */
    private int repeatType = AlarmHelper.REPEAT_TYPE_ONLY_ONE_TIME;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_alarm_clock_edit);
        // This must run first, because initViews reads alarmItem, its repeat code and isEditMode.
        loadIntentItem();
        initViews();
    }

    /**
     * 加载跳转数据
     */
    private void loadIntentItem() {
        alarmItem = (AlarmItem) getIntent().getSerializableExtra(EXTRA_ITEM);
        if (alarmItem != null) {
            isEditMode = true;
        } else {
            // A new alarm starts as a one-time alarm at the current moment, so it has a valid
            // 11-character repeat code before any parsing.
            alarmItem = new AlarmItem();
            alarmItem.repeat = AlarmHelper.REPEAT_ONLY_ONE_TIME;
            alarmItem.setDatetime(Calendar.getInstance());
        }
        repeatType = AlarmHelper.getRepeatType(alarmItem.repeat);
        // 当前Item的拷贝
        originalItem = new AlarmItem();
        originalItem.time = alarmItem.time;
        originalItem.repeat = alarmItem.repeat;
        originalItem.token = alarmItem.token;
        originalItem.date = alarmItem.date;
        originalItem.choose = alarmItem.choose;
    }

    private void initViews() {

        repeatDropItem = (DropItemView) findViewById(R.id.drop_repeat);
        timeDropItem = (DropItemView) findViewById(R.id.drop_time);
        dateDropItem = (DropItemView) findViewById(R.id.drop_date);

        repeatDropItem.setOnClickListener(this);
        // datePicker must be assigned before setupDatePicker runs, because that method configures
        // the field as well as its parameter.
        datePicker = new DateTimePicker(this, 0, 3);
        setupDatePicker(datePicker);
        timePickerContainer = (LinearLayout) findViewById(R.id.time_picker_container);
        datePickerContainer = (LinearLayout) findViewById(R.id.date_picker_container);
        // The content view of the date-time wheel is embedded inline in the layout instead of
        // being shown as a dialog.
        timePickerView = (ViewGroup) datePicker.getContentView();
        timePickerContainer.addView(timePickerView);
        setTitleText(isEditMode ? getString(R.string.alert_title_text_edit)
                : getString(R.string.alert_title_text_add));
        // The right title text acts as the save button; its clicks reach the R.id.title_text_right
        // case in onClick.
        getRightTextView().setText("完成");
        getRightTextView().setVisibility(View.VISIBLE);
        getRightTextView().setOnClickListener(this);
        getRightTextView().setPadding(10, 10, 0, 10);
        Resources res = getResources();
        // There are 31 options, "1日" to "31日", so wheel index i stands for day i + 1.
        repeatPicker = new SinglePicker<>(this, AlarmHelper.getDayOptions());
        repeatPicker.setDividerColor(res.getColor(R.color.common_divider));
        repeatPicker.setTextColor(res.getColor(R.color.common_content_text),
                res.getColor(R.color.common_text_light_gray));
        repeatPicker.setOffset(2);

        repeatPicker.setOnWheelListener(new SinglePicker.OnWheelListener<String>() {
            @Override
            public void onWheeled(int index, String item) {
                LogUtil.logDebug(TAG, "onWheeled" + index);
                // The wheel can stay visible after the type changes, so the description is only
                // echoed in monthly mode.
                if (repeatType == AlarmHelper.REPEAT_TYPE_MONTH) {
                    dateDropItem.setDesc(item);
                }
            }
        });

        // Characters 2-3 of the repeat code hold the day of the month. For example, "00150000000"
        // gives 15 and then index 14. A code with no day ("00") selects index 0, which is day 1.
        int defaultIdx = Integer.parseInt(alarmItem.repeat.substring(2, 4));
        if (defaultIdx != 0) {
            defaultIdx--;
        }
        repeatPicker.setSelectedIndex(defaultIdx);
        datePickerContainer.addView(repeatPicker.getContentView());
        refreshViews();
    }


    /**
     * 刷新页面，切换重复时间后，也需要刷新数据
     */
    private void refreshViews() {
        // One-time and daily alarms have no date row. A later switch from monthly also collapses
        // and hides the day wheel.
        if (repeatType == AlarmHelper.REPEAT_TYPE_ONLY_ONE_TIME) {
            dateDropItem.setDropState(false);
            dateDropItem.setVisibility(View.GONE);
            datePickerContainer.setVisibility(View.GONE);
        } else if (repeatType == AlarmHelper.REPEAT_DAY) {
            dateDropItem.setDropState(false);
            dateDropItem.setVisibility(View.GONE);
            datePickerContainer.setVisibility(View.GONE);
        } else if (repeatType == AlarmHelper.REPEAT_WEEK ||
                repeatType == AlarmHelper.REPEAT_WORK_DAY || repeatType == AlarmHelper
                .REPEAT_WEEK_END) {
            // For weekly, workday and weekend alarms the row does not expand. Tapping it goes
            // through onClick to AlarmRepeatActivity with request code 2.
            dateDropItem.setVisibility(View.VISIBLE);
            dateDropItem.setCanDrop(false);
            dateDropItem.setOnClickListener(this);
            datePickerContainer.setVisibility(View.GONE);
        } else if (repeatType == AlarmHelper.REPEAT_TYPE_MONTH) {
            // Monthly mode turns the row into a dropdown that shows or hides the day-of-month
            // wheel, and it starts expanded. The yearly type has no branch, so the row keeps its
            // previous state.
            dateDropItem.setVisibility(View.VISIBLE);
            dateDropItem.setCanDrop(true);
            dateDropItem.bindClick();
            dateDropItem.setOnDropListener(new DropItemView.OnDropListener() {
                @Override
                public void onDropStateChanged(boolean isExpanded) {
                    if (isExpanded) {
                        datePickerContainer.setVisibility(View.VISIBLE);
                    } else {
                        datePickerContainer.setVisibility(View.GONE);
                    }
                }
            });
            dateDropItem.setDropState(true);
        }

        repeatDropItem.setDesc(AlarmHelper.getRepeatDesc(alarmItem.repeat));
        int width;
        // One-time alarms show the first six children of the picker view at 300dp wide. All other
        // types hide them and narrow the view to 150dp.
        if (repeatType == AlarmHelper.REPEAT_TYPE_ONLY_ONE_TIME) {
            width = Utils.dipToPixel(this, 300);
            for (int j = 0; j < 6; ++j) {
                timePickerView.getChildAt(j).setVisibility(View.VISIBLE);
            }
        } else {
            width = Utils.dipToPixel(this, 150);
            for (int j = 0; j < 6; ++j) {
                timePickerView.getChildAt(j).setVisibility(View.GONE);
            }
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                width, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        timePickerView.setLayoutParams(layoutParams);

        // hasMinute is true, so formatRepeat skips the today/tomorrow wording and describes the
        // repeat code itself.
        String date = AlarmHelper.formatRepeat(alarmItem, alarmItem.repeat, false, true, false);
        dateDropItem.setDesc(date);
        // This runs last so that the time text and the state of the save button match the type
        // just applied.
        refreshTimeText();
    }

    private void setupDatePicker(DateTimePicker picker) {
        Calendar cal = Calendar.getInstance();
        picker.setTextColor(Color.BLACK);
        picker.setDividerColor(getResources().getColor(R.color.common_divider));
        picker.setLabelTextColor(Color.BLACK);
        picker.setTopLineColor(Color.BLACK);
        picker.setTitleTextColor(Color.BLACK);
        picker.setOffset(2);
        picker.setLabel("年", "月", "日", "时", "分");
        picker.setTopLineVisible(false);
        int year = cal.get(Calendar.YEAR);
        // The picker takes 1-based months, while Calendar.MONTH is 0-based, so each conversion
        // adds or subtracts 1.
        int month = cal.get(Calendar.MONTH) + 1; // January is 0
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Selectable dates run from today to 2099-12-31.
        datePicker.setDateRangeStart(year, month, day);
        datePicker.setDateRangeEnd(2099, 12, 31);
        if (alarmItem != null) {
            if (alarmItem.onlyOneTime()) {
                Calendar calendar = alarmItem.getDatetime();
                int y = calendar.get(Calendar.YEAR);
                int M = calendar.get(Calendar.MONTH);
                int d = calendar.get(Calendar.DATE);
                int h = calendar.get(Calendar.HOUR_OF_DAY);
                int m = calendar.get(Calendar.MINUTE);
                datePicker.setSelectedItem(y, M + 1, d, h, m);
            } else {
                Calendar calendar = alarmItem.getDatetime();
                Calendar now = Calendar.getInstance();
                int y = now.get(Calendar.YEAR);
                int M = now.get(Calendar.MONTH);
                int d = now.get(Calendar.DATE);
                int h = calendar.get(Calendar.HOUR_OF_DAY);
                int m = calendar.get(Calendar.MINUTE);
                datePicker.setSelectedItem(y, M + 1, d, h, m);
            }
        } else {
            datePicker.setSelectedItem(year, month, day, cal.get(Calendar.HOUR_OF_DAY), cal
                    .get(Calendar.MINUTE));
        }

        // Every wheel change recomputes the time text, and for one-time alarms it also recomputes
        // whether saving is allowed.
        datePicker.setOnWheelListener(new DateTimePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
                LogUtil.logDebug(TAG, "onYearWheeled " + year);
                refreshTimeText();
            }

            @Override
            public void onMonthWheeled(int index, String month) {
                LogUtil.logDebug(TAG, "onMonthWheeled " + month);
                refreshTimeText();
            }

            @Override
            public void onDayWheeled(int index, String day) {
                LogUtil.logDebug(TAG, "onDayWheeled " + day);
                refreshTimeText();
            }

            @Override
            public void onHourWheeled(int index, String hour) {
                LogUtil.logDebug(TAG, "onHourWheeled " + hour);
                refreshTimeText();
            }

            @Override
            public void onMinuteWheeled(int index, String minute) {
                LogUtil.logDebug(TAG, "onMinuteWheeled " + minute);
                refreshTimeText();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 is the weekday chooser. Its returned code is re-classified, so choosing Monday
        // to Friday, for example, turns the type into REPEAT_WORK_DAY.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                alarmItem.repeat = data.getStringExtra(EXTRA_SELECTED_REPEAT_TYPE);
                repeatType = AlarmHelper.getRepeatType(alarmItem.repeat);
                refreshViews();
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                repeatType = data.getIntExtra(EXTRA_SELECTED_REPEAT_TYPE,
                        AlarmHelper.REPEAT_TYPE_ONLY_ONE_TIME);

                if (repeatType == AlarmHelper.REPEAT_TYPE_ONLY_ONE_TIME) {
                    alarmItem.repeat = AlarmHelper.REPEAT_ONLY_ONE_TIME;

                } else if (repeatType == AlarmHelper.REPEAT_DAY) {
                    alarmItem.repeat = AlarmHelper.REPEAT_EVERYDAY;

                } else if (repeatType == AlarmHelper.REPEAT_WEEK) {
                    alarmItem.repeat = AlarmHelper.REPEAT_WEEK_WEEK;

                } else if (repeatType == AlarmHelper.REPEAT_WORK_DAY) {
                    alarmItem.repeat = AlarmHelper.REPEAT_WORK_DAYS;

                } else if (repeatType == AlarmHelper.REPEAT_WEEK_END) {
                    alarmItem.repeat = AlarmHelper.REPEAT_WEEK_END_WEEK;

                } else {
                    // A monthly code that already has a day is kept. Otherwise the day comes from
                    // the wheel, padded to keep 11 characters: day 15 gives "00150000000" and day
                    // 5 gives "00050000000". For the yearly type, repeatType changes but the
                    // repeat code is left as it was.
                    if (repeatType == AlarmHelper.REPEAT_TYPE_MONTH) {
                        // 原规则未指定日期时，取选择器中的日期
                        if (alarmItem.repeat.charAt(2) == '0'
                                && alarmItem.repeat.charAt(3) == '0') {

                            int day = repeatPicker.getSelectedIndex() + 1;
                            if (day > 9) {
                                alarmItem.repeat = "00" + day + "0000000";
                            } else {
                                alarmItem.repeat = "000" + day + "0000000";
                            }
                        }
                    }
                }
                refreshViews();
            }
        }
    }


    private void refreshTimeText() {
        Calendar cal = Calendar.getInstance();
        // Calendar.getInstance() supplies the fields this call does not set. The wheel strings are
        // parsed as numbers, and the month is shifted back to 0-based.
        cal.set(Integer.parseInt(datePicker.getSelectedYear()), Integer.parseInt(datePicker.getSelectedMonth()) - 1,
                Integer.parseInt(datePicker.getSelectedDay()), Integer.parseInt(datePicker.getSelectedHour()),
                Integer.parseInt(datePicker.getSelectedMinute()),
                0);
        if (repeatType == AlarmHelper.REPEAT_TYPE_ONLY_ONE_TIME) {
            // A one-time alarm can be saved only when the selected moment is strictly later than
            // now; otherwise the button is disabled and greyed.
            boolean after = cal.after(Calendar.getInstance());
            getRightTextView().setEnabled(after);
            getRightTextView().setTextColor(after ? getResources().getColor(R.color.black) :
                    getResources().getColor(R.color.color_common_text_8888));
            // The "E" pattern adds the weekday name in Chinese locale, so the text looks like
            // "2030/01/05 星期六 08:30".
            DateFormat format = new SimpleDateFormat("yyyy/MM/dd E HH:mm", Locale.CHINA);
            timeDropItem.setDesc(format.format(cal.getTime()));
        } else {
            // Repeating alarms only use hour and minute, so saving is always allowed and only
            // HH:mm is shown.
            getRightTextView().setEnabled(true);
            getRightTextView().setTextColor(getResources().getColor(R.color.black));
            DateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
            timeDropItem.setDesc(format.format(cal.getTime()));
        }
    }


    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.drop_date: {
                // 选择周X
                Intent intent = new Intent(this, AlarmRepeatActivity.class);
                intent.putExtra(EXTRA_SELECTED_REPEAT_TYPE, alarmItem.repeat);
                startActivityForResult(intent, 2);
                break;
            }
            case R.id.drop_repeat: {
                // 选择 仅一次，每天，每周等
                Intent intent = new Intent(this, RepeatTypeActivity.class);
                intent.putExtra("extra_repeat", alarmItem.repeat);
                startActivityForResult(intent, 3);
                break;
            }
            case R.id.title_text_right: {//完成，保存
                // When the network is down, the request is not built and the item is left
                // unchanged.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.showNetworkError();
                    return;
                }
                Calendar cal = Calendar.getInstance();
                cal.set(Integer.parseInt(datePicker.getSelectedYear()), Integer.parseInt(datePicker.getSelectedMonth()) - 1,
                        Integer.parseInt(datePicker.getSelectedDay()), Integer.parseInt(datePicker.getSelectedHour()),
                        Integer.parseInt(datePicker.getSelectedMinute()), 0);
                alarmItem.setDatetime(cal);
                // One-time, daily and monthly codes are rebuilt here. For monthly the day always
                // comes from the wheel, even when the code already had one. Weekly, workday,
                // weekend and yearly codes are sent as they stand.
                if (repeatType == AlarmHelper.REPEAT_TYPE_ONLY_ONE_TIME) {
                    alarmItem.repeat = AlarmHelper.REPEAT_ONLY_ONE_TIME;
                } else if (repeatType == AlarmHelper.REPEAT_DAY) {
                    alarmItem.repeat = AlarmHelper.REPEAT_EVERYDAY;
                } else if (repeatType == AlarmHelper.REPEAT_TYPE_MONTH) {
                    int day = repeatPicker.getSelectedIndex() + 1;
                    if (day > 9) {
                        alarmItem.repeat = "00" + day + "0000000";
                    } else {
                        alarmItem.repeat = "000" + day + "0000000";
                    }
                }

                Call<ResponseBody> call;
                // An edit sends both the untouched snapshot and the changed item.
                if (!isEditMode) {
                    call = new AlarmRequest().setAlarm(alarmItem);
                } else {
                    call = new AlarmRequest().editAlarm(originalItem, alarmItem);
                }
                // The add or modify wording is chosen by whether the item has a token, not by
                // isEditMode.
                if (TextUtils.isEmpty(alarmItem.token)) {
                    LoadingHelper.showLoading(this, R.drawable.progress_center_img, "正在添加", true);
                } else {
                    LoadingHelper.showLoading(this, R.drawable.progress_center_img, "正在修改", true);
                }
                // The save button stays disabled until a callback fires, so a second tap cannot
                // enqueue a second request.
                getRightTextView().setEnabled(false);
                getRightTextView().setTextColor(getResources().getColor(R.color.color_common_text_8888));
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody>
                            response) {
                        LogUtil.logDebug(TAG, "onResponse");
                        LoadingHelper.hideLoading(AlarmEditActivity.this);
                        getRightTextView().setEnabled(true);
                        getRightTextView().setTextColor(getResources().getColor(R.color.black));
                        // Success needs both HTTP 200 and a body "code" of 200 or 202. Any other
                        // code, a non-JSON body or a null body (whose exception the catch absorbs)
                        // is reported as a failure.
                        if (response.code() == 200) {
                            try {
                                JSONObject jb = new JSONObject(response.body().string());
                                int respCode = jb.optInt("code");
                                switch (respCode) {
                                    case 200:
                                    case 202:
                                        showSuccess();
                                        break;
                                    case 420:
                                        // 超出限制
                                        showToast("闹钟不能超过20个");
                                        reportStat(false, true);
                                        break;
                                    case 405:
                                        // 已存在相同闹钟
                                        showToast("您已设置此闹钟");
                                        reportStat(false, false);
                                        break;
                                    default:
                                        showFailure(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showFailure(false);
                            }

                        } else {
                            showFailure(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        LogUtil.logDebug(TAG, "onFailure");
                        LoadingHelper.hideLoading(AlarmEditActivity.this);
                        showFailure(false);
                        getRightTextView().setEnabled(true);
                        getRightTextView().setTextColor(getResources().getColor(R.color.black));
                    }

                    // The failure badge is shown for one second and then removed, and the screen
                    // stays open for another try. The runnable is posted on the clicked view, so
                    // it runs on the UI thread.
                    void showFailure(boolean isOutFlow) {
                        reportStat(false, isOutFlow);
                        String tip = TextUtils.isEmpty(alarmItem.token) ? "添加失败" : "修改失败";
                        LoadingHelper.showLoading(AlarmEditActivity.this, R.drawable.alarm_fail_icon, tip, false);
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LoadingHelper.hideLoading(AlarmEditActivity.this);
                            }
                        }, 1000);
                    }

                    // After the success badge has shown for one second, the activity finishes.
                    void showSuccess() {
                        reportStat(true, false);
                        String tip = TextUtils.isEmpty(alarmItem.token) ? "添加成功" : "修改成功";
                        LoadingHelper.showLoading(AlarmEditActivity.this, R.drawable.alarm_ok_icon, tip, false);
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LoadingHelper.hideLoading(AlarmEditActivity.this);
                                finish();
                            }
                        }, 1000);
                    }

                    // Each outcome sends one statistics event with two yes/no fields: success, and
                    // over-the-limit. The event id and label depend on whether the item has a
                    // token.
                    void reportStat(boolean isSuccess, boolean isOutFlow) {
                        Map<String, String> map = new HashMap<String, String>();
                        if (isSuccess) {
                            map.put("是否成功", "是");
                            map.put("是否超过个数限制", "否");
                        } else {
                            if (isOutFlow) {
                                map.put("是否超过个数限制", "是");
                            } else {
                                map.put("是否超过个数限制", "否");
                            }
                            map.put("是否成功", "否");
                        }
                        logMap(map);
                        if (TextUtils.isEmpty(alarmItem.token)) {
                            StatService.onEvent(AlarmEditActivity.this, "click_alarm_add_done_LJ", "添加闹钟", 1, map);
                        } else {
                            StatService.onEvent(AlarmEditActivity.this, "click_alarm_edit_done_LJ", "修改闹钟", 1, map);
                        }
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    /**
     * Each statistics field is written to the debug log.
     */
    private void logMap(Map<String, String> map) {
        for (String key : map.keySet()) {
            LogUtil.logDebug(TAG, "key = " + key + ", value = " + map.get(key));
        }
    }

    private void showToast(String msg) {
        ToastUtil.show(msg);
    }
}
