/*
 * Shows the user's reminders fetched from the server, and switches between a viewing mode and an
 * edit mode for multi-select deletion. The list reloads in onResume, and again when
 * ReminderEditActivity returns RESULT_OK for request code 1. loadData turns the server payload
 * into AlarmItems and hands them to ReminderAdapter. The public mode field is shared with the
 * adapter, which reads it when drawing rows and sets it back to MODE_VIEW after a successful
 * delete; updateUI swaps the title's add button for the footer buttons according to mode.
 */
package com.baidu.spil.ai.assistant.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.alarm.network.AlarmRequest;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.view.HintViewAlarm;
import com.baidu.spil.sdk.httplibrary.alarm.AlarmResponseBean;
import com.baidu.spil.sdk.httplibrary.alarm.ViewAlarmResponsePayload;
import com.baidu.spil.sdk.httplibrary.bean.AlarmBean;
import com.baidu.spil.sdk.httplibrary.directive.Directive;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 设置提醒
 */
public class ReminderActivity extends BaseActivity implements View.OnClickListener {
  public static final int MODE_VIEW = 0; // 非编辑状态
  public static final int MODE_EDIT = 1; // 编辑状态

  private ReminderAdapter adapter;
  private HintViewAlarm hintView;
  private ListView listView;
  private View footButton;
  /**
   * Written here, and by ReminderAdapter after a delete; the adapter reads it in getView to show
   * or hide checkboxes.
   */
  public int mode = MODE_VIEW;
  private AlarmRequest alarmRequest = new AlarmRequest();
  private Gson gson = new Gson();
  /**
   * Set on each load error and cleared on each HTTP response, so a retry tap reloads only while
   * the last attempt failed.
   */
  private boolean loadFailed = false;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reminder);
    initViews();
  }

  @Override
  protected void onResume() {
    super.onResume();
    loadData();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {
      // Leaves edit mode. The items' choose flags stay as they are until the next item long press
      // clears them.
      case R.id.btn_cancel:
        mode = MODE_VIEW;
        updateUI(mode);
        break;
      case R.id.btn_ok:
        // Only opens the confirm dialog. The switch back to MODE_VIEW happens later in the
        // adapter, so this updateUI keeps the edit layout.
        adapter.confirmDelete();
        updateUI(mode);
        break;
      case R.id.title_text_right:
        LogUtil.logDebug("ReminderActivity", "onClick title_text_right");
        // Started without asking for a result, so a new reminder appears through the reload in
        // onResume.
        startActivity(new Intent(this, ReminderEditActivity.class));
        StatService.onEvent(this, "click_remind_add_LJ", "添加提醒", 1);
        break;
      default:
        break;
    }
  }

  public void loadData() {
    // The hint view doubles as the list's empty view, so loading, error and no-reminder states all
    // appear in it.
    hintView.showLoading(this);
    alarmRequest.viewReminder().enqueue(new Callback<AlarmResponseBean>() {
      @Override
      public void onResponse(Call<AlarmResponseBean> call, Response<AlarmResponseBean> response) {
        // Cleared on any HTTP response, even an error one; showLoadError sets it again.
        loadFailed = false;
        if (response.isSuccessful()) {
          AlarmResponseBean bean = response.body();
          if (bean != null) {
            LogUtil.logDebug("ReminderActivity", "requestReminderView=" + bean.toString());
            // Only an in-body code of 200 counts as success. Other codes and an empty body show
            // the retryable error, just as a failed HTTP status does.
            if (bean.getCode() == 200) {
              Directive directive = bean.getDirective();
              if (directive != null) {
                ViewAlarmResponsePayload payload =
                    gson.fromJson(directive.getPayload(), ViewAlarmResponsePayload.class);
                List<AlarmBean> alarmBeans = payload.getAllAlarms();
                // With no alarms the hint is shown, and the adapter is cleared.
                if (alarmBeans != null && alarmBeans.size() > 0) {
                  List<AlarmItem> alarmItems = AlarmItem.toAlarmItems(alarmBeans);
                  if (alarmItems != null && alarmItems.size() > 0) {
                    adapter.setItems(alarmItems);
                  } else {
                    LogUtil.logError("ReminderActivity", "alarmItems is empty");
                  }
                } else {
                  LogUtil.logError("ReminderActivity", "alarmBeans is empty");
                  adapter.setItems(new ArrayList<AlarmItem>());
                  hintView.showHint(ReminderActivity.this, R.drawable.reminder_icon
                      , getString(R.string.alarm_none_hint), getString(R.string.reminder_none_query));
                }
              } else {
                // A null directive is only logged; the list and hint view are left as they were.
                LogUtil.logError("ReminderActivity", "directive is null");
              }
            } else {
              LogUtil.logDebug("ReminderActivity", "bean code = " + bean.getCode());
              showLoadError();
            }
          } else {
            showLoadError();
          }
        } else {
          LogUtil.logError("ReminderActivity", "response code = " + response.code());
          showLoadError();
        }
      }

      @Override
      public void onFailure(Call<AlarmResponseBean> call, Throwable t) {
        loadFailed = true;
        // The retry listener calls loadData only if no response has arrived since, as guarded by
        // loadFailed.
        hintView.showNetworkError(ReminderActivity.this, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (loadFailed) {
              loadData();
            }
          }
        });
      }
    });
  }

  private void showLoadError() {
    loadFailed = true;
    hintView.showNetworkError(this, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (loadFailed) {
          loadData();
        }
      }
    });
  }

  private void initViews() {
    hintView = (HintViewAlarm) findViewById(R.id.hint_view);

    setTitleText(getString(R.string.reminder_title));
    setRightText("");
    getRightTextView().setBackground(getResources().getDrawable(R.drawable.alarm_btn_add));
    getRightTextView().setOnClickListener(this);

    listView = (ListView) findViewById(R.id.listview);
    adapter = new ReminderAdapter(this);
    listView.setAdapter(adapter);
    listView.setEmptyView(hintView);

    // A long press on the list view itself enters edit mode and redraws rows, but does not call
    // updateUI.
    listView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        mode = MODE_EDIT;
        adapter.notifyModeChanged(mode);
        return true;
      }
    });
    footButton = findViewById(R.id.foot_button);
    // The footer holding cancel and confirm is shown only in edit mode.
    footButton.setVisibility(View.GONE);

    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        mode = MODE_EDIT;
        // Clears earlier marks first, so a long press starts a fresh selection holding just the
        // pressed row.
        adapter.clearChoices();
        adapter.toggleChoose(position);
        int chosenCount = adapter.countChosen();
        // Confirm is enabled only while at least one row is chosen; tapping off the single chosen
        // row disables it again.
        findViewById(R.id.btn_ok).setEnabled(chosenCount > 0);

        updateUI(mode);
        adapter.notifyDataSetChanged();
        return true;
      }
    });

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode a tap toggles the row's choice; in view mode it opens the editor, passing
        // the item as a Serializable extra.
        if (mode == MODE_EDIT) {
          adapter.toggleChoose(position);
          int chosenCount = adapter.countChosen();
          findViewById(R.id.btn_ok).setEnabled(chosenCount > 0);

          updateUI(mode);
          adapter.notifyDataSetChanged();
        } else if (mode == MODE_VIEW) {
          StatService.onEvent(ReminderActivity.this, "click_remind_edit_LJ", "点击", 1);
          AlarmItem item = adapter.getItemAt(position);
          Intent intent = new Intent(ReminderActivity.this, ReminderEditActivity.class);
          intent.putExtra("extra_item", item);
          // Request code 1 is the value onActivityResult checks before reloading.
          startActivityForResult(intent, 1);
        }
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any other result leaves the list as is, though onResume still reloads it.
    if (1 == requestCode) {
      switch (resultCode) {
        case RESULT_OK:
          loadData();
          break;
        default:
          break;
      }
    }
  }

  /**
   * 根据当前mode更新view的显示.
   */
  public void updateUI(int mode) {
    // Rows are redrawn first so their checkboxes follow the new mode.
    adapter.notifyModeChanged(mode);
    if (mode == MODE_VIEW) {
      findViewById(R.id.title_text_right).setVisibility(View.VISIBLE);
      footButton.setVisibility(View.GONE);
    } else {
      findViewById(R.id.title_text_right).setVisibility(View.GONE);
      footButton.setVisibility(View.VISIBLE);
    }
  }
}
