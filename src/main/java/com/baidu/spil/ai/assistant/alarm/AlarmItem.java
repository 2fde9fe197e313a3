/*
 * Holds one alarm or reminder as raw strings (date, time, a repeat code, token and event text)
 * plus a parsed Calendar, and converts it to and from the network AlarmBean and a JSONObject. The
 * conversions that build an item rebuild datetime by joining the date (or today, when the date is
 * empty) with the time in the pattern "yyyy-MM-dd HH:mm:ss". The display getters read that
 * Calendar, not the raw time string. The choose flag is shared with the reminder list, which
 * toggles and reads it while selecting rows for deletion, and compareTo lets that list sort items
 * by time.
 */
package com.baidu.spil.ai.assistant.alarm;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.sdk.httplibrary.bean.AlarmBean;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmItem implements Serializable, Comparable<AlarmItem> {
  String date;
  String time;
  String repeat;
  String token;
  String event;

  /**
   * Starts as the moment the object is created, and keeps that value whenever a conversion fails
   * to parse the date and time.
   */
  Calendar datetime = Calendar.getInstance();
  /**
   * Selection mark that the list adapter sets and reads in edit mode; no conversion copies it.
   */
  boolean choose;

  /**
   * The pattern "a" yields only the AM/PM marker of datetime, in the Simplified Chinese locale.
   */
  public String getAmorPm() {
    SimpleDateFormat sdf = new SimpleDateFormat("a", Locale.SIMPLIFIED_CHINESE);
    return sdf.format(datetime.getTime());
  }

  /**
   * Formats the parsed datetime rather than the raw time field, so a stored "08:30:00" shows as
   * "08:30".
   */
  public String getTime() {
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.SIMPLIFIED_CHINESE);
    return sdf.format(datetime.getTime());
  }

  public String getRepeatDesc() {
    return AlarmHelper.describeRepeat(this, repeat, true);
  }

  /**
   * 如果只设置了一天的闹钟，周、年、月的日期都是0.
   *
   * @return 如果只设置了一天的，返回true.
   */
  public boolean onlyOneTime() {
    // The first two characters of repeat are skipped. For example, "00000000000" returns true,
    // while "00000100000" returns false at index 5. A repeat of two characters or fewer also
    // returns true, and a null repeat throws.
    for (int i = 2; i < repeat.length(); i++) {
      if (repeat.charAt(i) != '0') {
        return false;
      }
    }
    return true;
  }

  public boolean getChoose() {
    return choose;
  }

  /**
   * to json.
   *
   * @param alarmItem the object.
   *
   * @return the json object.
   */
  public static JSONObject toJSON(AlarmItem alarmItem) {
    JSONObject alertItem = new JSONObject();
    try {
      alertItem.put("token", alarmItem.token);
      alertItem.put("repeat", alarmItem.repeat);
      // The date is sent only for a single-occurrence alarm; repeating ones carry just repeat and
      // time.
      if (alarmItem.onlyOneTime()) {
        alertItem.put("date", alarmItem.date);
      }
      alertItem.put("time", alarmItem.time);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return alertItem;
  }

  /**
   * to AlarmBean.
   *
   * @param alarmItem the object.
   *
   * @return alarmBean.
   */
  public static AlarmBean toAlarmBean(AlarmItem alarmItem) {
    // A null item gives a null bean.
    AlarmBean alertItem = null;
    if (alarmItem != null) {
      alertItem = new AlarmBean();
      if (alarmItem.onlyOneTime()) {
        alertItem.setDate(alarmItem.date);
      }
      alertItem.setRepeat(alarmItem.repeat);
      alertItem.setTime(alarmItem.time);
      alertItem.setToken(alarmItem.token);
      try {
        // The event is URL-encoded as UTF-8, so "a b" becomes "a+b". A null event leaves the
        // bean's event unset, and any encoding error falls back to the raw text.
        if (alarmItem.event != null) {
          String encodeEvent = URLEncoder.encode(alarmItem.event, "UTF-8");
          LogUtil.logDebug("AlarmItem", alarmItem.event + "=encodeEvent=" + encodeEvent);
          alertItem.setEvent(encodeEvent);
        }
      } catch (UnsupportedEncodingException e) {
        alertItem.setEvent(alarmItem.event);
        LogUtil.logError("AlarmItem", e.toString());
      } catch (Exception e) {
        alertItem.setEvent(alarmItem.event);
      }
    }
    return alertItem;
  }

  /**
   * to alarm item.
   *
   * @param alarmBean the alarm bean.
   * @return AlarmItem.
   */
  public static AlarmItem toAlarmItem(AlarmBean alarmBean) {
    AlarmItem alarmItem = null;
    if (alarmBean != null) {
      alarmItem = new AlarmItem();
      alarmItem.token = alarmBean.getToken();
      alarmItem.date = alarmBean.getDate();
      alarmItem.time = alarmBean.getTime();
      alarmItem.repeat = alarmBean.getRepeat();
      alarmItem.event = alarmBean.getEvent();

      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      Calendar calendar = Calendar.getInstance();
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      String today = sdf.format(calendar.getTime());
      // Example: an empty date with time "08:30:00" gives today's date followed by " 08:30:00".
      String datetime = ((TextUtils.isEmpty(alarmItem.date) ? today : alarmItem.date) + " " + alarmItem.time);
      // For this repeat type, the month and day come from the first four repeat characters and the
      // year is the current one. For example, repeat "0315..." with time "08:30:00" gives
      // "<current year>-03-15 08:30:00".
      if (AlarmHelper.getRepeatType(alarmItem.repeat) == 4) {
        datetime = calendar.get(Calendar.YEAR) + "-" + alarmItem.repeat.substring(0, 2)
            + "-" + alarmItem.repeat.substring(2, 4) + " " + alarmItem.time;
      }
      Date newDatetime;
      try {
        newDatetime = df.parse(datetime);
        alarmItem.datetime.setTime(newDatetime);
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
    return alarmItem;
  }

  /**
   * to alarm items.
   *
   * @param alarmBeans alarmBeans.
   * @return alarmItems.
   */
  public static List<AlarmItem> toAlarmItems(List<AlarmBean> alarmBeans) {
    List<AlarmItem> alarmItems = null;
    // Null or empty input returns null rather than an empty list, and a null bean inside the list
    // adds a null entry.
    if (alarmBeans != null && alarmBeans.size() > 0) {
      alarmItems = new ArrayList<AlarmItem>();
      for (AlarmBean alarmBean : alarmBeans) {
        alarmItems.add(toAlarmItem(alarmBean));
      }
    }
    return alarmItems;
  }

  /**
   * to AlertItem.
   *
   * @param t the object.
   *
   * @return AlertItem.
   */
  public static AlarmItem toAlertItem(JSONObject t) {
    AlarmItem alertItem = new AlarmItem();
    // Missing keys become empty strings. The event is never read here, and unlike toAlarmItem, the
    // repeat code does not affect the parsed date.
    alertItem.token = t.optString("token", "");
    alertItem.date = t.optString("date", "");
    alertItem.time = t.optString("time", "");
    alertItem.repeat = t.optString("repeat", "");

    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Calendar calendar = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    String today = sdf.format(calendar.getTime());
    String datetime = ((TextUtils.isEmpty(alertItem.date) ? today : alertItem.date) + " " + alertItem.time);
    Date newDatetime;
    try {
      newDatetime = df.parse(datetime);
      alertItem.datetime.setTime(newDatetime);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return alertItem;
  }

  public String getToken() {
    return token;
  }

  public Calendar getDatetime() {
    return datetime;
  }

  /**
   * Keeps the given Calendar itself, so later changes to c also change datetime; date and time are
   * refreshed only by this call.
   */
  public void setDatetime(Calendar c) {
    datetime = c;
    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
    /**
     * set the attributes from calendar.
     */
    date = sdfDate.format(c.getTime());
    time = sdfTime.format(c.getTime());
  }

  public void setEvent(String event) {
    this.event = event;
  }

  public String getEvent() {
    return event;
  }

  @Override
  public int compareTo(@NonNull AlarmItem other) {
    // Compares the raw strings, which matches clock order only while both are zero-padded (for
    // example "07:05:00" sorts before "18:00:00"). A null time throws.
    return time.compareTo(other.time);
  }
}
