/*
 * Binds a list of CallLog entries to rows, in the order the list is given. Each row shows a cycled
 * head image, the name, a text for the log type and the raw date value. A separate isChanged flag
 * is kept beside the list and pushed to a DataObserver whenever it is set; it has no effect on
 * what getView renders.
 */
package com.baidu.speech.spil.sdk.comm.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.speech.spil.sdk.comm.contact.bean.CallLog;
import com.baidu.speech.spil.sdk.comm.contact.bean.CallLogType;
import com.baidu.spil.assistant.R;

import java.util.List;

public class CallLogListAdapter extends BaseAdapter {
    /**
     * Change this only through setChanged, which also notifies the observer.
     */
    private boolean isChanged = false;
    private List<CallLog> callRecordList;
    private DataObserver dataObserver;
    private Context mContext;

    public CallLogListAdapter(Context context, List<CallLog> callRecords) {
        this.mContext = context;
        this.callRecordList = callRecords;
    }

    public boolean isChanged() {
        return isChanged;
    }

    public void setChanged(boolean changed) {
        isChanged = changed;
        // Calls the observer unconditionally, so setDataObserver must run before setChanged or
        // this throws a NullPointerException.
        dataObserver.onChanged(isChanged);
    }

    public List<CallLog> getCallLogList() {
        return callRecordList;
    }

    public void setCallLogList(List<CallLog> callLogList) {
        this.callRecordList = callLogList;
        // Swapping the list and notifying makes the attached view re-query getCount and rebind its
        // rows.
        notifyDataSetChanged();
    }

    public int getCount() {
        return callRecordList.size();
    }

    public Object getItem(int position) {
        return callRecordList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final CallLog callRecord = callRecordList.get(position);
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // A row is inflated only when there is no recycled view, and its child views are
            // cached in the Holder stored as the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_call_log_item_, null);
            holder.vHead = (ImageView) convertView.findViewById(R.id.contract_item_icon);
            holder.vName = (TextView) convertView.findViewById(R.id.contract_item_nick);
            holder.vTips = (TextView) convertView.findViewById(R.id.contract_item_number);
            holder.vTime = (TextView) convertView.findViewById(R.id.contract_item_time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Uses the same five-image cycle as the other adapters, so position 6 uses HEADS[1].
        holder.vHead.setImageResource(AdapterConstants.HEADS[position % 5]);
        holder.vName.setText(callRecord.getName());
        holder.vTips.setText(CallLogType.getTypeString(callRecord.getType()));
        // The date is shown as its plain string form, with no formatting.
        holder.vTime.setText(String.valueOf(callRecord.getDate()));
        if (callRecord.getPhone().equals(PhoneAccount.getInstance().getPhone()) && callRecord.getName().equals(PhoneAccount.getInstance().getNickName())) {
        }
        return convertView;
    }

    public DataObserver getDataObserver() {
        return dataObserver;
    }

    public void setDataObserver(DataObserver dataObserver) {
        this.dataObserver = dataObserver;
    }

    public interface DataObserver {
        void onChanged(boolean isDataChanged);
    }

    public static class Holder {
        public ImageView vHead;
        public TextView vName;
        public TextView vTips;
        public TextView vTime;
    }

}
