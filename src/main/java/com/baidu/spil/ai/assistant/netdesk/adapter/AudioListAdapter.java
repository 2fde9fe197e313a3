/*
 * Binds a list of net-disk audio files and folders to rows that show the name, the modification
 * time, the size or item count, an icon marking what is playing, and a selection checkbox.
 * Selection lives in selectedItems. It changes either in bulk through setAllChecked or row by row
 * through the checkbox listener set in getView, which then reports to the optional selection and
 * check-all listeners. The flag setters and setPlayState only store values, so apart from setItems
 * and setAllChecked nothing redraws until the caller calls notifyDataSetChanged.
 */
package com.baidu.spil.ai.assistant.netdesk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.comm.contact.utils.TimeTools;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.netdesk.NDUtils;
import com.baidu.spil.ai.assistant.netdesk.bean.FileDetailBean;
import com.baidu.spil.ai.assistant.player.state.PlayState;
import com.baidu.spil.ai.assistant.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AudioListAdapter extends BaseAdapter {
    /**
     * Receives true when every current row is selected after a checkbox change, and false
     * otherwise.
     */
    public interface IUpdateCheckBox {
        void onCheckAllChanged(boolean isCheckAll);
    }

    public interface IUpdateFileNum {
    }

    /**
     * Receives whether any row of the current list is selected, after each checkbox change.
     */
    public interface IHasSelectItem {

        void onSelectionChanged(boolean hasSelect);
    }

    private Context context;
    private ArrayList<FileDetailBean> items;
    /**
     * Holds the selected beans, matched by equals. setItems does not clear it, so it may keep
     * entries from an earlier list.
     */
    private ArrayList<FileDetailBean> selectedItems = new ArrayList<>();
    private HashMap<String, Integer> indexById = new HashMap<>();

    private boolean forceSelectedIcon = false;
    private IHasSelectItem selectListener;

    private boolean dimmed = false;
    /**
     * Picks the alternate row layout and hides the checkbox. It only affects rows inflated
     * afterwards, because recycled rows keep the layout they were inflated with.
     */
    private boolean useV2Layout = false;

    /**
     * When true, this hides the checkboxes, dims every file row and dims folder rows listed as
     * candidates.
     */
    private boolean readOnly = false;
    private IUpdateCheckBox checkBoxUpdater;
    /**
     * Changes how the check-all state is worked out: by size alone when true, and by size plus
     * membership when false.
     */
    private boolean selectAllMode = false;
    private PlayState playState;
    /**
     * Folders whose id matches an entry here are dimmed in read-only mode; they are compared by
     * id, not by equals.
     */
    private ArrayList<FileDetailBean> candidateItems = new ArrayList<>();



    public AudioListAdapter(Context context, ArrayList<FileDetailBean> items) {
        super();
        this.context = context;
        this.items = items;
    }


    public void setSelectAllMode(boolean selectAllMode) {
        this.selectAllMode = selectAllMode;
    }

    public void setCandidateItems(ArrayList<FileDetailBean> candidateItems) {
        this.candidateItems = candidateItems;
    }

    public void setUseV2Layout(boolean useV2Layout) {
        this.useV2Layout = useV2Layout;
    }

    public ArrayList<FileDetailBean> getItems() {
        return items;
    }

    public void setItems(ArrayList<FileDetailBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setSelectListener(IHasSelectItem selectListener) {
        this.selectListener = selectListener;
    }

    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
    }

    public void setForceSelectedIcon(boolean forceSelectedIcon) {
        this.forceSelectedIcon = forceSelectedIcon;
    }

    public void setPlayState(PlayState playState) {
        this.playState = playState;
    }

    /**
     * Returns the live list, so any change the caller makes to it changes the adapter's selection.
     */
    public ArrayList<FileDetailBean> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Redraws afterwards so each row's checkbox picks up the new state; the selection and
     * check-all listeners are not called here.
     */
    public void setAllChecked(boolean checked) {
        updateSelection(checked);
        notifyDataSetChanged();
    }

    /**
     * Selecting all replaces the selection with the current items. Deselecting clears it entirely,
     * including entries that are not in the current list.
     */
    private void updateSelection(boolean checked) {
        if (checked) {
            selectedItems.clear();
            selectedItems.addAll(items);
        } else {
            selectedItems.clear();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LogUtil.logError("getView  position " + position);
        final Holder holder;
        final FileDetailBean fileItem = items.get(position);

        // A new row inflates the layout chosen by useV2Layout and caches its views in a Holder
        // stored as the row's tag; recycled rows reuse that holder.
        if (convertView == null) {
            holder = new Holder();
            if (useV2Layout) {
                convertView = LayoutInflater.from(context).inflate(R.layout.nd_video_list_item_v2, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.nd_video_list_item, null);
            }
            holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.nick = (TextView) convertView.findViewById(R.id.item_nick);
            holder.number = (TextView) convertView.findViewById(R.id.item_number);
            holder.time = (TextView) convertView.findViewById(R.id.item_time);

            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);

            holder.checkbox.setTag(position);
            LogUtil.logError("setTag position " + position);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.nick.setText(fileItem.getServerFileName());
        holder.time.setText(TimeTools.getTimeSecond(fileItem.getServerMTime()));

        // A folder (getIsDir 1) shows the playing icon when playback is on and the current song
        // lists this folder among its ancestor ids; otherwise it shows the plain folder icon.
        if (fileItem.getIsDir() == 1) {
            // 目录Icon
            if (playState != null && playState.getNetDiskSong() != null && playState.isPlaying()
                    && NDUtils.listContains(fileItem.getId(), playState.getNetDiskSong().getAncestorIds())) {
                holder.icon.setImageResource(R.drawable.nd_icon_dir_playing);
            } else {
                holder.icon.setImageResource(R.drawable.nd_icon_dir_selected);

            }
            // 包含文件数目

            String fileNum = String.format(context.getString(R.string.nd_list_item), fileItem.getFileCount());
            holder.number.setText(fileNum);

            convertView.setAlpha(1.0f);

            // Alpha is set on every bind because rows are recycled. A folder drops to 0.5 only in
            // read-only mode and only when its id is a candidate.
            if (readOnly && isCandidate(fileItem.getId())) {
                convertView.setAlpha(0.5f);
            } else {
                convertView.setAlpha(1.0f);
            }

        } else {
            // 音乐Icon

            holder.number.setText(NDUtils.formatSize(fileItem.getSize()));

            // A file shows the playing icon only when something is playing and the current song's
            // uuid equals this file's id.
            if (forceSelectedIcon) {
                if (playState != null && playState.getNetDiskSong() != null && playState.isPlaying()
                        && fileItem.getId().equals(playState.getNetDiskSong().getUuid())) {
                    holder.icon.setImageResource(R.drawable.nd_icon_music_playing);
                } else {
                    holder.icon.setImageResource(R.drawable.nd_icon_music_selected);
                }
            } else {
                if (playState != null && playState.isPlaying() && playState.getNetDiskSong() != null
                        && fileItem.getId().equals(playState.getNetDiskSong().getUuid())) {
                    holder.icon.setImageResource(R.drawable.nd_icon_music_playing);
                } else {
                    holder.icon.setImageResource(R.drawable.nd_icon_music_selected);
                }
            }

            // Files are dimmed whenever the list is dimmed or read-only, whatever the candidates
            // are.
            if (dimmed || readOnly) {
                convertView.setAlpha(0.5f);
            } else {
                convertView.setAlpha(1.0f);
            }
        }

        // INVISIBLE keeps the checkbox's space in the layout, so row content does not shift
        // between modes.
        if (readOnly || useV2Layout) {
            holder.checkbox.setVisibility(View.INVISIBLE);
        } else {
            holder.checkbox.setVisibility(View.VISIBLE);
        }


        // A fresh listener replaces the one left by the row's previous item and captures this
        // bind's position and holder. Adding skips an item that is already present and removing
        // skips one that is absent, so repeated events do not duplicate entries.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    holder.checkbox.setChecked(isChecked);
                    FileDetailBean clickFileItem = items.get(position);
                    if (isChecked) {
                        if (!selectedItems.contains(clickFileItem)) {
                            selectedItems.add(clickFileItem);
                        }
                    } else {
                        if (selectedItems.contains(clickFileItem)) {
                            selectedItems.remove(clickFileItem);
                        }
                    }

                    if (selectListener != null) {
                        selectListener.onSelectionChanged(hasSelection());
                    }

                    if (checkBoxUpdater != null) {
                        // In select-all mode the result follows size alone, so 3 selected of 3
                        // items gives true. Otherwise the selection must also contain every
                        // current item, because it may hold beans from another list.
                        if (selectAllMode) {
                            if (selectedItems.size() == items.size()) {
                                checkBoxUpdater.onCheckAllChanged(true);
                            } else {
                                checkBoxUpdater.onCheckAllChanged(false);
                            }
                        } else {
                            // 两个集合的元素相同，无序匹配相等
                            if (selectedItems.size() >= items.size() && selectedItems.containsAll(items)) {
                                checkBoxUpdater.onCheckAllChanged(true);
                            } else {
                                checkBoxUpdater.onCheckAllChanged(false);
                            }
                        }

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        // The listener is attached before the state is restored, so restoring a state that differs
        // from the recycled checkbox fires it. The selection already matches at that point, so
        // only the two callbacks run.
        if (selectedItems.contains(fileItem)) {
            holder.checkbox.setChecked(true);
        } else {
            holder.checkbox.setChecked(false);
        }

        return convertView;
    }

    /**
     * Only the current items are checked, so entries left over from an earlier list do not count;
     * an empty list gives false.
     */
    public boolean hasSelection() {
        boolean hasSel = false;
        for (FileDetailBean item : items) {
            if (selectedItems.contains(item)) {
                hasSel = true;
                break;
            }
        }
        return hasSel;
    }

    public void setCheckBoxUpdater(IUpdateCheckBox checkBoxUpdater) {
        this.checkBoxUpdater = checkBoxUpdater;
    }

    public static class Holder {
        public ImageView icon;
        public TextView nick;
        public TextView number;
        public TextView time;
        public CheckBox checkbox;
    }

    /**
     * A linear scan comparing ids with equals; it returns false when candidateItems is empty.
     */
    private boolean isCandidate(String id) {
        boolean candidate = false;
        for (FileDetailBean item : candidateItems) {
            if (item.getId().equals(id)) {
                candidate = true;
                break;
            }
        }
        return candidate;
    }

}
