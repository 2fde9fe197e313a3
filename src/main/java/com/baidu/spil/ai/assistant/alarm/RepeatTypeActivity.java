/*
 * Shows a list of seven alarm repeat choices and returns the one the user picks to the calling
 * screen. On start it reads the current repeat string and a year flag from the launching intent,
 * and asks AlarmHelper which choice that string matches. It then checks only that row. Tapping a
 * row that is not already checked sends back that row's index under "extra_selected_repeat_type"
 * with RESULT_OK and closes the screen. Row positions in the items array and the returned codes
 * follow the same 0–6 order.
 */
package com.baidu.spil.ai.assistant.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.view.SelectItemView;

public class RepeatTypeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 重复信息，长度11的0或1字符串
     */
    public static final String EXTRA_REPEAT = "extra_repeat";
    /**
     * boolean,表示全部重复是否有设置年的重复，true为有，false为没有
     */
    public static final String EXTRA_REPEAT_YEAR = "extra_repeat_year";
    private SelectItemView oneTimeItem, everyDayItem, everyWeekItem, weekdayItem, weekendItem;
    private SelectItemView everyMonthItem, everyYearItem;
    private boolean hasYearOption = false;// 重复中是否有每年的选择
    /**
     * Default of eleven '0' characters, used only when the activity has no intent; otherwise
     * initViews overwrites it with the EXTRA_REPEAT extra.
     */
    public String repeat = "00000000000";// 重复信息
    /**
     * Index i holds the row for repeat type i, so the index from AlarmHelper.getRepeatType selects
     * the row to check, and each onClick case sends its row's index.
     */
    private SelectItemView[] items = new SelectItemView[7];

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_repeat);
        initViews();
    }

    private void initViews() {
        String title = getString(R.string.select_date_title);
        Intent intent = getIntent();
        if (intent != null) {
            // Both extras replace the field defaults only when an intent exists; a missing year
            // extra reads as false.
            repeat = intent.getStringExtra(EXTRA_REPEAT);
            hasYearOption = intent.getBooleanExtra(EXTRA_REPEAT_YEAR, false);
        }

        setTitleText(title);
        oneTimeItem = ((SelectItemView) findViewById(R.id.select_one_time));
        everyDayItem = ((SelectItemView) findViewById(R.id.select_every_day));
        everyWeekItem = ((SelectItemView) findViewById(R.id.select_every_week));
        weekdayItem = ((SelectItemView) findViewById(R.id.select_weekday));
        weekendItem = ((SelectItemView) findViewById(R.id.select_weekend));
        everyMonthItem = ((SelectItemView) findViewById(R.id.select_every_month));
        everyYearItem = ((SelectItemView) findViewById(R.id.select_every_year));

        // Only the year row is made visible here; without the year option its visibility stays as
        // the layout sets it. The line child is hidden in whichever of the two rows is the last
        // option.
        if(hasYearOption) {
            everyYearItem.setVisibility(View.VISIBLE);
            everyYearItem.findViewById(R.id.line).setVisibility(View.GONE);
        }
        else {
            everyMonthItem.findViewById(R.id.line).setVisibility(View.GONE);
        }

        // The order must match the type codes. For example, slot 3 is the month row, so a type of
        // 3 checks "every month" and tapping it returns 3.
        items[0] = oneTimeItem;
        items[1] = everyDayItem;
        items[2] = everyWeekItem;
        items[3] = everyMonthItem;
        items[4] = everyYearItem;
        items[5] = weekdayItem;
        items[6] = weekendItem;

        // Every row reports to onClick, which tells rows apart by their view id, not by array
        // position.
        for (SelectItemView selectItemView : items) {
            selectItemView.setOnItemClickListener(this);
        }
        // Example: if getRepeatType returns 2, checkItem checks everyWeekItem and unchecks the
        // other six. A value outside 0–6 leaves all seven unchecked.
        int repeatType = AlarmHelper.getRepeatType(repeat);

        checkItem(repeatType);
    }

    /**
     * Sets every row's check state, so exactly one row, or none for an out-of-range position, ends
     * up checked.
     */
    private void checkItem(int position) {
        for (int i = 0; i < items.length; i++) {
            if (i == position) {
                items[i].setCheck(true);
            }
            else {
                items[i].setCheck(false);
            }

        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.select_one_time:
                // Tapping the row that is already checked does nothing, and the screen stays open.
                // Any other row ends the activity with its code.
                if (!oneTimeItem.isChecked()) {
                    Intent i = new Intent();
                    i.putExtra("extra_selected_repeat_type", 0);
                    setResult(RESULT_OK, i);
                    finish();
                }
                break;
            case R.id.select_every_day:
                if (!everyDayItem.isChecked()) {
                    Intent i = new Intent();
                    i.putExtra("extra_selected_repeat_type", 1);
                    setResult(RESULT_OK, i);
                    finish();
                }
                break;
            case R.id.select_every_week:
                if (!everyWeekItem.isChecked()) {
                    Intent i = new Intent();
                    i.putExtra("extra_selected_repeat_type", 2);
                    setResult(RESULT_OK, i);
                    finish();
                }
                break;
            case R.id.select_every_month:
                if (!everyMonthItem.isChecked()) {
                    Intent i = new Intent();
                    i.putExtra("extra_selected_repeat_type", 3);
                    setResult(RESULT_OK, i);
                    finish();
                }
                break;
            case R.id.select_every_year:
                if (!everyYearItem.isChecked()) {
                    Intent i = new Intent();
                    i.putExtra("extra_selected_repeat_type", 4);
                    setResult(RESULT_OK, i);
                    finish();
                }
                break;
            case R.id.select_weekday:
                if (!weekdayItem.isChecked()) {
                    Intent i = new Intent();
                    i.putExtra("extra_selected_repeat_type", 5);
                    setResult(RESULT_OK, i);
                    finish();
                }
                break;
            case R.id.select_weekend:
                if (!weekendItem.isChecked()) {
                    Intent i = new Intent();
                    i.putExtra("extra_selected_repeat_type", 6);
                    setResult(RESULT_OK, i);
                    finish();
                }
                break;
        }
    }
}
