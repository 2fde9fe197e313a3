/*
 * Click listener that makes its fragment load the drive audio list and open it after loading.
 */
package com.baidu.spil.ai.assistant.netdesk.fragment;

import android.view.View;

class NetDiskLoadClickListener implements View.OnClickListener {

    NetDeskFragment fragment;

    @Override
    public void onClick(View v) {
        fragment.loadNetDiskFiles(true);
    }
}
