/*
 * Shows call records sorted by Record's own ordering. Each row has a circular text icon, a display
 * name, and time-tip and time texts built by TimeTools. The display name is the record's name, or
 * its phone number when the name is empty, and the same value seeds the head icon. A fast-scroll
 * index maps a letter back to the first record whose name starts with it in first-spell form.
 */
package com.baidu.speech.spil.sdk.comm.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.comm.contact.activity.ContactListActivity;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.Record;
import com.baidu.speech.spil.sdk.comm.contact.utils.TimeTools;
import com.baidu.speech.spil.sdk.comm.utils.CollectionUtil;
import com.baidu.speech.spil.sdk.comm.utils.PingYinUtil;
import com.baidu.speech.spil.sdk.comm.widget.CircleTextImage;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.assistant.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CallRecordAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    /**
     * The constructor replaces this initial empty list with its argument, so the adapter holds the
     * caller's list itself.
     */
    private List<Record> recordList = new ArrayList<>();

    public CallRecordAdapter(Context context, List<Record> records) {
        this.mContext = context;
        this.recordList = records;
        if (CollectionUtil.isEmpty(recordList)) {
        } else {
            // Collections.sort reorders the caller's list in place by Record's natural ordering.
            // Lists that CollectionUtil reports as empty are left unsorted.
            Collections.sort(recordList);
        }
    }

    public List<Record> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<Record> recordList) {
        this.recordList = recordList;
        if (CollectionUtil.isEmpty(recordList)) {
        } else {
            Collections.sort(recordList);
        }
        // Notifying after sorting makes the view rebind in the new order.
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return recordList.size();
    }

    public Object getItem(int position) {
        return recordList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final Record record = recordList.get(position);
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.callrecord_item, null);
            holder.vHead = (CircleTextImage) convertView.findViewById(R.id.contract_item_icon);
            // The small default width is set only when the row is inflated, because recycled rows
            // keep it.
            holder.vHead.setDefaultWidth(CircleTextImage.DefaultLength.DEFAULT_WIDTH_SMALL);
            holder.vName = (TextView) convertView.findViewById(R.id.contract_item_nick);
            holder.vTips = (TextView) convertView.findViewById(R.id.contract_item_tips);
            holder.vTime = (TextView) convertView.findViewById(R.id.contract_item_time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Logs every record as it is bound, so this runs for each row shown.
        LogUtil.logError("record " + record.toString());
        // A record with an empty name shows its phone number and also draws its icon from it.
        ContactListActivity.setHeadIcon(mContext,TextUtils.isEmpty(record.getName())?record.getPhone():record.getName() ,holder.vHead);
        holder.vName.setText(TextUtils.isEmpty(record.getName())?record.getPhone():record.getName());
        holder.vTips.setText(TimeTools.getRecordTimeTips(mContext, record));
        holder.vTime.setText(TimeTools.getRecordTime(mContext, record));
        return convertView;
    }

    /**
     * 根据首字母获取要强映射的位置
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // Unlike the other adapters, this skips rows whose first-spell string is empty instead of
        // indexing into it. Records without a name therefore never match a section, even though
        // they display their phone number. The result is the first matching row, or 0.
        int positionInlist = 0;
        for (int i = 0; i < recordList.size(); i++) {
            String firstSpell = PingYinUtil.converterToFirstSpell(recordList.get(i).getName());
            if (TextUtils.isEmpty(firstSpell)) {
                continue;
            }
            String LetterOfAdapter = firstSpell.substring(0, 1);
            char japanLetterPinYin = LetterOfAdapter.toUpperCase().charAt(0);
            if (japanLetterPinYin == sectionIndex) {
                positionInlist = i;
                break;
            }
        }
        return positionInlist;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    public static class Holder {
        public CircleTextImage vHead;
        public TextView vName;
        public TextView vTips;
        public TextView vTime;
    }

}
