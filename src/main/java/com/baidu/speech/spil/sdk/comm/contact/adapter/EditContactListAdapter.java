/*
 * Shows an editable contact list in which each CallRecord row has a rotating head image, a name, a
 * phone number, and delete and edit buttons. The list is sorted by pinyin in the constructor and
 * after every replacement, and the adapter mutates it in place on delete or rename. Each delete or
 * rename goes through setChanged, which records the flag and passes it to the DataObserver.
 * Renaming opens an EditPopupWindow whose OK button checks the new name, re-inserts the record and
 * re-sorts the list. getPositionForSection maps a letter to the first row whose pinyin initials
 * start with it.
 */
package com.baidu.speech.spil.sdk.comm.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.comm.contact.bean.CallRecord;
import com.baidu.speech.spil.sdk.comm.contact.net.DataUtils;
import com.baidu.speech.spil.sdk.comm.utils.CollectionUtil;
import com.baidu.speech.spil.sdk.comm.utils.PingYinUtil;
import com.baidu.speech.spil.sdk.comm.utils.PinyinComparatorCallRecord;
import com.baidu.speech.spil.sdk.comm.widget.BasePopupWindow;
import com.baidu.speech.spil.sdk.comm.widget.EditPopupWindow;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.assistant.R;

import java.util.Collections;
import java.util.List;

public class EditContactListAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    private List<CallRecord> callRecordList;
    /**
     * Becomes true after any delete or rename, and stays true until setChanged(false) is called.
     */
    private boolean isChanged = false;
    private DataObserver dataObserver;
    /**
     * Holds the popup built by the latest edit click. Each edit click replaces it.
     */
    private BasePopupWindow popupWindow;

    public EditContactListAdapter(Context context, List<CallRecord> arrays) {
        mContext = context;
        this.callRecordList = arrays;
        if (!CollectionUtil.isEmpty(arrays)) {
            // Collections.sort reorders the caller's own list, so the caller sees the sorted order
            // too.
            Collections.sort(callRecordList, new PinyinComparatorCallRecord());
        }

    }

    public boolean isChanged() {
        return isChanged;
    }

    public void setChanged(boolean isChanged) {
        this.isChanged = isChanged;
        // The observer is called without a null check, so setDataObserver must run before any
        // delete or OK click reaches here.
        dataObserver.onChanged(isChanged);
    }

    public List<CallRecord> getCallRecordList() {
        return callRecordList;
    }

    /**
     * Holds the list by reference, sorts it in place when it is not empty, then redraws.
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final CallRecord callRecord = callRecordList.get(position);
        final Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_edit_contact__item_, null);
            holder.vHead = convertView.findViewById(R.id.contract_item_icon);
            holder.vDelete = convertView.findViewById(R.id.contract_item_delete);
            holder.vEdit = convertView.findViewById(R.id.contract_item_edit);
            holder.vName = convertView.findViewById(R.id.contract_item_nick);
            holder.vPhone = convertView.findViewById(R.id.contract_item_number);
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        // Head images repeat every five rows by position; for example, row 7 uses HEADS[2]. They
        // follow the row rather than the record, so they shift when rows are deleted or re-sorted.
        holder.vHead.setImageResource(AdapterConstants.HEADS[position % 5]);
        holder.vName.setText(callRecord.getName());
        holder.vPhone.setText(callRecord.getPhone());
        // Each bind captures the current position. After a removal, notifyDataSetChanged rebinds
        // the rows, so the captured indices follow the shortened list.
        holder.vDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callRecordList.remove(position);
                setChanged(true);
                notifyDataSetChanged();
            }
        });
        holder.vEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditTextDialog(v, callRecord);
            }
        });
        // The speaker's own record gets a suffix and cannot be deleted or renamed. The else branch
        // shows both buttons again, because this row view may have been recycled from that record.
        if(DataUtils.isSelf(callRecord)){
            holder.vName.setText(callRecord.getName() + "(我的音箱)");
            holder.vDelete.setVisibility(View.GONE);
            holder.vEdit.setVisibility(View.GONE);
        }else{
            holder.vDelete.setVisibility(View.VISIBLE);
            holder.vEdit.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < callRecordList.size(); i++) {
            // The upper-cased first pinyin initial is compared with section as a char code. For
            // example, a name whose initials begin with "z" matches section 'Z', which is 90.
            String l = PingYinUtil.converterToFirstSpell(callRecordList.get(i).getName()).substring(0, 1).toUpperCase();
            char firstChar = l.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        // Falls back to the top row when no name starts with that letter.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions are not mapped back to sections: every row reports section 0, and getSections
        // offers no array.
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
        public ImageView vEdit;
    }

    /**
     * Builds a fresh popup for this record and shows it on the root view of the clicked button.
     */
    private void showEditTextDialog(View view, CallRecord callRecord) {
        initPopupWindow(callRecord);
        popupWindow.showAtLocation(view.getRootView());
    }

    private void initPopupWindow(final CallRecord callRecord) {
        popupWindow = new EditPopupWindow(mContext);
        popupWindow.setContentView(LayoutInflater.from(mContext).inflate(R.layout.contract_popup_window_edit, null));
        View contentView = popupWindow.getContentView();
        final EditText vEdit = contentView.findViewById(R.id.dialog_add);
        TextView okButton = contentView.findViewById(R.id.dialog_ok);
        TextView cancelButton = contentView.findViewById(R.id.dialog_cancel);
        TextView vDialogTitle = contentView.findViewById(R.id.dialog_title);
        vDialogTitle.setText(R.string.contract_edit_list_title);
        // Fills the field with the current name so the user edits it rather than retyping it.
        vEdit.setText(callRecord.getName());
        // 设置PopupWindow外部区域是否可触摸
        popupWindow.setOutsideTouchable(true);
        // 确定按钮
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = vEdit.getText().toString().trim();
                // The trimmed name must not be empty and must not be the literal text "null".
                // Either case shows a toast and leaves the popup open.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(mContext.getString(R.string.contract_edit_name_null_tips));
                } else if ("null".equals(name)) {
                    ToastUtil.showToast(mContext.getString(R.string.contract_edit_name_null_tips_null));
                } else {
                    // Marks the change first, then removes the record, renames it and appends it.
                    // setCallRecordList re-sorts the list, so the renamed record moves to its
                    // pinyin position, and then redraws.
                    setChanged(true);
                    callRecordList.remove(callRecord);
                    callRecord.setName(name);
                    callRecordList.add(callRecord);
                    setCallRecordList(callRecordList);
                    popupWindow.dismiss();
                }

            }
        });
        // 取消按钮
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }

    public DataObserver getDataObserver() {
        return dataObserver;
    }

    public void setDataObserver(DataObserver dataObserver) {
        this.dataObserver = dataObserver;
    }

    /**
     * Receives the changed flag each time setChanged runs.
     */
    public interface DataObserver {
        void onChanged(boolean isChanged);
    }
}
