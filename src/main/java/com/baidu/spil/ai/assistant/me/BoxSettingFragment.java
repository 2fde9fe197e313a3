/*
 * Fragment that only inflates the activity_set_box layout that BoxSettingActivity uses, without
 * wiring any listeners or data to it.
 */
package com.baidu.spil.ai.assistant.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.spil.ai.assistant.R;

public class BoxSettingFragment extends Fragment {

    /**
     * Android recreates fragments through this public no-argument constructor.
     */
    public BoxSettingFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_set_box, container, false);
        return view;
    }
}
