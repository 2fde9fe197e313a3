/*
 * Creates a new reminder or edits an existing one, depending on whether the launching intent
 * carries an AlarmItem under "extra_item". loadAlarmItem fills alarmItem and a snapshot,
 * originalItem. initViews then builds three DateTimePicker instances and one SinglePicker, seeds
 * them from the item, and wires the drop-down rows so that one picker panel is open at a time. The
 * repeat type in mRepeatType (0 to 6) decides which rows show and how the 11-character repeat
 * string is rebuilt, either from sub-screens through onActivityResult or from the pickers on save.
 * Saving writes date, time, event and repeat into alarmItem and sends an add or edit request,
 * whose reply code drives toasts and statistics events and may close the screen.
 */
package com.baidu.spil.ai.assistant.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.baidu.spil.sdk.httplibrary.alarm.AlarmResponseBean;
import com.baidu.spil.sdk.httplibrary.bean.AlarmBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A single onClick serves the type row, the weekday row and the title-bar done button. The
 * drop-down rows report through their own OnDropListener instead.
 */
public class ReminderEditActivity extends BaseActivity implements View.OnClickListener {
    public static final String ALARM_KEY = "alarmItem";

    public static final String TAG = "ReminderEditActivity";

    // 判断当前提醒模块是否为编辑模式。若该值为true，则当前为编辑现有提醒模式，若该值为false，则为新建提醒模式
    private boolean isEdit = false;


    private EditText et;
    private DropItemView typeItem;
    private DropItemView dateItem;
    private DropItemView weekItem;
    private DropItemView monthItem;
    private DropItemView yearItem;
    private DropItemView timeItem;
    private LinearLayout dateLayout;
    private LinearLayout monthLayout;
    private LinearLayout yearLayout;
    private LinearLayout timeLayout;
    private DateTimePicker timePicker;
    private ViewGroup timePickerView;
    private DateTimePicker datePicker;
    private ViewGroup datePickerView;
    private DateTimePicker yearPicker;
    private ViewGroup yearPickerView;
    private SinglePicker<String> weekPicker;
    /**
     * Holds the item's fields as they were when loaded and is passed as the before-state to
     * editReminder. alarmItem is the working copy that the pickers, the text field and the
     * sub-screens write into.
     */
    private AlarmItem originalItem;
    private AlarmItem alarmItem;
    private InputMethodManager imm;
    /**
     * Holds the current repeat type, using the values 0 to 6 that updateUI handles. It is derived
     * from the repeat string at load and after the weekday sub-screen returns, and taken directly
     * from the int returned by the type sub-screen.
     */
    private int mRepeatType = 0;
    /**
     * 0代表新建，1代表编辑
     */
    private int editState = 0;
    /**
     * Captures the moment the activity object was built. configurePicker uses it as the default
     * selection when a new reminder is being created.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Holds the text before the latest edit, captured in beforeTextChanged, so stringFilter can
     * return it and undo a rejected change.
     */
    String beforeS = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_reminder);
        // Tapping blank space dismisses the keyboard. imm is assigned a few lines below, but this
        // listener only runs on a later tap, after onCreate has returned.
        findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(timeItem.getWindowToken(), 0); //强制隐藏键盘
            }
        });
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // loadAlarmItem must run before initViews, because initViews reads alarmItem, isEdit and
        // mRepeatType to seed the text, the pickers and the visible rows.
        loadAlarmItem();
        initViews();

    }

    /**
     * 初始化 View
     */
    private void initViews() {
        // The title bar's right text acts as the done button. Its click reaches onClick under
        // R.id.title_text_right, and updateSaveButton keeps it enabled only while the text is
        // non-blank.
        getRightTextView().setText("完成");
        getRightTextView().setVisibility(View.VISIBLE);
        getRightTextView().setOnClickListener(this);
        getRightTextView().setPadding(10, 10, 0, 10);

        et = (EditText) findViewById(R.id.et_reminder);
        et.setText(alarmItem.getEvent());
        // 提醒类型选择布局
        typeItem = (DropItemView) findViewById(R.id.drop_type);
        // 日选择的下拉布局
        dateItem = (DropItemView) findViewById(R.id.drop_date);
        weekItem = (DropItemView) findViewById(R.id.drop_week);
        // 月选择的下拉布局
        monthItem = (DropItemView) findViewById(R.id.drop_month);
        // 年选择的下拉布局
        yearItem = (DropItemView) findViewById(R.id.drop_year);
        // 时间选择的下拉布局
        timeItem = (DropItemView) findViewById(R.id.drop_time);

        typeItem.setOnClickListener(this);
        // These are starting drop states only. updateUI later sets the state of the rows that
        // belong to the current repeat type.
        dateItem.setDropState(true);
        monthItem.setDropState(true);
        yearItem.setDropState(true);
        // The weekday row never opens a panel. Its click opens AlarmRepeatActivity through onClick
        // instead.
        weekItem.setCanDrop(false);
        weekItem.setOnClickListener(this);

        //日选择
        dateLayout = (LinearLayout) findViewById(R.id.ll_date);
        //月选择
        monthLayout = (LinearLayout) findViewById(R.id.ll_date_month);
        //年选择
        yearLayout = (LinearLayout) findViewById(R.id.ll_date_year);
        // 时间选择
        timeLayout = (LinearLayout) findViewById(R.id.ll_time);

        //日选择
        datePicker = new DateTimePicker(this, 0);
        //月日选择
        yearPicker = new DateTimePicker(this, 0);
        //时间选择
        timePicker = new DateTimePicker(this, 3);

        final Calendar c = Calendar.getInstance();

        //设置时间日期选择的最小和最大时间
        datePicker.setDateRangeStart(c.get(Calendar.YEAR), 1, 1);
        // With the start set just above, each picker begins on January 1 of the current year, so
        // earlier years cannot be chosen.
        datePicker.setDateRangeEnd(2099, 12, 31);
        yearPicker.setDateRangeStart(c.get(Calendar.YEAR), 1, 1);
        yearPicker.setDateRangeEnd(2099, 12, 32);
        timePicker.setDateRangeStart(c.get(Calendar.YEAR), 1, 1);
        timePicker.setDateRangeEnd(2099, 12, 31);

        //时间业务
        configurePicker(timePicker);
        // configurePicker runs first so the selection is seeded before the content view is taken.
        // The first six children are then hidden, leaving only the trailing ones visible; only
        // hour and minute are ever read from this picker.
        timePickerView = (ViewGroup) timePicker.getContentView();
        for (int i = 0; i < 6; i++) {
            timePickerView.getChildAt(i).setVisibility(View.GONE);
        }
        // The time wheels get a fixed width of 150dp and are centred inside timeLayout.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                Utils.dipToPixel(this, 150), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.gravity = Gravity.CENTER;
        timePickerView.setLayoutParams(layoutParams1);
        timeLayout.addView(timePickerView);

        //日期选择业务
        dateLayout.setVisibility(View.VISIBLE);
        configurePicker(datePicker);
        // Children from index 6 onward are hidden, keeping the leading six. Only year, month and
        // day are read from this picker, in updateDateTimeDesc and on save.
        datePickerView = (ViewGroup) datePicker.getContentView();
        for (int i = 6; i < datePickerView.getChildCount(); i++) {
            datePickerView.getChildAt(i).setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                Utils.dipToPixel(this, 200), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        datePickerView.setLayoutParams(layoutParams);
        dateLayout.addView(datePickerView);

        //月日选择业务
        configurePicker(yearPicker);
        // Children 0, 1 and everything from 6 onward are hidden, leaving children 2 to 5.
        // setRepeatFromYear reads only this picker's month and day.
        yearPickerView = (ViewGroup) yearPicker.getContentView();
        yearPickerView.getChildAt(0).setVisibility(View.GONE);
        yearPickerView.getChildAt(1).setVisibility(View.GONE);
        for (int i = 6; i < yearPickerView.getChildCount(); i++) {
            yearPickerView.getChildAt(i).setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                Utils.dipToPixel(this, 160), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = Gravity.CENTER;
        yearPickerView.setLayoutParams(layoutParams2);
        yearLayout.addView(yearPickerView);

        //每月重复的日期选择
        weekPicker = new SinglePicker<>(this, AlarmHelper.getDayOptions());
        weekPicker.setDividerColor(getResources().getColor(R.color.common_divider));
        weekPicker.setCycleDisable(true);
        weekPicker.setTextColor(
                getResources().getColor(R.color.common_content_text),
                getResources().getColor(R.color.common_text_light_gray)
        );
        weekPicker.setOffset(2);
        // The month row's text follows the wheel only while the type is 3 (monthly). In other
        // types the wheel is hidden and its text is refreshed by updateDateTimeDesc.
        weekPicker.setOnWheelListener(new SinglePicker.OnWheelListener<String>() {
            @Override
            public void onWheeled(int index, String item) {
                LogUtil.logDebug(TAG, "onWheeled" + index);
                if (mRepeatType == 3) {
                    monthItem.setDesc(item);
                }
            }
        });
        //设置默认的初始值，repeat第2-3位代表每月的日期
        int repeatDay = Integer.parseInt(alarmItem.repeat.substring(2, 4));
        if(repeatDay != 0) {
            repeatDay -= 1;
        }
        weekPicker.setSelectedIndex(repeatDay);
        monthLayout.addView(weekPicker.getContentView());

        // Listeners are attached before the first refresh. updateDateTimeDesc then fills the row
        // texts from the seeded pickers, updateUI shows the rows for the loaded type, and
        // updateSaveButton sets the done button from the loaded text.
        addInputWatcher();
        // 设置下拉项和选择器的监听事件
        setDropListeners();
        updateDateTimeDesc();
        updateUI(mRepeatType);
        updateSaveButton();
    }

    /**
     * Applies shared colours, labels and non-cycling wheels, then selects the starting date and
     * time. Calendar months are zero-based while the picker's are one-based, so March
     * (Calendar.MONTH 2) is passed as 3.
     */
    private void configurePicker(DateTimePicker picker) {
        picker.setTextColor(0xff000000);
        picker.setDividerColor(getResources().getColor(R.color.common_divider));
        picker.setLabelTextColor(0xff000000);
        picker.setTopLineColor(0xff000000);
        picker.setTitleTextColor(0xff000000);
        picker.setCycleDisable(true);
        picker.setLabel("年", "月", "日", "时", "分");
        picker.setTopLineVisible(false);
        // When editing, the pickers start at the item's stored datetime; when creating, they start
        // at myCalendar.
        if (isEdit) {
            Calendar calendar = alarmItem.getDatetime();
            picker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        } else {
            picker.setSelectedItem(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH) + 1,
                    myCalendar.get(Calendar.DAY_OF_MONTH), myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE));
        }
    }

    /**
     * 更新列表中显示的时间日期
     */
    private void updateDateTimeDesc() {
        // The local calendar shadows the field myCalendar. The field is left untouched here.
        Calendar myCalendar = Calendar.getInstance();
        // Combines yearPicker's date with timePicker's time into the month-day text of the yearly
        // row. The picker returns months as strings such as "03", so 1 is subtracted to get
        // Calendar month 2.
        myCalendar.set(Integer.parseInt(yearPicker.getSelectedYear()), Integer.parseInt(yearPicker.getSelectedMonth()) - 1, Integer.parseInt(yearPicker.getSelectedDay()), Integer.parseInt(timePicker.getSelectedHour()), Integer.parseInt(timePicker.getSelectedMinute()), 0);
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日", Locale.CHINA);
        String timeStr2 = sdf2.format(myCalendar.getTime());
        yearItem.setDesc(timeStr2);
        monthItem.setDesc(weekPicker.getSelectedItem());
        // This second set overwrites every date and time field, so nothing from yearPicker's date
        // remains. The date row and the time row are both formatted from this value.
        myCalendar.set(Integer.parseInt(datePicker.getSelectedYear()), Integer.parseInt(datePicker.getSelectedMonth()) - 1, Integer.parseInt(datePicker.getSelectedDay()), Integer.parseInt(timePicker.getSelectedHour()), Integer.parseInt(timePicker.getSelectedMinute()), 0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        String timeStr = sdf.format(myCalendar.getTime());
        dateItem.setDesc(timeStr);
        SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm", Locale.CHINA);
        String timeStr3 = sdf3.format(myCalendar.getTime());
        timeItem.setDesc(timeStr3);
    }

    /**
     * Resets to a baseline: every type-dependent row and panel is hidden, and the time row is
     * visible but collapsed. updateUI then turns on only what the current type needs.
     */
    private void hideAllItems() {
        weekItem.setVisibility(View.GONE);
        dateItem.setVisibility(View.GONE);
        monthItem.setVisibility(View.GONE);
        yearItem.setVisibility(View.GONE);

        dateLayout.setVisibility(View.GONE);
        monthLayout.setVisibility(View.GONE);
        yearLayout.setVisibility(View.GONE);

        timeItem.setVisibility(View.VISIBLE);
        timeItem.setDropState(false);
        timeLayout.setVisibility(View.GONE);
    }

    /**
     * The parameter shadows the field of the same name, and every shown caller passes that field.
     * The type row's text always comes from the repeat string, not from the number.
     */
    private void updateUI(int mRepeatType) {
        LogUtil.logDebug(TAG, "updateUI = " + mRepeatType + " mItem.repeat=" + alarmItem.repeat);
        typeItem.setDesc(AlarmHelper.getRepeatDesc(alarmItem.repeat));
        hideAllItems();
        switch (mRepeatType) {
            //添加仅一次的提醒
            case 0:
                // Once only: the date row is shown collapsed and the time panel is open.
                dateItem.setVisibility(View.VISIBLE);
                dateItem.setDropState(false);
                dateLayout.setVisibility(View.GONE);
                timeItem.setDropState(true);
                timeLayout.setVisibility(View.VISIBLE);
                break;
            // Daily: only the time is chosen, so the date row stays hidden.
            case 1:
                dateItem.setVisibility(View.GONE);
                dateItem.setDropState(false);
                dateLayout.setVisibility(View.GONE);
                timeItem.setDropState(true);
                timeLayout.setVisibility(View.VISIBLE);
                break;
            // Types 2, 5 and 6 share the weekday row, whose text comes from
            // AlarmHelper.formatRepeat on the current repeat string. The time panel is open.
            case 2:
            case 5:
            case 6:
                weekItem.setVisibility(View.VISIBLE);
                String desc = AlarmHelper.formatRepeat(alarmItem,alarmItem.repeat,false,true,false);
                weekItem.setDesc(desc);
                timeItem.setDropState(true);
                timeLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                // Monthly: the day-of-month wheel is open, and the time row stays visible but
                // collapsed from hideAllItems.
                monthItem.setVisibility(View.VISIBLE);
                monthItem.setDropState(true);
                monthLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                // Yearly: the month-day wheels are open, and the time row again stays collapsed.
                yearItem.setVisibility(View.VISIBLE);
                yearItem.setDropState(true);
                yearLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logDebug(TAG, "onActivityResult requestCode=" + requestCode);
        // Request 2 comes from the weekday row. The sub-screen returns a repeat string, and the
        // type is re-derived from that string.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                alarmItem.repeat = data.getStringExtra("extra_selected_repeat_type");
                mRepeatType = AlarmHelper.getRepeatType(alarmItem.repeat);
                updateUI(mRepeatType);
            }
        } else if (requestCode == 3) {
            // Request 3 comes from the type row and returns an int under the same extra key. Each
            // fixed type gets a template string, while monthly and yearly are built from the
            // current picker selections.
            if (resultCode == RESULT_OK) {
                mRepeatType = data.getIntExtra("extra_selected_repeat_type", 0);
                //仅一次
                if (mRepeatType == 0) {
                    // All eleven characters are zero.
                    alarmItem.repeat = "00000000000";
                }
                //每天
                else if (mRepeatType == 1) {
                    // Daily sets all of the last seven characters to 1.
                    alarmItem.repeat = "00001111111";
                }
                //每周
                else if (mRepeatType == 2) {
                    alarmItem.repeat = "00001000000";
                } else if (mRepeatType == 5) {
                    alarmItem.repeat = "00001111100";
                }else if (mRepeatType == 6) {
                    alarmItem.repeat = "00000000011";
                } else if (mRepeatType == 3) {
                    //每月
                    setRepeatFromWeek();
                }else if (mRepeatType == 4) {
                    //每年
                    setRepeatFromYear();
                }
                updateUI(mRepeatType);
            }
        }
    }

    /**
     * Writes the selected day of month into characters 2 and 3. For example, index 4 gives day 5
     * and "00050000000", while index 14 gives day 15 and "00150000000". The result is always 11
     * characters.
     */
    private void setRepeatFromWeek() {
        //月选择的重复字段转换
        int day = weekPicker.getSelectedIndex() + 1;
        if (day > 9) {
            alarmItem.repeat = "00" + day + "0000000";
        } else {
            alarmItem.repeat = "000" + day + "0000000";
        }
    }

    /**
     * Writes month and day into the first four characters and zeroes the rest. For example, month
     * 3 with an earlier "00150000000" first gives "03150000000"; day 7 then gives "03070000000".
     */
    private void setRepeatFromYear() {
        //年选择的重复字段转换
        //月设置
        int month = Integer.parseInt(yearPicker.getSelectedMonth());
        if (month > 9) {
            alarmItem.repeat = month + alarmItem.repeat.substring(2, 4) + "0000000";
        } else {
            alarmItem.repeat = "0" + month + alarmItem.repeat.substring(2, 4) + "0000000";
        }
        //日设置
        int day = Integer.parseInt(yearPicker.getSelectedDay());
        // The day step keeps only the two month characters, so the day digits carried over in the
        // month step are always replaced.
        if (day > 9) {
            alarmItem.repeat = alarmItem.repeat.substring(0, 2) + day + "0000000";
        } else {
            alarmItem.repeat = alarmItem.repeat.substring(0, 2) + "0" + day + "0000000";
        }
    }


    /**
     *  填充原有数据
     */
    private void loadAlarmItem() {
        // An item in the intent means edit mode. Without one, a new item starts as once-only at
        // the current time.
        alarmItem = (AlarmItem) getIntent().getSerializableExtra("extra_item");
        if (alarmItem != null) {
            isEdit = true;
            editState = 1;
            setTitleText(getString(R.string.reminder_edit_title));
        } else {
            setTitleText(getString(R.string.reminder_add_title));
            alarmItem = new AlarmItem();
            alarmItem.repeat = "00000000000";
            alarmItem.setDatetime(Calendar.getInstance());
        }
        // Normalising a null event to an empty string lets initViews set the text without a null
        // check.
        if (alarmItem.event == null) {
            alarmItem.event = "";
        }
        mRepeatType = AlarmHelper.getRepeatType(alarmItem.repeat);

        // Copies the loaded fields one by one, so later assignments to alarmItem's fields do not
        // change what editReminder receives as the before-state.
        originalItem = new AlarmItem();
        originalItem.time = alarmItem.time;
        originalItem.repeat = alarmItem.repeat;
        originalItem.token = alarmItem.token;
        originalItem.date = alarmItem.date;
        originalItem.choose = alarmItem.choose;
        originalItem.event = alarmItem.event;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drop_type:
                // The type screen receives the current repeat string and a flag to also offer
                // yearly. Its int result arrives in onActivityResult under request 3.
                LogUtil.logDebug(TAG, "mItem.repeat=" + alarmItem.repeat);
                // 重新选择闹钟类型
                Intent intent = new Intent(ReminderEditActivity.this, RepeatTypeActivity.class);
                intent.putExtra("extra_repeat", alarmItem.repeat);
                // 添加是否显示年重复的标识信息
                intent.putExtra("extra_repeat_year", true);
                startActivityForResult(intent, 3);
                break;
            case R.id.drop_week:
                // The weekday screen edits the repeat string itself. Its result arrives under
                // request 2.
                Intent intent1 = new Intent(ReminderEditActivity.this, AlarmRepeatActivity.class);
                intent1.putExtra("extra_selected_repeat_type", alarmItem.repeat);
                startActivityForResult(intent1, 2);
                break;
            case R.id.title_text_right:
                // Checks run in order (non-blank text, not all punctuation, network available),
                // and each failure returns before alarmItem is touched.
                if (TextUtils.isEmpty(et.getText().toString().trim())) {
                    ToastUtil.showToast(this, "请输入提醒事件");
                    return;
                }

                //内容不能全是标点符号
                if (isAllPunctuation(et.getText().toString().trim())) {
                    ToastUtil.showToast(this, "请输入中英文，或者数字");
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.showNetworkError();
                    return;
                }

                // The saved date always comes from datePicker and the time from timePicker,
                // whatever the repeat type. Seconds are zeroed and the month is converted back to
                // zero-based.
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(Integer.parseInt(datePicker.getSelectedYear()), Integer.parseInt(datePicker.getSelectedMonth()) - 1, Integer.parseInt(datePicker.getSelectedDay()),
                        Integer.parseInt(timePicker.getSelectedHour()), Integer.parseInt(timePicker.getSelectedMinute()), 0);
                alarmItem.setDatetime(myCalendar);

                alarmItem.setEvent(et.getText().toString().trim());

                // This conversion only feeds the debug log of date and time.
                AlarmBean test = AlarmItem.toAlarmBean(alarmItem);
                LogUtil.logDebug(TAG, "date=" + test.getDate() + " time=" + test.getTime());


                // The repeat string is rebuilt at save for types 0, 1, 3 and 4 so it matches the
                // current pickers. Types 2, 5 and 6 keep the string last set by a sub-screen.
                if (mRepeatType == 0) {
                    alarmItem.repeat = "00000000000";
                } else if (mRepeatType == 1) {
                    alarmItem.repeat = "00001111111";
                } else if (mRepeatType == 3) {
                    //每月
                    setRepeatFromWeek();
                } else if (mRepeatType == 4) {
                    //每年
                    setRepeatFromYear();
                }

                LogUtil.logDebug(TAG, "isEdit=" + isEdit);
                final Call<AlarmResponseBean> call;
                // A new item is sent with setReminder. An edit sends both the loaded snapshot and
                // the changed item.
                if (!isEdit) {
                    AlarmRequest setAlarmService = new AlarmRequest();
                    call = setAlarmService.setReminder(alarmItem);
                } else {
                    AlarmRequest editAlarmService = new AlarmRequest();
                    call = editAlarmService.editReminder(originalItem, alarmItem);
                }

                // An empty token counts as adding rather than editing for the progress text, the
                // result text and the statistics event name.
                if (TextUtils.isEmpty(alarmItem.token)) {
                    LoadingHelper.showLoading(ReminderEditActivity.this, R.drawable.progress_center_img, "正在添加", true);
                } else {
                    LoadingHelper.showLoading(ReminderEditActivity.this, R.drawable.progress_center_img, "正在修改", true);
                }
                // The done button is disabled and greyed while the request is in flight.
                // onResponse and onFailure both turn it back on.
                getRightTextView().setEnabled(false);
                getRightTextView().setTextColor(getResources().getColor(R.color.color_common_text_8888));
                call.enqueue(new Callback<AlarmResponseBean>() {
                    // Shows the success icon with text, then hides it and closes the screen after
                    // 1000 ms.
                    void handleSuccess() {
                        reportResult(true, false);
                        String toast = TextUtils.isEmpty(alarmItem.token) ? "添加成功" : "修改成功";
                        LoadingHelper.showLoading(ReminderEditActivity.this, R.drawable.alarm_ok_icon, toast, false);
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LoadingHelper.hideLoading(ReminderEditActivity.this);
                                finish();
                            }
                        }, 1000);
                    }

                    // Sends one statistics event with two yes/no parameters: success, and whether
                    // the count limit was hit. The event name depends on whether the item had a
                    // token.
                    void reportResult(boolean isSuccess, boolean isReachMax) {
                        Map<String, String> param = new HashMap<>();
                        if (isSuccess) {
                            param.put("是否成功", "是");
                            param.put("是否超过个数限制", "否");
                        } else {
                            if (isReachMax) {
                                param.put("是否超过个数限制", "是");
                            } else {
                                param.put("是否超过个数限制", "否");
                            }
                            param.put("是否成功", "否");
                        }
                        if (TextUtils.isEmpty(alarmItem.token)) {
                            StatService.onEvent(ReminderEditActivity.this,
                                    "click_remind_add_done_LJ", "添加提醒", 1, param);
                        } else {
                            StatService.onEvent(ReminderEditActivity.this,
                                    "click_remind_edit_done_LJ", "修改提醒", 1, param);
                        }
                    }

                    // Shows the failure icon for 1000 ms and keeps the screen open, so the user
                    // can retry.
                    void handleFailure(boolean isReachMax) {
                        reportResult(false, isReachMax);
                        String toast = TextUtils.isEmpty(alarmItem.token) ? "添加失败" : "修改失败";
                        LoadingHelper.showLoading(ReminderEditActivity.this, R.drawable.alarm_fail_icon, toast, false);
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LoadingHelper.hideLoading(ReminderEditActivity.this);
                            }
                        }, 1000);
                    }

                    @Override
                    public void onResponse(Call<AlarmResponseBean> call, Response<AlarmResponseBean> response) {
                        LogUtil.logDebug(TAG, "onResponse : " + response.toString());
                        getRightTextView().setEnabled(true);
                        getRightTextView().setTextColor(getResources().getColor(R.color.black));

                        // An HTTP success still depends on the body's code. 200 and 202 count as
                        // saved; 405, 410, 420 and 450 get specific toasts and a failure event,
                        // with only 420 marked as over the limit; any other code goes to
                        // handleFailure.
                        if (response.isSuccessful()) {
                            AlarmResponseBean bean = response.body();
                            LogUtil.logDebug(TAG, "onResponse : " + bean.toString());
                            LoadingHelper.hideLoading(ReminderEditActivity.this);
                            try {
                                switch (bean.getCode()) {
                                    case 200:
                                    case 202:
                                        handleSuccess();
                                        break;
                                    case 405:
                                        showToast("您已设置此提醒");
                                        reportResult(false, false);
                                        break;
                                    case 410:
                                        showToast("不能设置两个以上该时间点的提醒");
                                        reportResult(false, false);
                                        break;
                                    case 420:
                                        showToast("提醒不能超过20个");
                                        reportResult(false, true);
                                        break;
                                    case 450:
                                        showToast("不能设置过去的提醒");
                                        reportResult(false, false);
                                        break;
                                    default:
                                        handleFailure(false);
                                        break;
                                }
                            } catch (Exception e) {
                                // Any exception thrown while handling the code is treated as a
                                // plain failure.
                                e.printStackTrace();
                                handleFailure(false);
                            }

                        } else {
                            // A non-2xx HTTP status is treated as a plain failure.
                            handleFailure(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<AlarmResponseBean> call, Throwable t) {
                        LogUtil.logDebug(TAG, "onFailure");
                        // A transport failure hides the progress indicator before showing the
                        // failure state, then re-enables the done button.
                        LoadingHelper.hideLoading(ReminderEditActivity.this);
                        handleFailure(false);
                        getRightTextView().setEnabled(true);
                        getRightTextView().setTextColor(getResources().getColor(R.color.black));
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Collapses every picker row and hides every panel, then marks only the given row open.
     * Callers make the matching panel visible afterwards, so at most one panel shows.
     */
    private void expandDropItem(DropItemView dropItemView) {
        dateItem.setDropStateOnly(false);
        timeItem.setDropStateOnly(false);
        monthItem.setDropStateOnly(false);
        yearItem.setDropStateOnly(false);
        yearLayout.setVisibility(View.GONE);
        dateLayout.setVisibility(View.GONE);
        monthLayout.setVisibility(View.GONE);
        timeLayout.setVisibility(View.GONE);
        // 设置当前下拉项为展开状态
        dropItemView.setDropStateOnly(true);
    }

    private void setDropListeners() {
        // Each row listener hides the keyboard, then either opens its own panel through
        // expandDropItem or hides it when the row closes.
        dateItem.setOnDropListener(new DropItemView.OnDropListener() {
            @Override
            public void onDropStateChanged(boolean isOpen) {


                imm.hideSoftInputFromWindow(dateItem.getWindowToken(), 0); //强制隐藏键盘
                if (isOpen) {
                    expandDropItem(dateItem);
                    dateLayout.setVisibility(View.VISIBLE);
                } else {
                    dateLayout.setVisibility(View.GONE);
                }
            }
        });
        timeItem.setOnDropListener(new DropItemView.OnDropListener() {
            @Override
            public void onDropStateChanged(boolean isOpen) {


                imm.hideSoftInputFromWindow(timeItem.getWindowToken(), 0); //强制隐藏键盘
                if (isOpen) {
                    expandDropItem(timeItem);
                    timeLayout.setVisibility(View.VISIBLE);
                } else {
                    timeLayout.setVisibility(View.GONE);
                }
            }
        });
        monthItem.setOnDropListener(new DropItemView.OnDropListener() {
            @Override
            public void onDropStateChanged(boolean isOpen) {

                imm.hideSoftInputFromWindow(monthItem.getWindowToken(), 0); //强制隐藏键盘
                if (isOpen) {
                    expandDropItem(monthItem);
                    monthLayout.setVisibility(View.VISIBLE);
                } else {
                    monthLayout.setVisibility(View.GONE);
                }
            }
        });
        yearItem.setOnDropListener(new DropItemView.OnDropListener() {
            @Override
            public void onDropStateChanged(boolean isOpen) {


                imm.hideSoftInputFromWindow(yearItem.getWindowToken(), 0); //强制隐藏键盘
                if (isOpen) {
                    expandDropItem(yearItem);
                    yearLayout.setVisibility(View.VISIBLE);
                } else {
                    yearLayout.setVisibility(View.GONE);
                }
            }
        });


        // Only hour and minute changes refresh the row texts, since only those are read from
        // timePicker.
        timePicker.setOnWheelListener(new DateTimePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(final int index, String item) {
            }

            @Override
            public void onMonthWheeled(final int index, String item) {
            }

            @Override
            public void onDayWheeled(final int index, String item) {
            }

            @Override
            public void onHourWheeled(final int index, String item) {
                updateDateTimeDesc();
            }

            @Override
            public void onMinuteWheeled(final int index, String item) {
                updateDateTimeDesc();
            }
        });

        // Year, month and day changes refresh the date row text.
        datePicker.setOnWheelListener(new DateTimePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(final int index, String item) {
                updateDateTimeDesc();
            }

            @Override
            public void onMonthWheeled(final int index, String item) {
                updateDateTimeDesc();
            }

            @Override
            public void onDayWheeled(final int index, String item) {
                updateDateTimeDesc();
            }

            @Override
            public void onHourWheeled(final int index, String item) {
            }

            @Override
            public void onMinuteWheeled(final int index, String item) {
            }
        });

        // Month and day changes refresh the yearly row text. The year wheel is hidden, so its
        // callback does nothing.
        yearPicker.setOnWheelListener(new DateTimePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(final int index, String item) {
            }

            @Override
            public void onMonthWheeled(final int index, String item) {
                updateDateTimeDesc();
            }

            @Override
            public void onDayWheeled(final int index, String item) {
                updateDateTimeDesc();
            }

            @Override
            public void onHourWheeled(final int index, String item) {
            }

            @Override
            public void onMinuteWheeled(final int index, String item) {

            }
        });
    }

    /**
     * 监听输入内容并过滤不允许的字符
     */
    private void addInputWatcher() {
        // beforeTextChanged records the old text, and onTextChanged filters the new text and may
        // write the result back.
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                beforeS = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // If the filtered text differs, it replaces the field's text and the caret moves
                // to the end. Calling setText re-enters this watcher, but on that pass the text
                // already passes the filter, so it comes back unchanged and the loop stops.
                String editable = et.getText().toString();
                String time = stringFilter(editable.toString(), beforeS);
                if (!editable.equals(time)) {
                    et.setText(time);
                    et.setSelection(time.length());
                }
                updateSaveButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    //检查是不是全为标点符号
    private boolean isAllPunctuation(String str) {
        //\x20\x21\x28\x29\x2C\x2E\x3F  半角符号  对应空格，！，（，），，，。，？
        String reg = "[^。？！，、（）\\x20\\x21\\x28\\x29\\x2C\\x2E\\x3F]+";
        // find looks for any run of characters outside the listed punctuation and space. If there
        // is none, the string is all such characters. For example, "！？" gives true and "a！" gives
        // false.
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(str);
        return !matcher.find();
    }


    /**
     * Returns the text the field should hold: the previous text if any character falls outside the
     * allowed set, the first 60 characters if the text is longer, or the text itself otherwise.
     */
    public String stringFilter(String str, String strbf) throws PatternSyntaxException {
        // 只允许字母、数字、中文和部分标点
        String regEx = "[^a-zA-Z0-9\u4e00-\u9fa5。？！，、\\x21\\x2C\\x2E\\x3F]+"; // \x21\x2C\x2E\x3F 为半角的 ！，，，。，？
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        String result = strbf;
        // One disallowed character rejects the whole change. For example, typing "#" after "abc"
        // gives "abc#", and "abc" is returned.
        if (m.find()) {
            ToastUtil.showToast(this, "请输入中英文，或者数字");
        } else {
            // Over-long input is cut rather than rejected, so pasting 70 allowed characters keeps
            // the first 60.
            if (str.length() > 60) {
                ToastUtil.showToast(this, "请输入60个字以内的内容");
                result = str.substring(0, 60);

            } else {
                // find has just failed, so nothing matches and replaceAll returns str unchanged.
                result = m.replaceAll("");
            }
        }
        return result;
    }

    /**
     * 设置保存按钮是否可用
     */
    private void updateSaveButton() {
        // Whitespace-only text counts as empty, matching the trim used by the save checks.
        if (TextUtils.isEmpty(et.getText().toString().trim())) {
            getRightTextView().setEnabled(false);
            getRightTextView().setTextColor(getResources().getColor(R.color.color_common_text_8888));
        } else {
            getRightTextView().setEnabled(true);
            getRightTextView().setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * This wrapper calls the ToastUtil overload that takes no context. The save path's response
     * handling uses it for the specific error codes.
     */
    private void showToast(String text) {
        ToastUtil.showToast(text);
    }
}
