/*
 * Lists net-disk files and folders for batch import, keeping a selection and a running total of
 * selected files that it reports as signed changes through IUpdateFileNum. A file counts as one. A
 * folder counts as its file total, taken from the shared fileCountCache or fetched asynchronously
 * through ContactOperation and then cached. requestCount tracks pending folder queries and is
 * reported to IGetAllCount as ready once it reaches zero or below, while requestGeneration lets a
 * deselect-all ignore replies still in flight. Selecting an entry removes its selected descendants
 * and its selected parent, so no file is counted twice; fileNumUpdater is called without null
 * checks and must be set before any selection changes.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactOperation;
import com.baidu.speech.spil.sdk.comm.contact.utils.TimeTools;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.netdesk.NDUtils;
import com.baidu.spil.ai.assistant.netdesk.bean.FileDetailBean;
import com.baidu.spil.ai.assistant.netdesk.net.GetFileNumResponse;
import com.baidu.spil.ai.assistant.netdesk.net.NetDeskBaseResponse;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FileListAdapter extends BaseAdapter {

    private static final String TAG = FileListAdapter.class.getSimpleName();

    /**
     * Receives true when no folder-count query is pending, and false while any query is pending.
     */
    public interface IGetAllCount {
        void onRequestCountChanged(boolean isReadly);
    }

    public interface IHasSelectItem {

        void onSelectionChanged(boolean hasSelect);
    }

    public interface IUpdateCheckBox {
        void onCheckAllChanged(boolean isCheckAll);
    }

    // 更新待导入的目录文件
    public interface IUpdateFileNum {
        /**
         * Receives a signed change to the selected-file total rather than the total itself, for
         * example +1 for a file or -12 when a folder counted as 12 is removed.
         */
        void onFileNumChanged(int num);

    }
    /**
     * Being static, the cache is shared by every instance and outlives this adapter. Entries are
     * keyed by buildCacheKey, and deselecting a folder evicts its entry, so selecting that folder
     * again sends a new query.
     */
    public static HashMap<String, Integer> fileCountCache = new HashMap<>(); //防止重复进行文件数查询
    private Context context;
    private ArrayList<FileDetailBean> items;
    /**
     * Counts pending folder queries: selectItem raises it once per call, and it drops when that
     * call's count is settled.
     */
    private int requestCount = 0;
    private int requestGeneration = 0; // 重置计数时递增，旧请求的回调不再扣减计数
    private IUpdateFileNum fileNumUpdater;
    private IHasSelectItem selectListener;
    /**
     * Matched by equals. It can also hold entries from other folders, which stay until a select or
     * deselect here removes them.
     */
    private ArrayList<FileDetailBean> selectedItems = new ArrayList<>(); // 存已选中item

    /**
     * When a child is checked while this folder is selected, the folder is dropped from the
     * selection and its getFileCount is subtracted.
     */
    private FileDetailBean parentItem; //记录其父节点目录对象
    private IUpdateCheckBox checkBoxUpdater;
    private IGetAllCount allCountListener;
    private ContactOperation contactOperation = new ContactOperation();
    private boolean showOldIcons = false; // 是否显示旧的图标
    public FileListAdapter(Context context, ArrayList<FileDetailBean> items) {
        super();
        this.context = context;
        this.items = items;
    }

    public void setItems(ArrayList<FileDetailBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setParentItem(FileDetailBean parentItem) {
        this.parentItem = parentItem;
    }

    public int getRequestCount() {
        return requestCount;
    }

    /**
     * Every change notifies the listener, and a negative count is also reported as ready.
     */
    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
        LogUtil.logError(TAG, "current requestCount " + requestCount);
        if (allCountListener != null) {
            // 对文件夹的文件数量都完成查询后才回调true
            allCountListener.onRequestCountChanged(requestCount <= 0);
        }
    }

    public void setAllCountListener(IGetAllCount allCountListener) {
        this.allCountListener = allCountListener;
    }

    public void setSelectListener(IHasSelectItem selectListener) {
        this.selectListener = selectListener;
    }

    public void setShowOldIcons(boolean showOldIcons) {
        this.showOldIcons = showOldIcons;
    }

    public void setFileNumUpdater(IUpdateFileNum fileNumUpater) {
        this.fileNumUpdater = fileNumUpater;
    }

    public ArrayList<FileDetailBean> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Takes the caller's list as the selection and redraws; the file total is not recalculated.
     */
    public void setSelectedItems(ArrayList<FileDetailBean> selectedItems) {
        this.selectedItems = selectedItems;
        notifyDataSetChanged();
    }

    public void setAllSelected(boolean checked) {
        applySelectAll(checked);
    }

    /**
     * 全选时先扣除此目录下已累计的文件数目，再重新统计；取消全选时扣除此目录下的已选项。
     */
    private void applySelectAll(boolean checked) {
        // Entries of this list that were already selected are first removed and their
        // NDUtils.countFiles value subtracted, so adding them back below does not count them
        // twice.
        if (checked) {
            // 之前点击的部分文件在此目录下，需要先扣掉已累计的文件数目
            ArrayList<FileDetailBean> intersectionList = new ArrayList<>();
            intersectionList.addAll(selectedItems);
            intersectionList.retainAll(items);
            int num = NDUtils.countFiles(intersectionList);
            fileNumUpdater.onFileNumChanged(-num);
            selectedItems.removeAll(intersectionList);

            Iterator<FileDetailBean> iterator = selectedItems.iterator();
            // The parent folder of the listed items, for example "/music/a.mp3" gives "/music".
            // This needs a non-empty items list whose first path contains a slash; otherwise get
            // or substring throws.
            String parentPath = items.get(0).getPath().substring(0, items.get(0).getPath().lastIndexOf("/")); // 当前目录集合的父路径

            // Selected entries below this folder are dropped, since selecting every sibling covers
            // them. A file entry subtracts 1; a folder entry is subtracted only if its count is cached.
            while (iterator.hasNext()) {
                FileDetailBean bean = iterator.next();
                if (NDUtils.isChildPath(parentPath, bean.getPath())) {
                    iterator.remove();
                    if (bean.getIsDir() == 0) {
                        fileNumUpdater.onFileNumChanged(-1);
                        continue;
                    }
                    // An uncached folder subtracts nothing. If its query is still pending, the
                    // reply will find the folder unselected and add nothing.
                    if (!fileCountCache.containsKey(buildCacheKey(bean))) {
                        continue;
                    }
                    fileNumUpdater.onFileNumChanged(-fileCountCache.get(buildCacheKey(bean)));
                }
            }
            // newAddList is items itself. Each entry is added to the selection and counted through
            // selectItem, which may start queries and raise requestCount.
            ArrayList<FileDetailBean> newAddList = items;
            selectedItems.addAll(newAddList);
            filterDirs(items);
            for (FileDetailBean item : newAddList) {
                selectItem(item);
            }
        } else {
            // Bumping the generation makes replies still in flight leave requestCount alone, and
            // resetting it to 0 reports ready at once. Those replies still fill the cache, but
            // they add nothing for folders removed here, because those folders are no longer
            // selected.
            requestGeneration++;
            setRequestCount(0); //此时不用请求了，重置为0
            ArrayList<FileDetailBean> intersectionList = new ArrayList<>();
            intersectionList.addAll(selectedItems);
            intersectionList.retainAll(items);
            int num = NDUtils.countFiles(intersectionList);
            decreaseFileNum(num);
            selectedItems.removeAll(intersectionList);
        }
    }

    /**
     * Empties the selection without changing the file total, requestCount or the views.
     */
    public void clearSelected() {
        if (selectedItems != null) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LogUtil.logError(TAG, "getView  position " + position);
        final Holder holder;
        final FileDetailBean fileItem = items.get(position);
        // A new row inflates the batch-item layout and caches its views in a Holder tag; recycled
        // rows reuse that holder.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.nd_filelist_add_batch_item, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.nick = (TextView) convertView.findViewById(R.id.item_nick);
            holder.number = (TextView) convertView.findViewById(R.id.item_number);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.time = (TextView) convertView.findViewById(R.id.item_time);
            convertView.setTag(holder);

            holder.checkbox.setTag(Integer.valueOf(position));
            LogUtil.logError(TAG, "setTag position " + position);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.nick.setText(fileItem.getServerFileName());

        // The folder icon depends on getImported being 1 and, if it is, on showOldIcons.
        if (fileItem.getIsDir() == 1) {
            // 目录Icon
            if (fileItem.getImported() == 1) {
                // 此目录下的文件已导入
                if (showOldIcons) {
                    holder.icon.setImageResource(R.drawable.nd_icon_dir_old_selected);
                } else {
                    holder.icon.setImageResource(R.drawable.nd_icon_dir_selected);
                }
            } else {
                holder.icon.setImageResource(R.drawable.nd_icon_dir);
            }

            // 包含文件数目
            String fileNum = String.format(context.getString(R.string.nd_list_item), fileItem.getFileCount());
            holder.number.setText(fileNum);
            // Folder rows hide the count and the time and center the name vertically. The opposite
            // rule is removed first, since addRule with 0 clears it and a recycled row may have
            // been laid out for a file.
            holder.number.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.nick.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.nick.setLayoutParams(params);
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.GONE);

        } else {

            // 音乐Icon
            if (showOldIcons) {
                holder.icon.setImageResource(R.drawable.nd_icon_music);
            } else {
                holder.icon.setImageResource(R.drawable.nd_icon_music_selected);
            }
            // File rows put the modification time in the number view and the size in the time
            // view, and bring back top alignment for the name.
            holder.number.setVisibility(View.VISIBLE);
            holder.number.setText(TimeTools.getTimeSecond(fileItem.getServerMTime()));
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(NDUtils.formatSize(fileItem.getSize()));

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.nick.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            holder.nick.setLayoutParams(params);
        }

        // Replaces the previous item's listener and captures this bind's position and holder.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    LogUtil.logError(TAG, "onCheckedChanged position " + position);
                    holder.checkbox.setChecked(isChecked);
                    FileDetailBean clickFileItem = items.get(position);
                    if (isChecked) {
                        // Checking a new entry first drops every selected entry whose path lies
                        // under it and subtracts that entry's count: 1 for a file, the cached
                        // count for a folder, and nothing for an uncached folder. The clicked
                        // entry is then added and counted through selectItem.
                        if (!selectedItems.contains(clickFileItem)) {
                            Iterator<FileDetailBean> iterator = selectedItems.iterator();
                            while (iterator.hasNext()) {
                                FileDetailBean bean = iterator.next();
                                if (!NDUtils.isChildPath(clickFileItem.getPath(), bean.getPath())) {
                                    continue;
                                }
                                iterator.remove();
                                if (bean.getIsDir() == 1) {
                                    if (!fileCountCache.containsKey(buildCacheKey(bean))) {
                                        continue;
                                    }
                                    fileNumUpdater.onFileNumChanged(-fileCountCache.get(buildCacheKey(bean)));
                                } else {
                                    fileNumUpdater.onFileNumChanged(-1);
                                }
                            }
                            selectedItems.add(clickFileItem);
                            selectItem(clickFileItem);
                        } else {
                            //已包含此项
                            LogUtil.logError("already contain clickFileItem" + clickFileItem);
                        }
                        //判断父节点此时是否在，若此时在，则需要删掉
                        if (parentItem != null && selectedItems.contains(parentItem)) {
                            // This also runs when the clicked entry was already selected. It
                            // subtracts parentItem.getFileCount cast to int rather than the cached
                            // value.
                            LogUtil.logError(TAG, "remove parent item " + parentItem.toString());
                            selectedItems.remove(parentItem);
                            fileNumUpdater.onFileNumChanged(-(int)parentItem.getFileCount());
                        }

                    } else {
                        // Only a selected entry is removed and subtracted, so unchecking it a
                        // second time changes nothing.
                        if (selectedItems.contains(clickFileItem)) {
                            //已有此节点则移除
                            selectedItems.remove(clickFileItem);
                            deselectItem(clickFileItem);
                        }
                    }

                    // The check uses >= because the selection may hold entries from other folders;
                    // for example, 5 selected entries that include all 3 items give true.
                    if (checkBoxUpdater != null) {
                        //判断是否都全选
                        if (selectedItems.size() >= items.size() && selectedItems.containsAll(items)) {
                            checkBoxUpdater.onCheckAllChanged(true);
                        } else {
                            checkBoxUpdater.onCheckAllChanged(false);
                        }
                        LogUtil.logError(" addList.equals(fileItemList) " + selectedItems.equals(items));
                    }

                    if (selectListener != null) {
                        selectListener.onSelectionChanged(hasSelection());
                    }
                } catch (Exception ex) {
                    // Any exception, such as a position past the end of a shrunk list, is printed
                    // and swallowed.
                    ex.printStackTrace();
                }

            }
        });

        LogUtil.logError("addList.contains(fileItem) " + selectedItems.contains(fileItem));

        // The listener is attached before the state is restored. Restoring true on a selected
        // entry reaches the already-contained branch and the parent check, and restoring false on
        // an unselected entry changes nothing, but the callbacks still fire.
        if (selectedItems.contains(fileItem)) {

            holder.checkbox.setChecked(true);
        } else {
            holder.checkbox.setChecked(false);
        }
        return convertView;
    }

    public void setCheckBoxUpdater(IUpdateCheckBox checkBoxUpdater) {
        this.checkBoxUpdater = checkBoxUpdater;
    }

    /**
     * requestCount is raised first so the listener sees a pending state. A file adds 1, and a
     * cached folder adds its cached count if it is still selected; both lower the count again
     * straight away. For an uncached folder, the reply lowers it. Example: one file and two
     * uncached folders make the count go 1, 0, 1, 2, then 1 and 0 as the replies return.
     */
    private void selectItem(final FileDetailBean item) {
        setRequestCount(getRequestCount() + 1);
        if (item.getIsDir() == 0) {
            //该节点为文件，不查询后台
            fileNumUpdater.onFileNumChanged(1);
            setRequestCount(getRequestCount() - 1);
        } else if (fileCountCache.containsKey(buildCacheKey(item))) {
            item.setFileCount(fileCountCache.get(buildCacheKey(item)).intValue());
            if (selectedItems.contains(item)) {
                fileNumUpdater.onFileNumChanged(fileCountCache.get(buildCacheKey(item)));
            }
            setRequestCount(getRequestCount() - 1);
        } else {
            // The generation is captured when the query is sent, so a reply from before a
            // deselect-all cannot lower the reset count.
            final int generation = requestGeneration;
            contactOperation.getCurrentDirFileNum(item.getPath(), new ContactOperation.IDeskResult() {
                @Override
                public void success(NetDeskBaseResponse response) {
                    LogUtil.logError("getNetDeskList" + response.getData().toString());
                    // The response data is parsed with Gson into GetFileNumResponse.Result, whose
                    // num is the folder's file total.
                    GetFileNumResponse.Result getNumResult = new Gson().fromJson(response.getData(),
                            GetFileNumResponse.Result.class);
                    int num = getNumResult.num;
                    item.setFileCount(num);
                    // If another reply for the same key has already filled the cache, this one
                    // neither overwrites it nor adds to the total, so the folder is counted once.
                    if (fileCountCache.containsKey(buildCacheKey(item))) {
                        // 已有此项，不进行任何操作
                        LogUtil.logError(TAG, " already has clickFileItem " + item.toString());
                    } else {
                        fileCountCache.put(buildCacheKey(item), num);
                        // A folder deselected before its reply arrived is cached but not added to
                        // the total.
                        if (selectedItems.contains(item)) {
                            fileNumUpdater.onFileNumChanged(num);
                        } else {
                            LogUtil.logError("文件数 : " + num + " had deleted from addList " + item.getServerFileName());
                        }
                    }
                    LogUtil.logError("文件数 : " + num);
                    if (generation == requestGeneration) {
                        setRequestCount(getRequestCount() - 1);
                    }

                }

                @Override
                public void failure(NetDeskBaseResponse response) {
                    // Failures add nothing to the total; they only lower the pending count, under
                    // the same generation check.
                    if (generation == requestGeneration) {
                        setRequestCount(getRequestCount() - 1);
                    }
                }

                @Override
                public void failure(String failMsg) {
                    LogUtil.logError("getCurrentDirFileNum " + failMsg);
                    if (generation == requestGeneration) {
                        setRequestCount(getRequestCount() - 1);
                    }
                }

            });
        }
    }

    /**
     * A file subtracts 1. A folder subtracts its cached count and evicts it, so selecting it again
     * queries afresh, while an uncached folder subtracts nothing.
     */
    private void deselectItem(FileDetailBean item) {
        if (item.getIsDir() == 0) {
            fileNumUpdater.onFileNumChanged(-1);
        } else {
            if (!fileCountCache.containsKey(buildCacheKey(item))) {
                return;
            }
            fileNumUpdater.onFileNumChanged(-fileCountCache.get(buildCacheKey(item)));
            fileCountCache.remove(buildCacheKey(item));
        }

    }

    private void decreaseFileNum(int num) {
        fileNumUpdater.onFileNumChanged(-num);
    }

    /**
     * 获取List中dir项
     */
    private ArrayList<FileDetailBean> filterDirs(List<FileDetailBean> beans) {
        ArrayList<FileDetailBean> filteredItems = new ArrayList<>();
        for (FileDetailBean item : beans) {
            if (item.getIsDir() == 1) {
                filteredItems.add(item);
            }
        }
        return filteredItems;
    }

    private String buildCacheKey(FileDetailBean item) {
        // Concatenates fsId and path as a string, so the same path under a different fsId gets its
        // own cache entry.
        return item.getFsId() + item.getPath();
    }

    public static class Holder {
        public ImageView icon;
        public TextView nick;
        public TextView number;
        public TextView time;
        public CheckBox checkbox;
    }

    /**
     * Only current items count, so an empty list gives false.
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

}
