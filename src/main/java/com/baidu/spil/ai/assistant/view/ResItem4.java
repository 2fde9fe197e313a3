package com.baidu.spil.ai.assistant.view;

import android.support.constraint.ConstraintLayout;

public class ResItem4 extends ConstraintLayout {
    private static final String TAG = ResItem4.class.getSimpleName();

    /**
     * Sole constructor takes no Context, so XML inflation cannot create this view.
     */
    protected ResItem4() {
        super(null);
    }
}
