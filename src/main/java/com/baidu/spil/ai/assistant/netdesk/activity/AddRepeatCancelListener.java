/*
 * Click handler that only reports a cancel event through the mobstat StatService, using the
 * activity as context; it changes no activity state and starts nothing.
 */
package com.baidu.spil.ai.assistant.netdesk.activity;

import android.view.View;

import com.baidu.mobstat.StatService;

class AddRepeatCancelListener implements View.OnClickListener {
  final AddResourceActivity activity;

  AddRepeatCancelListener(AddResourceActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    StatService.onEvent(activity, "Click_ND_Add_Rep_cancel_CR", "取消", 1);
  }
}
