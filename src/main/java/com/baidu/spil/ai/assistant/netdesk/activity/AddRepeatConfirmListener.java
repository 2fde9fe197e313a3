/*
 * Click handler that reports a confirm event through StatService and then continues the add flow
 * for its stored list. It opens the empty-folder dialog when the activity's hasEmpty flag is set,
 * and otherwise goes straight to destination choice.
 */
package com.baidu.spil.ai.assistant.netdesk.activity;

import android.view.View;

import com.baidu.mobstat.StatService;

import java.util.List;

class AddRepeatConfirmListener implements View.OnClickListener {
  final AddResourceActivity activity;
  final List list;

  AddRepeatConfirmListener(AddResourceActivity activity, List list) {
    this.activity = activity;
    this.list = list;
  }

  @Override
  public void onClick(View v) {
    StatService.onEvent(activity, "Click_ND_Add_Rep_ensure_CR", "确定", 1);
    if (activity.hasEmpty) {
      AddResourceActivity.openEmptyFolderDialog(activity, list);
    } else {
      AddResourceActivity.openChooseDest(activity, list);
    }
  }
}
