/*
 * Concrete CommonPopup that uses title_popup as its frame layout and layout_item_pop for each row,
 * sized by the caller.
 */
package com.baidu.speech.spil.sdk.comm.widget;

import android.content.Context;

import com.baidu.spil.assistant.R;

public class TitlePopup extends CommonPopup {

    @Override
    public int getPopWindowBaseView() {
        return R.layout.title_popup;
    }

    @Override
    public int getPopWindowItemView() {
        return R.layout.layout_item_pop;
    }

    public TitlePopup(Context context, int width, int height) {
        super(context, width, height);
    }
}
