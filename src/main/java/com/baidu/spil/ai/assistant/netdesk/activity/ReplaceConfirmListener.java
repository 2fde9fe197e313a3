/*
 * Records a StatService event for the replace-confirm tap, then reads the activity's
 * hasEmptyFolder flag, last set by checkSelectedFiles, to either show the empty-folder dialog or
 * go straight to destination choice with the list.
 */
package com.baidu.spil.ai.assistant.netdesk.activity;

import android.view.View;

import com.baidu.mobstat.StatService;

import java.util.List;

class ReplaceConfirmListener implements View.OnClickListener {

    final SearchActivity activity;
    final List list;

    ReplaceConfirmListener(SearchActivity activity, List list1) {
        this.activity = activity;
        list = list1;
    }

    @Override
    public void onClick(View view) {
        StatService.onEvent(activity, "Click_ND_Add_Rep_ensure_CR","确定", 1);

        if (activity.hasEmptyFolder) {
            activity.showEmptyFolderDialog(list);
        } else {
            activity.goToChooseDest(list);
        }
    }
}
