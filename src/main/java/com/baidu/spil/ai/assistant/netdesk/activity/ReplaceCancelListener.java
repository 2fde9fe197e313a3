/*
 * Records a StatService click event for the replace-cancel tap and does nothing else; the activity
 * serves only as the event's context.
 */
package com.baidu.spil.ai.assistant.netdesk.activity;

import android.view.View;

import com.baidu.mobstat.StatService;

class ReplaceCancelListener implements View.OnClickListener {

    final SearchActivity activity;

    ReplaceCancelListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        StatService.onEvent(activity, "Click_ND_Add_Rep_cancel_CR","取消", 1);
    }
}
