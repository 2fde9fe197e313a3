/*
 * A RecyclerView adapter that lists recommended custom commands, each a group of
 * CustomizationCommandBean. The group's first bean holds the shared fields: key, author nickname,
 * adoption count, adopt flag and recommend id. With no groups it shows a single placeholder row of
 * view type -1. Checking a row's adopt button builds a SetDefinition event from the group's TTS
 * and light beans and posts it. On code 200 the group is marked adopted, its count is raised and
 * the returned beans are published through UIUtil; other outcomes rebind the row so the button
 * again follows the unchanged flag. updateGroups adds pages, and markCommandUnadopted reverts a
 * group by recommend id.
 */
package com.baidu.spil.ai.assistant.me;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.bean.CustomizationCommandBean;
import com.baidu.spil.ai.assistant.bean.LightCommandBean;
import com.baidu.spil.ai.assistant.bean.TTSCommandBean;
import com.baidu.spil.ai.assistant.protocol.CustomizationEventBuilder;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.CommandBeanUtil;
import com.baidu.spil.ai.assistant.util.LoadingHelper;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.util.UIUtil;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.bean.SetDefinitionResponseBean;
import com.baidu.spil.sdk.httplibrary.customization.Constants;
import com.baidu.spil.sdk.httplibrary.customization.CustomizationEvent;
import com.baidu.spil.sdk.httplibrary.customization.SetDefinitionPayload;
import com.baidu.spil.sdk.httplibrary.directive.Event;
import com.baidu.spil.sdk.httplibrary.directive.Header;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReCommandAdapter extends RecyclerView.Adapter<ReCommandAdapter.BaseViewHolder> {
    /**
     * Called with false only, and only when the first non-empty list is set through updateGroups.
     */
    public interface OnEmptyListener {
        void onEmptyStateChanged(boolean isEmpty);
    }

    /**
     * Each inner list is read with get(0), so every group needs at least one bean.
     */
    private List<List<CustomizationCommandBean>> commandGroups = new ArrayList<>();
    private Context context;
    private OnEmptyListener emptyListener;
    private CoreRetrofitCall retrofitCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());

    public ReCommandAdapter(Context context, OnEmptyListener onEmptyListener) {
        this.context = context;
        this.emptyListener = onEmptyListener;
    }

    /**
     * While the list is empty it takes the caller's list itself and does a full refresh, which
     * also replaces the placeholder row. Later calls append to that same list and notify the
     * inserted range: 10 groups plus 5 new ones insert at position 10 with a count of 5.
     */
    public void updateGroups(List<List<CustomizationCommandBean>> groups) {
        if (commandGroups == null || commandGroups.size() == 0) {
            commandGroups = groups;
            if (commandGroups != null && commandGroups.size() > 0 && emptyListener != null) {
                emptyListener.onEmptyStateChanged(false);
            }
            notifyDataSetChanged();
        } else {
            int originCount = commandGroups.size();
            int appendCount = groups.size();
            commandGroups.addAll(groups);
            notifyItemRangeInserted(originCount, appendCount);
        }
    }

    /**
     * Finds the first group whose head bean has this recommend id, sets its adopt flag to 0,
     * lowers its count by one and rebinds only that row. With no match nothing changes.
     */
    public void markCommandUnadopted(long id) {
        for (int i = 0; i < commandGroups.size(); i++) {
            if (commandGroups.get(i).get(0).getRecommendId() != id) {
                continue;
            } else {
                commandGroups.get(i).get(0).setIsAdopt(0);

                // 修改showtimes
                int showtime = commandGroups.get(i).get(0).getShowTimes();
                commandGroups.get(i).get(0).setShowTimes(showtime - 1);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * The type depends only on whether any group exists, because the placeholder is then the only
     * row.
     */
    @Override
    public int getItemViewType(int position) {
        if (commandGroups == null || commandGroups.size() == 0) {
            return -1;
        }
        return 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        if (viewType == -1) {
            View normalView = LayoutInflater.from(context).inflate(R.layout.item_empty_command, parent, false);
            viewHolder = new EmptyHolder(normalView);
        } else {
            View zeroView = LayoutInflater.from(context).inflate(R.layout.item_my_command, parent, false);
            viewHolder = new ViewHolder(zeroView);
        }
        return viewHolder;
    }

    /**
     * The listener captures the position from bind time and reads commandGroups at that index when
     * the button changes.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        int type = getItemViewType(position);
        if (type == -1) {
            final EmptyHolder emptyHolder = (EmptyHolder) holder;
            emptyHolder.emptyText.setText(R.string.empty_re_command);
        } else {
            LogUtil.logDebug("MyCommandAdapter", "type normal");
            final ViewHolder viewHolder = (ViewHolder) holder;
            // The row layout also has a delete checkbox, which this list hides while showing the
            // adopt button, author and count.
            viewHolder.deleteCheckBox.setVisibility(View.GONE);
            viewHolder.adoptButton.setVisibility(View.VISIBLE);
            viewHolder.nameText.setVisibility(View.VISIBLE);
            viewHolder.showTimesText.setVisibility(View.VISIBLE);

            String commandKey = commandGroups.get(position).get(0).getKey();

            String userSay = "当我说：\u201C" + commandKey + "\u201D";

            viewHolder.userSayText.setText(userSay);
            String description = buildDescription(position);
            viewHolder.commandText.setText(description);
            String authorName = "By " + commandGroups.get(position).get(0).getNickName();
            viewHolder.nameText.setText(authorName);
            String showTime = "被采纳" + commandGroups.get(position).get(0).getShowTimes() + "次";
            viewHolder.showTimesText.setText(showTime);
            final int adoptState = commandGroups.get(position).get(0).getIsAdopt();
            String adoptText = "";
            if (adoptState == 0) {
                adoptText = context.getString(R.string.command_button_adopt);
            } else {
                adoptText = context.getString(R.string.command_button_adopted);
            }
            viewHolder.adoptButton.setText(adoptText);
            // The old listener is removed before setChecked, so restoring the button from the
            // adopt flag during binding sends no request.
            viewHolder.adoptButton.setOnCheckedChangeListener(null);
            viewHolder.adoptButton.setChecked(adoptState != 0);
            viewHolder.adoptButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LogUtil.logDebug("MyCommandAdapter", "onCheckedChanged " + isChecked + ", position = " + position);
                    // A request is sent only when the button becomes checked while the flag is
                    // still 0; an uncheck or an already adopted group does nothing.
                    if (isChecked) {
                        if (commandGroups.get(position).get(0).getIsAdopt() == 0) {
                            StatService.onEvent(context, "Click_Com_Recom_Adopt_CR", "采纳", 1);
                            Header header = new Header("ai.e2edueros.device_interface.customization", Constants.Events.SetDefinition.NAME);
                            SetDefinitionPayload payload = new SetDefinitionPayload();

                            // The key and each TTS content are URL-encoded as UTF-8, and the raw
                            // text is kept if encoding throws; light content is sent as is.
                            String key = commandGroups.get(position).get(0).getKey();
                            try {
                                key = URLEncoder.encode(key, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            payload.setKey(key);
                            List<CustomizationCommandBean> commands = commandGroups.get(position);
                            // Adds one JSON value per TTS or light bean, in group order; beans of
                            // other types add nothing.
                            for (int i = 0; i < commands.size(); i++) {
                                if (commands.get(i) instanceof TTSCommandBean) {
                                    JsonObject object = new JsonObject();
                                    String ttsContent = ((TTSCommandBean)commands.get(i)).getContent();
                                    try {
                                        ttsContent = URLEncoder.encode(ttsContent, "utf-8");
                                    } catch (UnsupportedEncodingException ex) {
                                        ex.printStackTrace();
                                    }
                                    object.addProperty("ttsContent", ttsContent);
                                    payload.addValue(object);
                                } else if (commands.get(i) instanceof LightCommandBean) {
                                    JsonObject object = new JsonObject();
                                    String lightContent = ((LightCommandBean)commands.get(i)).getContent();
                                    object.addProperty("lightEmotion", lightContent);
                                    payload.addValue(object);
                                }
                            }
                            Event event = new Event(header, payload);
                            CustomizationEvent customizationEvent = CustomizationEventBuilder.buildEvent(event);
                            long recommendId = commandGroups.get(position).get(0).getRecommendId();
                            payload.setRecommend(1);
                            payload.setRecommendId(recommendId);
                            Call<SetDefinitionResponseBean> responseCall = retrofitCall.postCustomization(customizationEvent, recommendId);
                            responseCall.enqueue(new Callback<SetDefinitionResponseBean>() {
                                @Override
                                public void onResponse(Call<SetDefinitionResponseBean> call, Response<SetDefinitionResponseBean> response) {
                                    if (response.isSuccessful()) {
                                        SetDefinitionResponseBean body = response.body();
                                        if (body != null) {
                                            // Code 200 counts as adopted, 405 shows the
                                            // add_command_failed_exist toast, and any other code
                                            // shows the failure dialog.
                                            if (body.getCode() == 200) {
                                                List<List<CustomizationCommandBean>> groups = CommandBeanUtil.toDirectiveCommandBeans(body.getDirectives());
                                                // Only the first group of the returned directives is
                                                // forwarded, as the "ui_adopt_command" UI event.
                                                List<CustomizationCommandBean> beans = groups == null ? null : groups.get(0);
                                                if (beans != null && beans.size() > 0) {
                                                    UIUtil.postUiEvent("ui_adopt_command", beans);
                                                } else {
                                                    LogUtil.logError("MyCommandAdapter", "setdefinitionresponse beans is empty");
                                                }

                                                // The local flag and count change before
                                                // notifyItemChanged, so the rebind shows the adopted
                                                // text and, for a count of 3, "被采纳4次".
                                                commandGroups.get(position).get(0).setIsAdopt(1);

                                                // 修改showtimes
                                                int showtime = commandGroups.get(position).get(0).getShowTimes();
                                                commandGroups.get(position).get(0).setShowTimes(showtime + 1);
                                                // The context is cast to Activity here, so the
                                                // adapter must be created with one; the result
                                                // dialog closes 1000 ms later through the decor
                                                // view.
                                                LoadingHelper.showLoading((Activity)context, R.drawable.alarm_ok_icon, context.getString(R.string.adopt_command_success), false);
                                                ((Activity)context).getWindow().getDecorView().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        LoadingHelper.hideLoading((Activity)context);
                                                    }
                                                }, 1000 );
                                                notifyItemChanged(position);
                                            } else if (body.getCode() == 405) {
                                                ToastUtil.showToast(context, context.getString(R.string.add_command_failed_exist));
                                                // Rebinding resets the button of the row from its
                                                // adopt flag, which is still 0.
                                                notifyItemChanged(position);
                                            } else {
                                                LoadingHelper.showLoading((Activity)context, R.drawable.alarm_fail_icon, context.getString(R.string.adopt_command_failed), false);
                                                ((Activity)context).getWindow().getDecorView().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        LoadingHelper.hideLoading((Activity)context);
                                                    }
                                                }, 1000);
                                                // The rebind puts the button back to unchecked,
                                                // because the flag is still 0.
                                                notifyItemChanged(position);
                                            }
                                        }
                                    } else {
                                        // An HTTP error status shows the same failure dialog and
                                        // rebinds the row, as an unknown reply code does.
                                        LogUtil.logError("MyCommandAdapter", "response code = " + response.code());
                                        LoadingHelper.showLoading((Activity)context, R.drawable.alarm_fail_icon, context.getString(R.string.adopt_command_failed), false);
                                        ((Activity)context).getWindow().getDecorView().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                LoadingHelper.hideLoading((Activity)context);
                                            }
                                        }, 1000);
                                        notifyItemChanged(position);
                                    }
                                }

                                @Override
                                public void onFailure(Call<SetDefinitionResponseBean> call, Throwable t) {
                                    t.printStackTrace();
                                    ToastUtil.showNetworkError();
                                    // A transport failure only shows the network toast and
                                    // rebinds, which unchecks the button.
                                    notifyItemChanged(position);
                                }
                            });
                        }
                    }
                }
            });
        }
    }




    /**
     * Reports 1 while empty so the placeholder row is drawn; getGroupCount gives the real count of
     * 0 instead.
     */
    @Override
    public int getItemCount() {
        if (commandGroups == null || commandGroups.size() == 0) {
            return 1;
        } else {
            return commandGroups.size();
        }
    }

    public int getGroupCount() {
        if (commandGroups == null) {
            return 0;
        } else {
            return commandGroups.size();
        }
    }

    /**
     * Joins one line per bean with newlines: a TTS bean adds "小度对我说" and its quoted content. A
     * light bean is looked up in AddCommandActivity.labels and adds the desc entry at the same
     * index. A light value with no matching label still adds the newline but no text.
     */
    private String buildDescription(int position) {
        List<CustomizationCommandBean> commandGroup = commandGroups.get(position);
        StringBuilder stringBuilder = new StringBuilder();
        for (CustomizationCommandBean command : commandGroup) {
            if (command instanceof TTSCommandBean) {
                if (stringBuilder.length() != 0) {
                    stringBuilder.append("\n");
                }
                stringBuilder.append("小度对我说：\u201C" + ((TTSCommandBean) command).getContent() + "\u201D");
            } else if (command instanceof LightCommandBean) {
                if (stringBuilder.length() != 0) {
                    stringBuilder.append("\n");
                }
                for (int i = 0; i < AddCommandActivity.labels.length; i++) {
                    if (((LightCommandBean) command).getContent().equals(AddCommandActivity.labels[i])) {
                        stringBuilder.append("灯光切换为：\u201C" + AddCommandActivity.desc[i] + "\u201D");
                        break;
                    }
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * A common holder type, so the placeholder and command rows can share one adapter generic.
     */
    static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class EmptyHolder extends BaseViewHolder {

        TextView emptyText;

        public EmptyHolder(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(R.id.tv_text);
        }
    }

    /**
     * Holds the command row's views, looked up once per inflated row and reused on each bind.
     */
    static class ViewHolder extends BaseViewHolder {
        TextView userSayText;
        TextView commandText;
        RadioButton adoptButton;
        TextView nameText;
        TextView showTimesText;
        CheckBox deleteCheckBox;

        public ViewHolder(View itemView) {
            super(itemView);
            userSayText = (TextView) itemView.findViewById(R.id.tv_user_say);
            commandText = (TextView) itemView.findViewById(R.id.tv_command);
            adoptButton = (RadioButton) itemView.findViewById(R.id.bt_adopt);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            showTimesText = (TextView) itemView.findViewById(R.id.tv_showtimes);
            deleteCheckBox = (CheckBox) itemView.findViewById(R.id.bt_del);
        }
    }
}
