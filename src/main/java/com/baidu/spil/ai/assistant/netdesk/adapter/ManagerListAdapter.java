/*
 * Backs a list of chosen network-disk entries. Each row shows a name, an icon, and either a
 * folder's file count or a file's formatted size, plus a delete button. The adapter holds the
 * shown list and a separate selection list. Entries are compared by FileDetailBean.equals on fsId
 * and path, so every remove and containsAll depends on it. Pressing delete drops the entry from
 * both lists, reports the lowered file count to the IUpdateFileNum listener, tells the
 * IUpdateCheckBox listener whether the selection still covers every shown entry, and redraws.
 * setFileNumUpdater must be called before any clearing or deleting, because those paths call it
 * without a null check.
 */
package com.baidu.spil.ai.assistant.netdesk.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactOperation;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.netdesk.NDUtils;
import com.baidu.spil.ai.assistant.netdesk.bean.FileDetailBean;
import com.baidu.spil.ai.assistant.util.LogUtil;

import java.util.ArrayList;

public class ManagerListAdapter extends BaseAdapter {

  private static final String logTag = ManagerListAdapter.class
      .getSimpleName();
  private ArrayList<FileDetailBean> fileList;
  private Context context;
  /**
   * Entries currently chosen; getSelectedFiles hands out this same list, so callers see and can
   * change the adapter's live selection.
   */
  private ArrayList<FileDetailBean> selectedFiles = new ArrayList<>();
  private ContactOperation contactOperation = new ContactOperation();
  private IUpdateCheckBox checkBoxUpdater;
  private IUpdateFileNum fileNumUpdater;

  public ManagerListAdapter(Context context, ArrayList<FileDetailBean> files) {
    this.context = context;
    this.fileList = files;
    // The selection is still empty here, so clearing it reports nothing and never reaches the
    // file-number listener, which is still null at this point.
    setSelectAll(false);
  }

  public void setFileNumUpdater(IUpdateFileNum fileNumUpdater) {
    this.fileNumUpdater = fileNumUpdater;
  }

  public void setFileList(ArrayList<FileDetailBean> fileList) {
    this.fileList = fileList;
    notifyDataSetChanged();
  }

  public ArrayList<FileDetailBean> getSelectedFiles() {
    return selectedFiles;
  }

  public void setSelectedFiles(ArrayList<FileDetailBean> selectedFiles) {
    this.selectedFiles = selectedFiles;
    notifyDataSetChanged();
  }

  public void setSelectAll(boolean isToAll) {
    updateSelection(isToAll);
  }

  /**
   * Selecting all replaces the selection with every shown entry. Deselecting first reports each
   * selected entry's count as removed, then empties the list. Neither branch redraws or notifies
   * the check-box listener.
   */
  private void updateSelection(boolean selected) {
    if (selected) {
      selectedFiles.clear();
      selectedFiles.addAll(fileList);
    } else {
      for (FileDetailBean bean : selectedFiles) {
        updateFileNum(bean);
      }
      selectedFiles.clear();
    }
  }

  @Override
  public int getCount() {
    return fileList.size();
  }

  @Override
  public Object getItem(int i) {
    return fileList.get(i);
  }

  @Override
  public long getItemId(int i) {
    // Row ids are plain positions, so an entry's id changes when an entry above it is deleted.
    return i;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    LogUtil.logError(logTag, "getView  position " + position);
    final FileDetailBean bean = fileList.get(position);

    Holder holder;
    // Rows are inflated once and then recycled; the Holder kept as the view's tag saves repeated
    // findViewById lookups.
    if (convertView == null) {
      holder = new Holder();
      convertView = LayoutInflater.from(context)
          .inflate(R.layout.nd_filelist_selected_item, null);

      holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
      holder.nick = (TextView) convertView.findViewById(R.id.item_nick);
      holder.number = (TextView) convertView.findViewById(R.id.item_number);
      holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
      convertView.setTag(holder);
      holder.deleteButton.setTag(position);
      LogUtil.logError(logTag, "setTag position " + position);
    } else {
      holder = (Holder) convertView.getTag();
    }

    // 名字
    holder.nick.setText(bean.getServerFileName());

    // 图标和文件夹等内容
    if (bean.getIsDir() == 1) {
      holder.icon.setImageResource(R.drawable.nd_icon_dir);
      // 显示文件个数
      if (bean.getFileCount() == 0) {
        holder.number.setText(
            Html.fromHtml(context.getString(R.string.nd_list_item_no_item)));
      } else {
        String size = String.format(context.getString(R.string.nd_list_item),
            bean.getFileCount());
        holder.number.setText(size);
      }
    } else {
      holder.icon.setImageResource(R.drawable.nd_icon_music_selected);
      holder.number.setText(NDUtils.formatSize(bean.getSize()));
    }

    // A new listener is set on every bind, so a recycled row deletes the entry for the position it
    // was last bound to.
    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        try {
          LogUtil.logError(logTag, "onCheckedChanged position " + position);
          FileDetailBean bean = fileList.get(position);

          selectedFiles.remove(bean);
          LogUtil.logError(logTag, "onCheckedChanged position " + position);
          updateFileNum(bean);
          if (checkBoxUpdater != null) {
            // This check runs while the deleted entry is still in fileList, so the reduced
            // selection is compared against the full list.
            if (selectedFiles.size() >= fileList.size()
                && selectedFiles.containsAll(fileList)) {
              checkBoxUpdater.onCheckBoxChanged(true);
            } else {
              checkBoxUpdater.onCheckBoxChanged(false);
            }
          }
          fileList.remove(bean);
          // Passing the same list back only serves to call notifyDataSetChanged.
          setFileList(fileList);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    return convertView;
  }

  public void setCheckBoxUpdater(IUpdateCheckBox checkBoxUpdater) {
    this.checkBoxUpdater = checkBoxUpdater;
  }

  /**
   * A folder counts as its number of files and a plain file counts as one. Removing a folder
   * holding 12 files reports -12, and removing a file reports -1.
   */
  private void updateFileNum(FileDetailBean bean) {
    if (bean.getIsDir() == 1) {
      fileNumUpdater.onFileNumChanged(-(int) bean.getFileCount());
    } else {
      fileNumUpdater.onFileNumChanged(-1);
    }
  }

  public static class Holder {

    public ImageView icon;
    public TextView nick;
    public TextView number;
    public ImageView deleteButton;
  }

  public interface IUpdateCheckBox {

    void onCheckBoxChanged(boolean isAll);
  }

  public interface IUpdateFileNum {

    void onFileNumChanged(int fileNum);
  }
}
