/*
 * Backs a batch-add list of call records where each row has a checkbox. It keeps two views of the
 * selection in step: a boolean per row position and a list of the chosen records. The records are
 * sorted by pinyin in place at construction, so positions refer to the sorted order and rows with
 * the same first letter sit together. Ticking a row updates both views and tells an optional
 * IUpdateCheckBox whether every record is now selected. initCheck selects or clears all rows at
 * once.
 */
package com.baidu.speech.spil.sdk.comm.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.comm.contact.activity.AddContactBatchActivity;
import com.baidu.speech.spil.sdk.comm.contact.bean.CallRecord;
import com.baidu.speech.spil.sdk.comm.utils.PingYinUtil;
import com.baidu.speech.spil.sdk.comm.utils.PinyinComparatorCallRecord;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.assistant.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddContactBatchAdapter extends BaseAdapter implements SectionIndexer {

    private static final String TAG = AddContactBatchActivity.class.getSimpleName();
    private Context mContext;
    private IUpdateCheckBox updateCheckBox;
    private List<CallRecord> callRecordList;
    /**
     * Holds the records that are currently ticked. updateAddList fills it all at once and the row
     * listeners change it one record at a time. contains and remove compare entries through
     * CallRecord equality.
     */
    private List<CallRecord> addList = new ArrayList<>();//选中的列表

    /**
     * 点击的check数组 是否
     */
    private boolean[] isCheckedArray;

    public AddContactBatchAdapter(Context context, List<CallRecord> callRecords) {
        this.mContext = context;
        this.callRecordList = callRecords;
        // The array is sized once here, so it assumes the record list keeps this length. initCheck
        // and getView both index it by row position.
        isCheckedArray = new boolean[callRecordList.size()];
        initCheck(false);
        // Sorting after initCheck cannot misalign flags and rows, because initCheck gave every
        // slot the same value.
        Collections.sort(callRecordList, new PinyinComparatorCallRecord());
    }

    public List<CallRecord> getAddList() {
        return addList;
    }

    public void setAddList(List<CallRecord> addList) {
        this.addList = addList;
    }

    /**
     * 初始化check状态
     */
    public void initCheck(boolean isAll) {
        // Sets every row to the same flag and then makes addList match: all records when isAll is
        // true, none when false. For example, initCheck(true) on 4 records leaves 4 true flags and
        // 4 entries in addList.
        for (int i = 0; i < callRecordList.size(); i++) {
            isCheckedArray[i] = isAll;
        }
        updateAddList(isAll);
        // Re-sorting here is harmless to the flags, since they are all equal at this point.
        Collections.sort(callRecordList, new PinyinComparatorCallRecord());
    }

    /**
     * 更新添加列表
     */
    private void updateAddList(boolean isAll) {
        if (isAll) {
            // Clearing before addAll stops select-all from doubling the entries when it is applied
            // twice.
            addList.clear();
            addList.addAll(callRecordList);
        } else {
            addList.clear();
        }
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

    public View getView(final int position, View convertView, ViewGroup parent) {
        LogUtil.logError(TAG, "getView  position " + position);
        final CallRecord callRecord = callRecordList.get(position);
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // A row view is inflated only when none is recycled, and its child views are cached in
            // a Holder stored as the view's tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_add_batch, null);
            holder.vHead = (ImageView) convertView.findViewById(R.id.contract_item_icon);
            holder.vName = (TextView) convertView.findViewById(R.id.contract_item_nick);
            holder.vNumber = (TextView) convertView.findViewById(R.id.contract_item_number);
            holder.vCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.tvCatalog = (TextView) convertView.findViewById(R.id.contract_item_catalog);
            holder.vCheckBox.setTag(position);
            convertView.setTag(holder);
            LogUtil.logError(TAG, "setTag position "+position);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The header letter is the first character of the name's first-spell string, so that
        // string must not be empty.
        String catalog = PingYinUtil.converterToFirstSpell(callRecord.getName())
                .substring(0, 1);
        // A header shows only where a letter group begins: always on row 0, and on any later row
        // whose letter differs from the row above. For rows spelled a, a, b, rows 0 and 2 show a
        // header and row 1 hides it. This depends on the list being sorted.
        if (position == 0) {
            holder.tvCatalog.setVisibility(View.VISIBLE);
            holder.tvCatalog.setText(catalog);
        } else {
            String lastCatalog = PingYinUtil.converterToFirstSpell(
                    callRecordList.get(position - 1).getName()).substring(0, 1);
            if (catalog.equals(lastCatalog)) {
                holder.tvCatalog.setVisibility(View.GONE);
            } else {
                holder.tvCatalog.setVisibility(View.VISIBLE);
                holder.tvCatalog.setText(catalog);
            }
        }
        final Holder  holder1 =holder;
        // The listener is replaced on every bind before setChecked runs below. A recycled checkbox
        // therefore never fires a listener still bound to its previous position, and the later
        // setChecked reaches this listener with the row's own flag.
        holder.vCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    LogUtil.logError(TAG, "onCheckedChanged position " + position);
                    if (position < isCheckedArray.length) {
                        isCheckedArray[position] = isChecked;
                    }
                    // Re-applies the stored flag, which equals isChecked at this point, so
                    // CompoundButton raises no further change event.
                    holder1.vCheckBox.setChecked(isCheckedArray[position]);
                    CallRecord callRecord1 = callRecordList.get(position);
                    if (isCheckedArray[position]) {
                        // The contains check stops a record being added twice, for example when a
                        // recycled, unticked checkbox is set to true for a row that is already in
                        // addList.
                        if (!addList.contains(callRecord1)) {
                            addList.add(callRecord1);
                        }
                        if (updateCheckBox != null) {
                            // Select-all is reported only when the selection covers every record.
                            // With 3 records, ticking the third makes 3 == 3 and reports true; any
                            // later untick reports false.
                            if (addList.size() == callRecordList.size()) {
                                updateCheckBox.updateCheckBox(true);
                            } else {
                                updateCheckBox.updateCheckBox(false);
                            }
                        }
                        LogUtil.logError(TAG, "callRecordList " + callRecordList.size() + " position " + position + "addList size " + addList.size());
                    } else {
                        addList.remove(callRecord1);
                        if (updateCheckBox != null) {
                            if (addList.size() == callRecordList.size()) {
                                updateCheckBox.updateCheckBox(true);
                            } else {
                                updateCheckBox.updateCheckBox(false);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the handler is printed and swallowed rather than passed on
                    // to the view.
                    e.printStackTrace();
                }
            }
        });
        holder.vName.setText(callRecord.getName());
        holder.vNumber.setText(callRecord.getPhone());
        // Head images cycle through the five HEADS entries by position, so row 7 uses index 7 % 5
        // = 2.
        holder.vHead.setImageResource(AdapterConstants.HEADS[position % 5]);
        if (position < callRecordList.size()) {
            LogUtil.logError(TAG, "getView setChecked  position "+position);
            // Setting the checkbox from the stored flag goes through the listener above, which
            // keeps addList in step with the flags.
            holder.vCheckBox.setChecked(isCheckedArray[position]);

        }
        return convertView;
    }

    /**
     * 根据首字母获取要强映射的位置
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns the first row whose first-spell letter, upper-cased, equals sectionIndex read as
        // a character code, or 0 when no row matches. With sectionIndex 'B' (66) and rows spelled
        // a, b, b, it returns 1. A miss looks the same as a match on row 0.
        int positionInList = 0;
        for (int i = 0; i < callRecordList.size(); i++) {
            String LetterOfAdapter = PingYinUtil.converterToFirstSpell(callRecordList.get(i).getName()).substring(0, 1);
            char japanLetterPinYin = LetterOfAdapter.toUpperCase().charAt(0);
            if (japanLetterPinYin == sectionIndex) {
                positionInList = i;
                break;
            }
        }
        return positionInList;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    public IUpdateCheckBox getUpdateCheckBox() {
        return updateCheckBox;
    }

    /**
     * After each checkbox change the listener gets true if every record is ticked and false
     * otherwise.
     */
    public void setUpdateCheckBox(IUpdateCheckBox updateCheckBox) {
        this.updateCheckBox = updateCheckBox;
    }

    public interface IUpdateCheckBox {
        void updateCheckBox(boolean isAll);
    }

    public static class Holder {
        public ImageView vHead;
        public TextView vName;
        public TextView vNumber;
        public CheckBox vCheckBox;
        public TextView tvCatalog;

    }

}
