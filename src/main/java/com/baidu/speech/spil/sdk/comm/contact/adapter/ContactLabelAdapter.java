/*
 * Binds a list of LabelBean entries to rows that each show a circular head image, a name and a
 * check box. Selection state comes from a HashMap keyed by row position, which the caller supplies
 * and can swap out. getView reads that map to choose three things for each row: the selected or
 * plain head image, whether the check box is visible, and a yellow or grey name colour. The last
 * row is always drawn unselected, whatever the map says. A check listener on each box repaints the
 * same three views when the box toggles.
 */
package com.baidu.speech.spil.sdk.comm.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.comm.contact.bean.LabelBean;
import com.baidu.speech.spil.sdk.comm.widget.CircleTextImage;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.assistant.R;

import java.util.HashMap;
import java.util.List;

public class ContactLabelAdapter extends BaseAdapter {
    private Context mContext;
    private List<LabelBean> callRecordList;
    private DataObserver dataObserver;
    /**
     * Maps a row position to whether that label is selected. The constructor replaces this empty
     * map with the caller's reference, so both sides share one map.
     */
    private HashMap<Integer,Boolean> selectedMap = new HashMap<Integer, Boolean>();

    public ContactLabelAdapter(Context context, List<LabelBean> arrays,HashMap<Integer,Boolean> selectedMap) {
        mContext = context;
        callRecordList = arrays;
        this.selectedMap = selectedMap;
    }

    /**
     * Returns the live map, so changes the caller makes to it show up on the next getView.
     */
    public HashMap<Integer,Boolean> getSelectedMap() {
        return selectedMap;
    }

    public void setSelectedMap(HashMap<Integer,Boolean> selectedMap) {
        this.selectedMap = selectedMap;
    }

    public List<LabelBean> getLabelBeanList() {
        return callRecordList;
    }

    /**
     * Holds the new list by reference and redraws the attached view through notifyDataSetChanged.
     */
    public void setLabelBeanList(List<LabelBean> callRecordList) {
        this.callRecordList = callRecordList;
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
        // The id is just the position, so it changes whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LabelBean labelBean = callRecordList.get(position);
        final Holder holder;
        final Holder finalHolder;
        // A recycled row keeps its Holder in the view tag. Only a new row inflates the layout and
        // looks up its three views.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_lebel, null);
            holder.vHead = convertView.findViewById(R.id.item_icon);
            // The default width is set once, at inflation, because recycled rows keep it.
            holder.vHead.setDefaultWidth(CircleTextImage.DefaultLength.DEFAULT_WIDTH_NORMAL);
            holder.vSelect = convertView.findViewById(R.id.item_selected);
            holder.vName = convertView.findViewById(R.id.item_title);

            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.vName.setText(labelBean.getName());
        finalHolder = holder;
        // The listener is reattached on every bind so it captures this row's labelBean. Without
        // that, a recycled check box would repaint with the label of the row it was first built
        // for.
        holder.vSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    finalHolder.vHead.setImageResource(labelBean.getHeadSelected());
                    finalHolder.vSelect.setVisibility(View.VISIBLE);
                    finalHolder.vName.setTextColor(mContext.getResources().getColor(R.color.phone_primary_yellow));
                } else {
                    finalHolder.vHead.setImageResource(labelBean.getHead());
                    finalHolder.vSelect.setVisibility(View.GONE);
                    finalHolder.vName.setTextColor(mContext.getResources().getColor(R.color.color_common_text_fourth));
                }

            }
        } );
        // position > size - 2 holds only for the last index. For example, with 6 labels, position
        // 5 is greater than 4 and lands here, while positions 0 to 4 are read from the map.
        if (position > callRecordList.size() -2){
            //最后一个
            holder.vHead.setImageResource(labelBean.getHead());
            holder.vSelect.setVisibility(View.GONE);
            holder.vName.setTextColor(mContext.getResources().getColor(R.color.color_common_text_fourth));
        }else {
            if (position < 4){
                // The Boolean is unboxed, so selectedMap must hold an entry for every position
                // below the last one, or a NullPointerException is thrown.
                if (selectedMap.get(position)){
                    holder.vHead.setImageResource(labelBean.getHeadSelected());
                    holder.vSelect.setVisibility(View.VISIBLE);
                    holder.vName.setTextColor(mContext.getResources().getColor(R.color.phone_primary_yellow));
                }else {
                    holder.vHead.setImageResource(labelBean.getHead());
                    holder.vSelect.setVisibility(View.GONE);
                    holder.vName.setTextColor(mContext.getResources().getColor(R.color.color_common_text_fourth));
                }
            }else {
                if (selectedMap.get(position)){
                    holder.vHead.setImageResource(labelBean.getHeadSelected());
                    holder.vSelect.setVisibility(View.VISIBLE);
                    holder.vName.setTextColor(mContext.getResources().getColor(R.color.phone_primary_yellow));
                }else {
                    holder.vHead.setImageResource(labelBean.getHead());
                    holder.vSelect.setVisibility(View.GONE);
                    holder.vName.setTextColor(mContext.getResources().getColor(R.color.color_common_text_fourth));
                }
                // Only rows at position 4 and above also draw the label name inside the circle
                // image.
                holder.vHead.setText4CircleImage(labelBean.getName());
            }
        }

        return convertView;
    }

    /**
     * Cached on each row view through setTag so that rebinding skips findViewById.
     */
    public static class Holder {
        public CircleTextImage vHead;
        public TextView vName;
        public CheckBox vSelect;
    }

    public DataObserver getDataObserver() {
        return dataObserver;
    }

    public void setDataObserver(DataObserver dataObserver) {
        this.dataObserver = dataObserver;
    }

    /**
     * Callback for passing a changed label list to a listener, stored through setDataObserver.
     */
    public interface DataObserver {
        void dataChanged(List<LabelBean> list);
    }

}
