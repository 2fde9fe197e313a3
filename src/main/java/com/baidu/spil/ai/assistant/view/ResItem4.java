/*
 * An empty ConstraintLayout subclass that inflates nothing and only forwards its constructors to
 * the superclass.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

public class ResItem4 extends ConstraintLayout {
    private static final String TAG = ResItem4.class.getSimpleName();

    protected ResItem4() {
        super(null);
    }

    public ResItem4(Context context) {
        super(context);
    }

    public ResItem4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
