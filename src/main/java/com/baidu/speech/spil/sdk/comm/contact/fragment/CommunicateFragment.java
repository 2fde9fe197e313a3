/*
 * Builds the communicate page's view once, in onCreateView, from the PhoneAccount singleton. The
 * single isBind check picks three things together: the state text, the label and target of the
 * action button, and whether the call-record entry shows. Each click listener only starts an
 * activity.
 */
package com.baidu.speech.spil.sdk.comm.contact.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.speech.spil.sdk.comm.contact.activity.CallRecordMainActivity;
import com.baidu.speech.spil.sdk.comm.contact.activity.ChooseLabelActivity;
import com.baidu.speech.spil.sdk.comm.contact.activity.ContactListActivity;
import com.baidu.spil.assistant.R;

/**
 * 对讲主页内容. It shows the state the account had when it was created: bound leads to the contact
 * list and the call records, unbound to activation (choose a label, then verify the phone).
 * ActiveEntryActivity creates a new one on every "update_communicate" event.
 */
public class CommunicateFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_communicate, container, false);
        TextView vState = (TextView) view.findViewById(R.id.communicate_state);
        TextView vAction = (TextView) view.findViewById(R.id.communicate_action);
        View vRecord = view.findViewById(R.id.communicate_record);
        // Read once per view creation, so a bind or unbind that happens while this view is shown
        // does not change it.
        if (PhoneAccount.getInstance().isBind()) {
            vState.setText(getString(R.string.communicate_state_bind, PhoneAccount.getInstance().getNickName()));
            vAction.setText(R.string.contract_list_title);
            vAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity() is evaluated at click time, so the fragment must still be
                    // attached when the user taps.
                    startActivity(new Intent(getActivity(), ContactListActivity.class));
                }
            });
            // Both branches set the record view's visibility explicitly, because the same layout
            // serves both states.
            vRecord.setVisibility(View.VISIBLE);
            vRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), CallRecordMainActivity.class));
                }
            });
        } else {
            vState.setText(R.string.communicate_state_unbind);
            vAction.setText(R.string.contract_active_title);
            vAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activation flow starts at label choice; phone verification follows from
                    // that screen.
                    startActivity(new Intent(getActivity(), ChooseLabelActivity.class));
                }
            });
            // GONE also removes the entry from layout, and no click listener is attached to it in
            // this branch.
            vRecord.setVisibility(View.GONE);
        }
        return view;
    }
}
