/*
 * Lets the user pick weekdays for a repeating alarm and returns them as an eleven-character repeat
 * string. Positions 4 to 10 map to Monday through Sunday. The incoming extra
 * "extra_selected_repeat_type" presets the seven checkboxes, and the result writes only those
 * positions back, with every other position set to zero. The result is set when the user leaves by
 * the back key or the title back button.
 */
package com.baidu.spil.ai.assistant.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.view.SelectItemView;

public class AlarmRepeatActivity extends Activity implements View.OnClickListener {
  private SelectItemView[] selectItems;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_set_alarm_clock_repeat);
    findViewById(R.id.title_choose_back).setOnClickListener(this);

    TextView tvCenter = findViewById(R.id.title_text_center);
    tvCenter.setText("日期");

    // The order matches repeat-string positions 4 to 10, with Monday first.
    selectItems = new SelectItemView[]{
        findViewById(R.id.select_monday)
        , findViewById(R.id.select_tuesday)
        , findViewById(R.id.select_wednesday)
        , findViewById(R.id.select_thursday)
        , findViewById(R.id.select_friday)
        , findViewById(R.id.select_saturday)
        , findViewById(R.id.select_sunday)
    };
    // Must run after selectItems is filled, since onNewIntent indexes into it.
    onNewIntent(getIntent());

    for (final SelectItemView selectItem : selectItems) {
      selectItem.setOnItemClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // the last checked day cannot be unchecked
          if (countChecked() != 1 || !selectItem.isChecked()) {
            selectItem.setCheck(!selectItem.isChecked());
          }
        }
      });
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    String selectedRepeat = intent.getStringExtra("extra_selected_repeat_type");
    // The extra must be present and at least eleven characters long. For example, "00001010000"
    // checks Monday (index 4) and Wednesday (index 6).
    char[] chars = selectedRepeat.toCharArray();
    for (int i = 0; i < selectItems.length; i++) {
      selectItems[i].setCheck(chars[i + 4] == '1');
    }
  }

  @Override
  public void onBackPressed() {
    saveResultAndFinish();
    finish();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {
      case R.id.title_choose_back:
        saveResultAndFinish();
        break;
      default:
        break;
    }
  }

  private void saveResultAndFinish() {
    // Every position outside 4 to 10 is returned as '0', whatever the incoming string held there.
    char[] chars = "00000000000".toCharArray();
    for (int i = 0; i < selectItems.length; i++) {
      chars[i + 4] = selectItems[i].isChecked() ? '1' : '0';
    }
    String result = new String(chars);
    Intent intent = new Intent();
    intent.putExtra("extra_selected_repeat_type", result);
    setResult(RESULT_OK, intent);
    finish();
  }

  private int countChecked() {
    int count = 0;
    for (SelectItemView item : selectItems) {
      if (item.isChecked()) {
        ++count;
      }
    }
    return count;
  }
}
