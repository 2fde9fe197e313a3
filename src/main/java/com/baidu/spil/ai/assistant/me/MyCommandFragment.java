/*
 * Hosts the user's custom command list and feeds MyCommandAdapter. On the first resume after the
 * view is created it fetches a page through a view-definition event, using the adapter's oldest
 * timestamp as the cursor. Pulling from the bottom fetches the next page, and a successful delete
 * triggers a fetch when few rows remain. New commands from AddCommandActivity's result and adopted
 * commands arriving on RxBus are placed at the top. HintView shows loading first, then either
 * disappears or shows a retry prompt when a fetch fails with no rows loaded. The RxBus
 * registration in onCreateView is undone in onDestroyView.
 */
package com.baidu.spil.ai.assistant.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.bean.CustomizationCommandBean;
import com.baidu.spil.ai.assistant.protocol.CustomizationEventBuilder;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.CommandBeanUtil;
import com.baidu.spil.ai.assistant.util.LoadingHelper;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.RecyclerViewUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.view.HintView;
import com.baidu.spil.ai.assistant.view.RecyclerViewDivider;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.bean.ViewDefinitionResponseBean;
import com.baidu.spil.sdk.httplibrary.customization.Constants;
import com.baidu.spil.sdk.httplibrary.customization.ViewDefinitionPayload;
import com.baidu.spil.sdk.httplibrary.directive.Event;
import com.baidu.spil.sdk.httplibrary.directive.Header;
import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyCommandFragment extends Fragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private RecyclerViewDivider divider;
    private SwipyRefreshLayout swipeRefreshLayout;
    private MyCommandAdapter adapter;
    private HintView hintView;

    /**
     * Stays true until the first onResume load and is reset in onDestroyView, so a recreated view
     * loads again while plain resumes do not.
     */
    private boolean firstLoad = true;
    private CoreRetrofitCall retrofitCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());
    /**
     * Records whether the divider decoration is attached, so onEmptyChanged adds or removes it at
     * most once per transition.
     */
    private boolean dividerAdded = false;
    private Gson gson = new Gson();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_command, null);
        initViews(view);
        // Registers the @Subscribe method adoptCommand. onDestroyView unregisters it.
        RxBus.get().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstLoad) {
            loadCommands(false);
            firstLoad = false;
        }
    }

    /**
     * The request carries the adapter's oldest timestamp, so every call appends the next older
     * page instead of reloading. loadMore is true only for the bottom pull. It scrolls after
     * appending and shows an end-of-list toast when no directives come back. The body is read as
     * raw text and parsed with Gson here, so read and parse errors reach the catch blocks below.
     */
    private void loadCommands(final boolean loadMore) {
        long timeStamp = adapter.getLatestTimeStamp();
        Header header = new Header("ai.e2edueros.device_interface.customization", Constants.Events.ViewDefinition.NAME);
        ViewDefinitionPayload payload = new ViewDefinitionPayload();
        Event event = new Event(header, payload);
        retrofitCall.viewCustomization(CustomizationEventBuilder.buildViewEvent(event, timeStamp))
                .enqueue(new Callback<okhttp3.ResponseBody>() {
                    @Override
                    public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> response) {
                        // The refresh spinner is stopped on every response and failure, whichever
                        // path follows.
                        swipeRefreshLayout.setRefreshing(false);
                        if (response.isSuccessful()) {
                            okhttp3.ResponseBody bodyResponse = response.body();
                            if (bodyResponse != null) {
                                try {
                                    // string() can throw IOException. Gson parse errors and other
                                    // runtime errors fall to the second catch.
                                    ViewDefinitionResponseBean bean = gson.fromJson(bodyResponse.string(), ViewDefinitionResponseBean.class);
                                    if (bean != null) {
                                        if (bean.getCode() == 200) {
                                            // Code 200 hides the hint even when the page turns out
                                            // to be empty.
                                            updateEmptyHint(false);
                                            List<ViewDefinitionResponseBean.ViewDefinitionDirective> directives = bean.getDirectives();
                                            if (directives != null && directives.size() > 0) {
                                                List<List<CustomizationCommandBean>> beans = CommandBeanUtil.toDirectiveCommandBeans(directives);
                                                if (beans != null && beans.size() > 0) {
                                                    adapter.addCommandGroups(beans);
                                                    if (loadMore) {
                                                        RecyclerViewUtil.scrollByStep(recyclerView, true);
                                                    }
                                                } else {
                                                    LogUtil.logError("MyCommandFragment", "beans is empty");
                                                }
                                            } else {
                                                LogUtil.logError("MyCommandFragment", "directives is empty");
                                            }
                                            // isAdded guards getString and getContext, which need
                                            // the fragment attached to an activity when this late
                                            // callback runs.
                                            if (loadMore && (directives == null || directives.size() == 0) && isAdded()) {
                                                ToastUtil.showToast(getContext(), getString(R.string.list_end));
                                            }
                                        } else {
                                            updateEmptyHint(true);
                                            LogUtil.logError("MyCommandFragment", "bean code = " + bean.getCode());
                                        }
                                    } else {
                                        updateEmptyHint(true);
                                        LogUtil.logError("MyCommandFragment", "bean is null");
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    updateEmptyHint(true);
                                    LogUtil.logError("MyCommandFragment", e.getMessage());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    updateEmptyHint(true);
                                    LogUtil.logError("MyCommandFragment", e.getMessage());
                                }
                            }
                        } else {
                            updateEmptyHint(true);
                            LogUtil.logError("MyCommandFragment", "response code = " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {
                        swipeRefreshLayout.setRefreshing(false);
                        t.printStackTrace();
                        updateEmptyHint(true);
                    }
                });
    }

    /**
     * The retry prompt appears only when show is true, no groups are loaded yet and a context
     * exists. A failed page fetch with rows already shown just hides the hint. Retry loads without
     * the loadMore scroll or toast.
     */
    private void updateEmptyHint(boolean show) {
        if (show && adapter.getCommandCount() == 0 && getContext() != null) {
            hintView.setBackgroundColor(getResources().getColor(R.color.white));
            hintView.setVisibility(View.VISIBLE);
            hintView.showLoadError(getContext(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCommands(false);
                }
            });
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        divider = new RecyclerViewDivider(getContext(), 0, 5, getContext().getResources().getColor(R.color.listview_background));
        // On empty the list gets a white background and no divider. On non-empty it gets the list
        // background and the divider. The isAdded check keeps getResources off a detached
        // fragment.
        adapter = new MyCommandAdapter(getContext(), new MyCommandAdapter.OnEmptyListener() {
            @Override
            public void onEmptyChanged(final boolean empty) {
                LogUtil.logDebug("MyCommandFragment", "onempty = " + empty);
                if (isAdded()) {
                    if (empty) {
                        if (dividerAdded) {
                            recyclerView.removeItemDecoration(divider);
                        }
                        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
                        dividerAdded = false;
                    } else {
                        recyclerView.setBackgroundColor(getResources().getColor(R.color.listview_background));
                        if (!dividerAdded) {
                            recyclerView.addItemDecoration(divider);
                        }
                        dividerAdded = true;
                    }
                } else {
                    LogUtil.logError("MyCommandFragment", "isAdd() = false");
                }
            }
        }, new MyCommandAdapter.OnDeleteListener() {
            @Override
            public void onDelete() {
                // getItemCount counts the placeholder, so after deleting the last group it returns
                // 1, not 0. Any count below 10 fetches the next page, e.g. 9 rows left triggers a
                // load.
                if (adapter.getItemCount() < 10) {
                    loadCommands(false);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        Button newCommand = (Button) view.findViewById(R.id.bt_new_command);
        newCommand.setOnClickListener(this);

        swipeRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipelayout);
        // Only the bottom edge pulls, which serves as "load older commands".
        swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    loadCommands(true);
                }
            }
        });

        hintView = (HintView) view.findViewById(R.id.hint_view);
        // The loading state shows until the first response calls updateEmptyHint.
        hintView.showLoading(getContext());
        hintView.setVisibility(View.VISIBLE);
        hintView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_new_command) {
            Intent intent = new Intent(getContext(), AddCommandActivity.class);
            // Request code 100 is matched in onActivityResult.
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // The success indicator shows whenever RESULT_OK comes back, even if no command
                // data arrives with it.
                LoadingHelper.showLoading(getActivity(), R.drawable.alarm_ok_icon, getString(R.string.add_command_success), false);
                getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingHelper.hideLoading(getActivity());
                    }
                }, 1000);
                if (data != null) {
                    // The returned list becomes one new group at the top, so it is scrolled into
                    // view.
                    ArrayList<CustomizationCommandBean> commandBean = data.getParcelableArrayListExtra("command_data");
                    if (commandBean != null && commandBean.size() > 0) {
                        adapter.addCommand(commandBean);
                        recyclerView.scrollToPosition(0);
                    } else {
                        LogUtil.logError("MyCommandFragment", "getCommanBean is empty");
                    }
                }
            }
        }
    }

    /**
     * Receives ui_adopt_command from the RxBus and puts the group on top, like a newly added
     * command. A null payload is ignored.
     */
    @Subscribe(tags = {@Tag("ui_adopt_command")})
    public void adoptCommand(ArrayList<CustomizationCommandBean> command) {
        if (command != null) {
            adapter.addCommand(command);
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.get().unregister(this);
        // Resetting here makes the next onResume of a recreated view fetch the first page again.
        firstLoad = true;
    }
}
