/*
 * Shows the user's custom voice commands in a RecyclerView, one row per group of beans, with a
 * single placeholder row while there are none. The fragment appends pages through addCommandGroups
 * and puts new or adopted commands on top through addCommand. A row's delete checkbox opens a
 * confirmation dialog, then sends a DeleteDefinition event and removes the group once the server
 * answers with code 200. emptyListener hears when the list turns empty or non-empty, and
 * deleteListener hears after each successful delete.
 */
package com.baidu.spil.ai.assistant.me;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.bean.CustomizationCommandBean;
import com.baidu.spil.ai.assistant.bean.LightCommandBean;
import com.baidu.spil.ai.assistant.bean.TTSCommandBean;
import com.baidu.spil.ai.assistant.protocol.CustomizationEventBuilder;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LoadingHelper;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.util.UIUtil;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.bean.DeleteDefinitionResponseBean;
import com.baidu.spil.sdk.httplibrary.customization.Constants;
import com.baidu.spil.sdk.httplibrary.customization.DeleteDefinitionPayload;
import com.baidu.spil.sdk.httplibrary.directive.Event;
import com.baidu.spil.sdk.httplibrary.directive.Header;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyCommandAdapter extends RecyclerView.Adapter {

    /**
     * Each outer entry is one row. Binding, deleting and paging read only get(0) of the inner list
     * for key, token, recommend flags and timestamp, so every inner list must be non-empty.
     */
    private List<List<CustomizationCommandBean>> commands = new ArrayList<>();
    private OnEmptyListener emptyListener;
    private Context context;

    /**
     * Used only for the delete request sent from a row.
     */
    private CoreRetrofitCall retrofitCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());
    private OnDeleteListener deleteListener;

    public interface OnEmptyListener {
        void onEmptyChanged(boolean empty);
    }

    public interface OnDeleteListener {
        void onDelete();
    }

    public MyCommandAdapter(Context context, OnEmptyListener emptyListener, OnDeleteListener deleteListener) {
        this.context = context;
        this.emptyListener = emptyListener;
        this.deleteListener = deleteListener;
    }

    /**
     * 在列表头部添加一条记录
     */
    public void addCommand(List<CustomizationCommandBean> bean) {
        if (commands == null || commands.size() == 0) {
            commands = new ArrayList<>();
            commands.add(bean);
            if (emptyListener != null) {
                emptyListener.onEmptyChanged(false);
            }
            notifyDataSetChanged();
        } else {
            commands.add(0, bean);
            notifyItemInserted(0);
            // Rebinding the shifted rows refreshes the adapter position each delete click captured
            // in bindViewHolder, e.g. with 3 groups the old rows now at 1..3 are rebound.
            notifyItemRangeChanged(1, commands.size() - 1);
        }
    }

    /**
     * 在列表最后添加一些记录
     */
    public void addCommandGroups(List<List<CustomizationCommandBean>> beans) {
        if (commands == null || commands.size() == 0) {
            commands = beans;
            if (commands != null && commands.size() > 0 && emptyListener != null) {
                emptyListener.onEmptyChanged(false);
            } else if (emptyListener != null){
                emptyListener.onEmptyChanged(true);
            }
            notifyDataSetChanged();
        } else {
            // Example: 20 rows plus 10 new groups notifies an insert of 10 items starting at
            // position 20.
            int start = commands.size();
            int count = beans.size();
            commands.addAll(beans);
            notifyItemRangeInserted(start, count);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, which returns only BaseViewHolder subclasses, so
        // this cast holds.
        bindViewHolder((BaseViewHolder) holder, position);
    }

    static class EmptyHolder extends BaseViewHolder {
        TextView emptyText;

        public EmptyHolder(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(R.id.tv_text);

        }
    }

    static class ViewHolder extends BaseViewHolder {
        TextView userSayText;
        TextView editText;
        TextView commandText;
        CheckBox deleteCheckBox;

        public ViewHolder(View itemView) {
            super(itemView);
            userSayText = (TextView) itemView.findViewById(R.id.tv_user_say);
            editText = (TextView) itemView.findViewById(R.id.tv_edit);
            commandText = (TextView) itemView.findViewById(R.id.tv_command);
            deleteCheckBox = (CheckBox) itemView.findViewById(R.id.bt_del);
        }
    }

    static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * viewType -1 inflates the placeholder layout. Any other type inflates a command row.
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty_command, parent, false);
            holder = new EmptyHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_command, parent, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    // -1 表示列表为空时的占位项
    @Override
    public int getItemViewType(int position) {
        // The type is the same for every position, which matches getItemCount returning 1 for an
        // empty list.
        return commands == null || commands.size() == 0 ? -1 : 0;
    }

    public void bindViewHolder(BaseViewHolder holder, final int position) {
        LogUtil.logDebug(MyCommandAdapter.class.getSimpleName(), "onBindViewHolder");
        // The position is captured at bind time for the delete dialog, so it stays correct only
        // while rows after an insert or remove get rebound.
        final int realPosition = holder.getAdapterPosition();
        if (getItemViewType(position) == -1) {
            ((EmptyHolder)holder).emptyText.setText(context.getString(R.string.empty_my_command));
        } else {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Holders are recycled, so a reused row must not keep a checked state from an earlier
            // group.
            viewHolder.deleteCheckBox.setChecked(false);
            viewHolder.deleteCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogUtil.showSimpleDialog(context, context.getString(R.string.confirm_del_command), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StatService.onEvent(context, "Click_Com_Mine_Delete_CR", "删除口令", 1);
                            // The group is picked by the captured position when the user confirms.
                            // The token sent is the token of its first bean.
                            final List<CustomizationCommandBean> group = commands.get(realPosition);
                            Header header = new Header("ai.e2edueros.device_interface.customization", Constants.Events.DeleteDefinition.NAME);
                            DeleteDefinitionPayload payload = new DeleteDefinitionPayload();
                            payload.setToken(group.get(0).getToken());
                            Event event = new Event(header, payload);

                            // The recommend id is sent only when the first bean's recommend flag
                            // is 1. Otherwise 0 is sent.
                            final long adoptId = group.get(0).getRecommend() == 1 ?
                                    group.get(0).getRecommendId() : 0;
                            retrofitCall.deleteCustomization(CustomizationEventBuilder.buildEvent(event), adoptId)
                                    .enqueue(new Callback<DeleteDefinitionResponseBean>() {
                                        @Override
                                        public void onResponse(Call<DeleteDefinitionResponseBean> call, Response<DeleteDefinitionResponseBean> response) {
                                            if (response.isSuccessful()) {
                                                DeleteDefinitionResponseBean bean = response.body();
                                                if (bean != null && bean.getCode() == 200) {
                                                    int recommend = group.get(0).getRecommend();
                                                    // The group is looked up again because rows may have
                                                    // moved while the request was in flight. Index -1
                                                    // means it is no longer in the list.
                                                    int index = commands.indexOf(group);
                                                    if (recommend == 1) {
                                                        // The id goes out on the UI event bus so that other
                                                        // screens showing it can react.
                                                        UIUtil.sendEvent("ui_remove_adopt_command", new Long(adoptId));
                                                    }
                                                    if (index >= 0) {
                                                        commands.remove(index);
                                                        notifyItemRemoved(index);
                                                        // Rebinding the rows after the removed one updates
                                                        // the positions their delete clicks captured.
                                                        notifyItemRangeChanged(index, commands.size() - index);
                                                    }
                                                    // The success indicator is hidden again after 1000
                                                    // ms on the activity's decor view.
                                                    LoadingHelper.showLoading((Activity) context, R.drawable.alarm_ok_icon, context.getString(R.string.delete_command_success), false);
                                                    ((Activity) context).getWindow().getDecorView().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            LoadingHelper.hideLoading((Activity) context);
                                                        }
                                                    }, 1000);
                                                    // Removing the last group needs a full refresh to
                                                    // bring back the placeholder row. The empty callback
                                                    // is posted so it runs after this response callback
                                                    // has returned.
                                                    if (commands.size() == 0 && emptyListener != null) {
                                                        notifyDataSetChanged();
                                                        new Handler().post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                emptyListener.onEmptyChanged(true);
                                                            }
                                                        });
                                                    }
                                                    // Runs only after a confirmed delete. The fragment
                                                    // uses it to fetch more rows when few remain.
                                                    if (deleteListener != null) {
                                                        deleteListener.onDelete();
                                                    }
                                                } else {
                                                    LoadingHelper.showLoading((Activity) context, R.drawable.alarm_fail_icon, context.getString(R.string.delete_command_failed), false);
                                                    ((Activity) context).getWindow().getDecorView().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            LoadingHelper.hideLoading((Activity) context);
                                                        }
                                                    }, 1000);
                                                    // Clicking the checkbox toggled it. Toggling it
                                                    // again puts the row back the way it was when the
                                                    // delete did not succeed.
                                                    viewHolder.deleteCheckBox.setChecked(!viewHolder.deleteCheckBox.isChecked());
                                                }
                                            } else {
                                                LogUtil.logError("MyCommandAdapter", "response code = " + response.code());
                                                LoadingHelper.showLoading((Activity) context, R.drawable.alarm_fail_icon, context.getString(R.string.delete_command_failed), false);
                                                ((Activity) context).getWindow().getDecorView().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        LoadingHelper.hideLoading((Activity) context);
                                                    }
                                                }, 1000);
                                                // A non-2xx HTTP status takes the same failure path:
                                                // a 1000 ms failure indicator and a checkbox revert.
                                                viewHolder.deleteCheckBox.setChecked(viewHolder.deleteCheckBox.isChecked() ? false : true);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<DeleteDefinitionResponseBean> call, Throwable t) {
                                            t.printStackTrace();
                                            ToastUtil.showDefaultError();
                                            // A network failure shows a generic error toast
                                            // instead of the indicator and also reverts the
                                            // checkbox.
                                            viewHolder.deleteCheckBox.setChecked(!viewHolder.deleteCheckBox.isChecked());
                                        }
                                    });
                        }
                    });
                }
            });
            // The spoken trigger shown is the key of the group's first bean.
            String key = "当我说：“" + commands.get(position).get(0).getKey() + "”";
            viewHolder.userSayText.setText(key);

            String commandText = buildCommandText(position);
            viewHolder.commandText.setText(commandText);
        }
    }

    @Override
    public int getItemCount() {
        // An empty or null list still reports 1 item, the placeholder. Callers that want the real
        // number of groups must use getCommandCount.
        return commands == null || commands.size() == 0 ? 1 : commands.size();
    }

    public int getCommandCount() {
        return commands == null ? 0 : commands.size();
    }

    /**
     * Paging cursor: the timestamp of the last (oldest loaded) group's first bean. With no groups
     * it falls back to the current time, so the first page starts from now.
     */
    public long getLatestTimeStamp() {
        if (commands == null || commands.size() == 0) {
            return System.currentTimeMillis();
        }

        return commands.get(commands.size() - 1).get(0).getTimeStamp();
    }

    /**
     * Builds one line per TTS or light bean, joined by newlines. Light content is matched against
     * AddCommandActivity.labels, and the desc entry at the same index is shown. Example: a TTS
     * bean "hi" followed by a light bean equal to labels[2] gives 小度对我说：“hi”, a newline, then
     * 灯光切换为：“desc[2]”. A light bean with no matching label still adds the newline but no text.
     * Beans of other types are skipped.
     */
    private String buildCommandText(int position) {
        List<CustomizationCommandBean> beans = commands.get(position);
        StringBuilder stringBuilder = new StringBuilder();
        for (CustomizationCommandBean bean : beans) {
            if (bean instanceof TTSCommandBean) {
                if (stringBuilder.length() != 0) {
                    stringBuilder.append("\n");
                }
                String command = "小度对我说：“" + ((TTSCommandBean) bean).getContent() + "”";
                stringBuilder.append(command);
            } else if (bean instanceof LightCommandBean){
                if (stringBuilder.length() != 0) {
                    stringBuilder.append("\n");
                }
                for (int i=0; i<AddCommandActivity.labels.length; i++) {
                    if (((LightCommandBean) bean).getContent().equals(AddCommandActivity.labels[i])) {
                        String command = "灯光切换为：“" + AddCommandActivity.desc[i] + "”";
                        stringBuilder.append(command);
                        break;
                    }
                }
            }
        }
        return stringBuilder.toString();
    }
}
