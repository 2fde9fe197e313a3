/*
 * Lists contacts chosen for import, with each row showing a rotating head image, a name, a phone
 * number and a delete button. The list is sorted by pinyin when it is passed to the constructor or
 * to setCallRecordList, and both sort the caller's list in place. Delete removes the row from that
 * same list and redraws, so a caller holding the list sees the removal. getPositionForSection
 * finds the first row whose pinyin initials start with a given letter.
 */
package com.baidu.speech.spil.sdk.comm.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.comm.contact.bean.CallRecord;
import com.baidu.speech.spil.sdk.comm.utils.CollectionUtil;
import com.baidu.speech.spil.sdk.comm.utils.PingYinUtil;
import com.baidu.speech.spil.sdk.comm.utils.PinyinComparatorCallRecord;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.assistant.R;

import java.util.Collections;
import java.util.List;

public class ImportContactAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    private List<CallRecord> callRecordList;
    private DataObserver dataObserver;

    public ImportContactAdapter(Context context, List<CallRecord> arrays) {
        mContext = context;
        this.callRecordList = arrays;
        if (!CollectionUtil.isEmpty(arrays)) {
            // Collections.sort reorders the list the caller passed in, not a copy.
            Collections.sort(callRecordList, new PinyinComparatorCallRecord());
        }
    }

    public List<CallRecord> getCallRecordList() {
        return callRecordList;
    }

    /**
     * Holds the new list by reference, sorts it when it is not empty, then redraws.
     */
    public void setCallRecordList(List<CallRecord> callRecordList) {
        this.callRecordList = callRecordList;
        if (!CollectionUtil.isEmpty(this.callRecordList)) {
            Collections.sort(this.callRecordList, new PinyinComparatorCallRecord());
        }
        notifyDataSetChanged();
        LogUtil.logError("ImportContactAdapter", "callRecordList size " + callRecordList.size());
    }

    @Override
    public int getCount() {
        return callRecordList.size();
    }

    @Override
    public Object getItem(int position) {
        return callRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id changes after a delete.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CallRecord record = callRecordList.get(position);
        final Holder holder;
        // A new row inflates the layout and caches its views in a Holder. A recycled row reads
        // them back from the view tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_import_item_delete, null);
            holder.vHead = convertView.findViewById(R.id.contract_item_icon);
            holder.vDelete = convertView.findViewById(R.id.contract_item_delete);
            holder.vName = convertView.findViewById(R.id.contract_item_nick);
            holder.vPhone = convertView.findViewById(R.id.contract_item_number);
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        // Head images cycle every five rows; for example, position 12 uses HEADS[2]. The image
        // belongs to the row position, not to the contact.
        holder.vHead.setImageResource(AdapterConstants.HEADS[position % 5]);
        holder.vName.setText(record.getName());
        holder.vPhone.setText(record.getPhone());
        // The listener is rebound on every bind so it removes this row's current index.
        // notifyDataSetChanged then rebinds the remaining rows with their shifted positions.
        holder.vDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callRecordList.remove(position);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < callRecordList.size(); i++) {
            // Takes the first pinyin initial, upper-cased, and compares it as a char with section;
            // for example, section 'L' matches a name whose initials begin with "l".
            String l = PingYinUtil.converterToFirstSpell(callRecordList.get(i).getName()).substring(0, 1).toUpperCase();
            char firstChar = l.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        // Returns the top row when no contact starts with that letter.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0, and getSections returns null, so only the
        // letter-to-position lookup is provided.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    public static class Holder {
        public ImageView vHead;
        public TextView vName;
        public TextView vPhone;
        public ImageView vDelete;
    }

    public DataObserver getDataObserver() {
        return dataObserver;
    }

    public void setDataObserver(DataObserver dataObserver) {
        this.dataObserver = dataObserver;
    }

    /**
     * Callback type for passing a contact list to a listener, stored through setDataObserver.
     */
    public interface DataObserver {
        void dataChanged(List<CallRecord> list);
    }
}
