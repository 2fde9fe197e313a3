/*
 * Alarm list tab. It keeps the base class's getHintData hook but replaces onCreateView with its
 * own layout, so the inherited SkillTipsView field is never assigned here. bindViews fills an
 * AlarmListView with four fixed times and wires the add button to open AlarmAddActivity. The
 * launch uses request code 1003, the same code onActivityResult checks; a RESULT_OK result for
 * that code is only logged.
 */
package com.baidu.spil.ai.assistant.skill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.util.Utils;
import com.baidu.spil.ai.assistant.view.AlarmListView;

import java.util.ArrayList;
import java.util.List;

public class AlarmSkillListFragment extends AbstractSkillTipsFragment {

    protected AlarmListView vAlarmList;
    private TextView addAlarmButton;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_alarm_list, container, false);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View rootView) {
        vAlarmList = (AlarmListView) rootView.findViewById(R.id.skill_alarm_list_view);
        // The list comes from getHintData, the same hook the tips fragments use.
        vAlarmList.setListData(getHintData());

        addAlarmButton = (TextView) rootView.findViewById(R.id.skill_btn_add_alarm);
        addAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.log("TO add alarm");
                Intent it = new Intent(getActivity(), AlarmAddActivity.class);
                // Started on the host activity, not on the fragment; 1003 is the request code
                // matched in onActivityResult below.
                getActivity().startActivityForResult(it, 1003);
            }
        });
    }

    @Override
    List<String> getHintData() {
        return loadAlarmTimes();
    }

    /**
     * Fixed sample times in HH:mm form; nothing is read from storage.
     */
    private List<String> loadAlarmTimes() {
        List<String> items = new ArrayList<>();
        items.add("07:50");
        items.add("09:50");
        items.add("17:50");
        items.add("22:50");
        return items;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: a cancelled AlarmAddActivity returns a code other than
        // RESULT_OK, and other request codes belong to other launches.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 1003) {
            Utils.log("getTime");
        }
    }
}
