/*
 * Shows a paged list of recommended commands, grouped by the adapter. The list loads once on first
 * resume and grows each time the user pulls up from the bottom. loadData is the only network path:
 * it sends the current page and advances the counter, and every error branch steps the counter
 * back so the same page is asked for again. A HintView covers the list with a loading state until
 * the first answer, and with an error-and-retry state only while the adapter holds no groups. The
 * adapter's empty-state callback adds the divider and background once, and an RxBus event marks a
 * command as no longer adopted.
 */
package com.baidu.spil.ai.assistant.me;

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
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.CommandBeanUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.RecyclerViewUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.view.HintView;
import com.baidu.spil.ai.assistant.view.RecyclerViewDivider;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.bean.ReCommandResponseBean;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户推荐Fragment
 */
public class ReCommandFragment extends Fragment {
    private RecyclerView recyclerView;
    private ReCommandAdapter adapter;
    private SwipyRefreshLayout refreshLayout;
    private HintView hintView;
    private RecyclerViewDivider divider;
    private CoreRetrofitCall retrofitCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());
    /**
     * Next page to request, starting at 1. loadData reads it and then increments it, so after the
     * first request it holds 2.
     */
    private int page = 1;
    /**
     * Set once the divider has been added, so a later non-empty callback does not add the same
     * decoration a second time.
     */
    private boolean emptyViewShown;
    private boolean needLoad = true;


    /**
     * 每次查看到当前页面都会触发，仅第一次加载数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // needLoad is cleared right after the first call, so later resumes do not reload or reset
        // the list.
        if (needLoad) {
            loadData(true);
            needLoad = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_command, null);
        initViews(view);
        // Paired with the unregister in onDestroyView, so bus events are handled only while this
        // view exists.
        RxBus.get().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.get().unregister(this);
    }

    private void loadData(final boolean isRefresh) {
        // The post-increment sends the current page and moves the field on at once. For example,
        // page 3 is sent and the field becomes 4; each failure branch below steps it back to 3.
        retrofitCall.getReCommandList(page++)
                .enqueue(new Callback<ReCommandResponseBean>() {
                    @Override
                    public void onResponse(Call<ReCommandResponseBean> call, Response<ReCommandResponseBean> response) {
                        // Stops the pull-up spinner on every response, success or not.
                        refreshLayout.setRefreshing(false);
                        if (response.isSuccessful()) {
                            ReCommandResponseBean bean = response.body();
                            // A body code of 0 marks success; any other code, or a null body, is
                            // handled like an HTTP error.
                            if (bean != null && bean.getCode() == 0) {
                                List<List<CustomizationCommandBean>> beans = CommandBeanUtil.toReCommandBeans(bean.getList());
                                if (beans != null && beans.size() > 0) {
                                    adapter.updateGroups(beans);
                                    // The first load keeps its scroll position. Only load-more
                                    // scrolls down a step after new groups are added.
                                    if (!isRefresh) {
                                        RecyclerViewUtil.scrollByStep(recyclerView, true);
                                    }
                                } else {
                                    LogUtil.e("ReCommandFragment", "beans is empty");
                                }
                                // An empty result on a load-more means the list has ended. isAdded
                                // guards getString, which needs the fragment attached when this
                                // async callback fires.
                                if (!isRefresh && (beans == null || beans.size() == 0) && isAdded()) {
                                    ToastUtil.show(getContext(), getString(R.string.list_end));
                                }
                                // Any successful answer hides the hint, even an empty one.
                                updateHintView(false);
                            } else {
                                // Rolls back the page advanced by the request, so the next pull or
                                // retry asks for the same page.
                                page--;
                                updateHintView(true);
                                LogUtil.e("ReCommandFragment", "bean is null");
                            }
                        } else {
                            page--;
                            updateHintView(true);
                            LogUtil.e("ReCommandFragment", "response code = " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<ReCommandResponseBean> call, Throwable t) {
                        t.printStackTrace();
                        refreshLayout.setRefreshing(false);
                        updateHintView(true);
                        // Same rollback as the error branches; the error hint appears only if no
                        // groups have been loaded yet.
                        page--;
                    }
                });
    }


    private void initViews(View parent) {
        recyclerView = parent.findViewById(R.id.recycler_view);
        refreshLayout = parent.findViewById(R.id.swipelayout);
        // RecyclerView布局
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // 初始化分割线
        divider = new RecyclerViewDivider(
                getContext(),
                0,
                5,
                getContext().getResources().getColor(R.color.listview_background));
        // 设置adapter
        adapter = new ReCommandAdapter(getContext(), new ReCommandAdapter.OnEmptyListener() {
            @Override
            public void onEmptyStateChanged(boolean empty) {
                // Acts only on the first change to non-empty while the fragment is attached; the
                // empty case and any repeat just log.
                if (!empty && !emptyViewShown && isAdded()) {
                    recyclerView.setBackgroundColor(getResources().getColor(R.color.listview_background));
                    recyclerView.addItemDecoration(divider);
                    emptyViewShown = true;
                } else {
                    LogUtil.i("ReCommandFragment", "isAdded " + isAdded());
                }
            }
        });
        recyclerView.setAdapter(adapter);
        final Button button = parent.findViewById(R.id.bt_new_command);
        // The bt_new_command button from this layout is always hidden on this screen.
        button.setVisibility(View.GONE);
        // 设置swipely refresh layout，上拉加载更多
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only the bottom direction is set above, so this check matches the pull-up
                // gesture; any other direction is ignored.
                if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    loadData(false);
                }
            }
        });
        hintView = parent.findViewById(R.id.hint_view);
        // The hint starts in its loading state on a white background and covers the list until the
        // first response calls updateHintView.
        hintView.showLoading(getContext());
        hintView.setVisibility(View.VISIBLE);
        hintView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * 网络请求失败以后显示hintView
     *
     * @param show 是否显示hintView
     */
    private void updateHintView(boolean show) {
        // The error state needs all three: a failed call, an empty adapter and a context. If
        // groups are already shown, a failed load-more just hides the hint and leaves them in
        // place.
        if (show && adapter.getGroupCount() == 0 && getContext() != null) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setBackgroundColor(getResources().getColor(R.color.white));
            hintView.showLoadError(getContext(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry passes false, so it acts as a load-more: a successful retry scrolls a
                    // step, and an empty one shows the list-end toast.
                    loadData(false);
                }
            });
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives, through RxBus with the tag ui_remove_adopt_command, the id of a command that the
     * adapter should mark as not adopted.
     */
    @Subscribe(tags = {@Tag("ui_remove_adopt_command")})
    public void removeAdoptRecommend(Long id) {
        LogUtil.i("ReCommandFragment", "removeAdoptRecommend = " + id);
        adapter.markCommandUnadopted(id);
    }

}
