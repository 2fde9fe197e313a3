/*
 * Backs the reminder list: it keeps AlarmItems sorted by time, draws each row according to the
 * owning ReminderActivity's mode, and carries out multi-select deletion. Selection lives in each
 * item's choose flag, which is toggled and counted here on behalf of the activity's click
 * handlers. Deleting goes through confirmDelete's dialog, a network check, then deleteChosen,
 * which sends the chosen items in one request. On success it removes them locally and returns the
 * activity to MODE_VIEW; after one second it hides the loading dialog and reloads if nothing is
 * left. The activity passed in must be a ReminderActivity, since its mode field and methods are
 * reached by casting.
 */
package com.baidu.spil.ai.assistant.alarm;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.alarm.network.AlarmRequest;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LoadingHelper;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.sdk.httplibrary.alarm.AlarmResponseBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReminderAdapter extends BaseAdapter {
  /**
   * Starts empty so getCount works before the first load.
   */
  private List<AlarmItem> items = new ArrayList<>();
  private Activity activity;

  public ReminderAdapter(Activity activity) {
    this.activity = activity;
  }

  /**
   * The mode argument is unused; getView reads the mode from the activity, so this call only
   * redraws.
   */
  public void notifyModeChanged(int mode) {
    notifyDataSetChanged();
  }

  public void setItems(List<AlarmItem> newItems) {
    // Sorts the caller's list in place by AlarmItem.compareTo and keeps that same list object, so
    // later changes by the caller show up here.
    Collections.sort(newItems);
    this.items = newItems;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return getItemAt(position);
  }

  public AlarmItem getItemAt(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Row positions double as ids, so an id can refer to a different item after a reload or
    // deletion.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final ViewHolder holder;

    // Rows are inflated once, and their subviews are cached in a ViewHolder tag for reuse when the
    // list recycles views.
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = LayoutInflater.from(activity).inflate(R.layout.item_set_reminder, null);
      holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
      holder.repeatText = (TextView) convertView.findViewById(R.id.tv_repeat);
      holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
      holder.eventText = (TextView) convertView.findViewById(R.id.tv_event);
      holder.background = (LinearLayout) convertView.findViewById(R.id.ll_background);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    final AlarmItem alertItem = items.get(position);
    // Checkboxes and the highlight color appear only in edit mode; in view mode every row is white
    // regardless of choose.
    if (((ReminderActivity) activity).mode == ReminderActivity.MODE_VIEW) {
      holder.checkBox.setVisibility(View.GONE);
      holder.background.setBackgroundColor(activity.getResources().getColor(R.color.white));
    } else {
      holder.checkBox.setVisibility(View.VISIBLE);
      if (alertItem.getChoose()) {
        holder.background.setBackgroundColor(activity.getResources().getColor(R.color.alarm_checked_background));
      } else {
        holder.background.setBackgroundColor(activity.getResources().getColor(R.color.white));
      }
    }
    // A null or blank event is shown as the default text "提醒".
    if (alertItem.getEvent() == null || TextUtils.isEmpty(alertItem.getEvent().trim())) {
      holder.eventText.setText("提醒");
    } else {
      holder.eventText.setText(alertItem.getEvent());
    }
    holder.timeText.setText(alertItem.getTime());
    holder.repeatText.setText(alertItem.getRepeatDesc());
    // The checkbox only mirrors choose. Ticking it by hand recolors the row but does not change
    // the item's flag, which changes only through toggleChoose.
    holder.checkBox.setChecked(alertItem.getChoose());

    final ViewHolder viewHolder = holder;
    // A new listener is set on each bind, because a recycled row can show a different position.
    holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (((ReminderActivity) activity).mode == ReminderActivity.MODE_EDIT && isChecked) {
          viewHolder.background.setBackgroundColor(activity.getResources().getColor(R.color.alarm_checked_background));
        } else {
          viewHolder.background.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }
      }
    });
    return convertView;
  }

  /**
   * Confirm and delete the items that chosen.
   */
  void confirmDelete() {
    DialogUtil.showOkCancelDialog(activity, "确定要删除提醒吗？", new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The connectivity check runs on the dialog's confirm, so nothing is sent while offline
        // and the selection is kept.
        if (!NetworkUtils.isNetworkAvailable()) {
          ToastUtil.showNetworkUnavailable();
          return;
        }
        deleteChosen();
      }
    }, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
  }

  /**
   * Delete the items that chosen.
   */
  void deleteChosen() {
    final ArrayList<AlarmItem> chosen = new ArrayList<AlarmItem>();
    // Walks from the end, so chosen lists items in reverse display order.
    for (int i = getCount() - 1; i >= 0; i--) {
      AlarmItem item = getItemAt(i);
      if (item.getChoose()) {
        chosen.add(item);
      }
    }
    // With nothing chosen, the user gets only a toast and no request is sent.
    if (chosen.size() <= 0) {
      ToastUtil.show(activity, "请选择要删除的提醒~");
    } else {
      LoadingHelper.showLoading(activity, null, "正在删除", true);
      AlarmRequest request = new AlarmRequest();
      request.deleteReminders(chosen).enqueue(new Callback<AlarmResponseBean>() {
        @Override
        public void onResponse(Call<AlarmResponseBean> call, Response<AlarmResponseBean> response) {
          // Success needs HTTP success, a body and an in-body code of 200. Anything else is
          // reported as a failure and nothing is removed.
          boolean ok = response.isSuccessful() && response.body() != null
              && response.body().getCode() == 200;
          HashMap<String, String> map = new HashMap<>();
          map.put("是否成功", ok ? "是" : "否");
          // The outcome is recorded with StatService under one event id, with "是否成功" marking
          // success.
          StatService.onEvent(activity, "click_remind_delete_LJ", "提醒删除", 1, map);
          showDeleteResult(ok, ok ? "删除成功" : "删除失败");
        }

        @Override
        public void onFailure(Call<AlarmResponseBean> call, Throwable t) {
          HashMap<String, String> map = new HashMap<>();
          map.put("是否成功", "否");
          StatService.onEvent(activity, "click_remind_delete_LJ", "提醒删除", 1, map);
          showDeleteResult(false, "删除失败");
        }

        void showDeleteResult(boolean success, String hint) {
          if (success) {
            for (AlarmItem item : chosen) {
              // AlarmItem defines no equals, so removal matches the very objects collected in
              // chosen.
              items.remove(item);
            }
            notifyDataSetChanged();
            LoadingHelper.showLoading(activity, Integer.valueOf(R.drawable.alarm_ok_icon), hint, false);
            ((ReminderActivity) activity).mode = ReminderActivity.MODE_VIEW;
            ((ReminderActivity) activity).updateUI(((ReminderActivity) activity).mode);
          } else {
            LoadingHelper.showLoading(activity, Integer.valueOf(R.drawable.alarm_fail_icon), hint, false);
          }
          // The result dialog stays up for 1000 ms before it is hidden.
          activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
              LoadingHelper.hideLoading(activity);
              // reload once every reminder has been deleted
              if (items.size() == 0) {
                ((ReminderActivity) activity).loadData();
              }
            }
          }, 1000);
        }
      });

      // Runs right after the request is queued and before any response, so the list redraws under
      // the loading dialog.
      notifyDataSetChanged();
    }
  }

  void toggleChoose(int position) {
    AlarmItem item = getItemAt(position);
    // Flips the flag on the item at that sorted position; the caller redraws afterwards.
    item.choose = !item.choose;
  }

  int countChosen() {
    int count = 0;
    for (int i = 0; i < getCount(); i++) {
      AlarmItem item = getItemAt(i);
      if (item.choose) {
        count++;
      }
    }
    return count;
  }

  /**
   * Unmarks every item without redrawing; callers call notifyDataSetChanged themselves.
   */
  public void clearChoices() {
    for (int i = 0; i < getCount(); i++) {
      getItemAt(i).choose = false;
    }
  }

  /**
   * Caches each row's subviews so getView skips repeated findViewById calls.
   */
  static class ViewHolder {
    CheckBox checkBox;
    LinearLayout background;
    TextView repeatText;
    TextView timeText;
    TextView eventText;
  }
}
