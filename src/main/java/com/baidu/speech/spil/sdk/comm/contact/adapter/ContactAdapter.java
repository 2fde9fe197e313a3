/*
 * Lists call records as contacts sorted by pinyin. Each row has a circular name icon, the name,
 * and a letter header that appears only where a letter group begins. The caller's list is sorted
 * in place both at construction and when setCallRecordList replaces it, and the replacement then
 * asks the view to rebind. getPositionForSection lets a fast-scroll letter index jump to the first
 * record for a letter.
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

import com.baidu.speech.spil.sdk.comm.contact.activity.ContactListActivity;
import com.baidu.speech.spil.sdk.comm.contact.bean.CallRecord;
import com.baidu.speech.spil.sdk.comm.utils.CollectionUtil;
import com.baidu.speech.spil.sdk.comm.utils.PingYinUtil;
import com.baidu.speech.spil.sdk.comm.utils.PinyinComparatorCallRecord;
import com.baidu.speech.spil.sdk.comm.widget.CircleTextImage;
import com.baidu.spil.assistant.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    private List<CallRecord> callRecordList = new ArrayList<>();

    public ContactAdapter(Context context, List<CallRecord> callRecords) {
        this.mContext = context;
        this.callRecordList = callRecords;
        if (CollectionUtil.isEmpty(callRecords)) {
        } else {
            // The headers in getView compare each row only with the row above, so they need this
            // sort.
            Collections.sort(callRecords, new PinyinComparatorCallRecord());
        }
    }

    public List<CallRecord> getCallRecordList() {
        return callRecordList;
    }

    public void setCallRecordList(List<CallRecord> callRecordList) {
        this.callRecordList = callRecordList;
        if (CollectionUtil.isEmpty(callRecordList)) {
        } else {
            // Re-sorting before notifying means the headers and section lookups see the letters
            // grouped together.
            Collections.sort(callRecordList, new PinyinComparatorCallRecord());
        }
        this.notifyDataSetChanged();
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
        final CallRecord callRecord = callRecordList.get(position);
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_item_delete, null);
            holder.vHead = (CircleTextImage) convertView.findViewById(R.id.contract_item_icon);
            // The small default width is applied only on inflation, because recycled rows keep it.
            holder.vHead.setDefaultWidth(CircleTextImage.DefaultLength.DEFAULT_WIDTH_SMALL);
            holder.vName = (TextView) convertView.findViewById(R.id.contract_item_nick);
            holder.vBind = (ImageView) convertView.findViewById(R.id.contract_item_bind);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The catalog view is looked up on every bind rather than cached in the Holder.
        TextView tvCatalog = (TextView) convertView.findViewById(R.id.contract_item_catalog);
        // Every name needs a non-empty first-spell string, since substring(0, 1) takes its first
        // character.
        String catalog = PingYinUtil.converterToFirstSpell(callRecord.getName())
                .substring(0, 1);
        // For rows spelled c, c, d, the header shows c on row 0, hides on row 1 and shows d on row
        // 2. Visibility is set on every branch, so a recycled row never keeps a stale header.
        if (position == 0) {
            tvCatalog.setVisibility(View.VISIBLE);
            tvCatalog.setText(catalog);
        } else {
            String lastCatalog = PingYinUtil.converterToFirstSpell(
                    callRecordList.get(position - 1).getName()).substring(0, 1);
            if (catalog.equals(lastCatalog)) {
                tvCatalog.setVisibility(View.GONE);
            } else {
                tvCatalog.setVisibility(View.VISIBLE);
                tvCatalog.setText(catalog);
            }
        }
        // The icon comes from the name alone, with no phone-number fallback, unlike
        // CallRecordAdapter.
        ContactListActivity.setHeadIcon(mContext,callRecord.getName(),holder.vHead);
        holder.vName.setText(callRecord.getName());


        return convertView;
    }

    /**
     * 根据首字母获取要强映射的位置
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // Scans from the top and returns the first row whose upper-cased first letter equals
        // sectionIndex read as a character code. For example, 'D' (68) finds row 2 in the c, c, d
        // list. When nothing matches it returns 0, the same as a match on the first row.
        int positionInlist = 0;
        for (int i = 0; i < callRecordList.size(); i++) {
            String LetterOfAdapter = PingYinUtil.converterToFirstSpell(callRecordList.get(i).getName()).substring(0, 1);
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
        public ImageView vBind;
    }

}
