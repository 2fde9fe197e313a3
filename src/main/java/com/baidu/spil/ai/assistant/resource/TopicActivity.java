/*
 * Shows a paged list of topics and loads more when the user pulls up from the bottom. onCreate
 * binds the views, reads the launching Intent's title and id, then requests the first page; each
 * later bottom pull requests the next page and scrolls one step onto the new rows. The page
 * counter moves forward when a request is sent and moves back on every failed or empty result, so
 * the next pull asks for the same page again. A page with fewer than ten items, or an empty page,
 * puts a "no more" footer under the list.
 */
package com.baidu.spil.ai.assistant.resource;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.RecyclerViewUtil;
import com.baidu.spil.ai.assistant.view.RecyclerViewDivider;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.bean.TopicsResponseBean;

import java.util.List;

import retrofit2.Call;

/**
 * Topic list activity
 */
public class TopicActivity extends BaseActivity {

    /**
     * Extra keys read from the launching Intent: the title replaces the header text and the id is
     * stored in topicId.
     */
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_ID = "id";

    private static final String simpleName = TopicActivity.class.getSimpleName();

    /**
     * Created with this activity as its context; every loaded page is appended to it, so rows pile
     * up across loads.
     */
    private TopicAdatper adapter = new TopicAdatper(this);
    private SwipyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Holds only the most recently fetched page; the adapter keeps the full list.
     */
    private List<TopicsResponseBean.DatasBean> topics;

    private CoreRetrofitCall topicCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());
    /**
     * Next page number to send, starting at 1. Example: the first load sends 1 and leaves 2; if
     * the next pull fails, page goes to 3 and then back to 2.
     */
    private int page = 1;
    /**
     * Stays -1 when the Intent has no id extra.
     */
    private int topicId = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);

        // The views are bound first because readIntentExtras ends by starting the first load,
        // whose callbacks use refreshLayout and recyclerView.
        initViews();
        readIntentExtras();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // With no Intent, the title stays as laid out and topicId stays -1, but the first load
        // still runs.
        if (intent != null) {
            String title = intent.getStringExtra(INTENT_TITLE);
            if (!TextUtils.isEmpty(title)) {
                setTitleText(title);
            }

            topicId = intent.getIntExtra(INTENT_ID, -1);
        }

        // The first page does not scroll, since no rows sit above it yet.
        loadTopics(false);
    }

    private void initViews() {
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = findViewById(R.id.swipylayout);
        recyclerView = findViewById(R.id.recycler_view);

        // Only the bottom edge responds, so the pull gesture always means "load more".
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);

        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    loadTopics(true);
                }
            }
        });
        // Rows are separated by a white divider whose size is the resource_list_padding dimension
        // in pixels.
        RecyclerViewDivider divider = new RecyclerViewDivider(this, 0,
            getResources().getDimensionPixelSize(R.dimen.resource_list_padding),
            getResources().getColor(R.color.white));
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * scrollAfterLoad is true only for pull-triggered loads, so the list moves onto the newly
     * added rows.
     */
    private void loadTopics(final boolean scrollAfterLoad) {
        // page++ sends the current number and advances it; each failure branch below decrements it
        // to undo that step.
        topicCall.fetchTopics(page++).enqueue(new CoreRetrofitCall.CoreCallback<TopicsResponseBean>() {
            @Override
            public void onSuccess(TopicsResponseBean body) {
                // The spinner is stopped before the body is read, so it stops even if reading
                // throws.
                refreshLayout.setRefreshing(false);

                // An exception while reading the body is printed and swallowed, and page is not
                // decremented on that path.
                try {
                    // A code of 0 marks success; any other code is logged with its message.
                    if (body.getCode() == 0) {
                        topics = body.getDatas();
                        if (topics != null && topics.size() != 0) {
                            adapter.appendData(topics);
                            // 剩余数小于10，说明没有更多了
                            if (topics.size() < 10) {
                                showNoMoreFooter();
                            }

                            // Only loads started by a pull scroll forward.
                            if (scrollAfterLoad) {
                                // 自动滑到下一页
                                RecyclerViewUtil.scrollByStep(recyclerView, true);
                            }
                        } else {
                            // An empty page means the list has ended: the counter rolls back and
                            // the footer is shown.
                            page--;
                            showNoMoreFooter();
                        }
                    } else {
                        // An error code rolls back the counter but adds no footer, so the user can
                        // pull again.
                        page--;
                        LogUtil.logError(simpleName, "code = " + body.getCode() + ", msg = " + body.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEmptyBody() {
                // This and the next two failure callbacks undo the increment and stop the spinner
                // without changing the rows.
                page--;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onHttpError(int httpCode) {
                page--;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<TopicsResponseBean> call, Throwable t) {
                page--;
                t.printStackTrace();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Builds a new footer view on every call and hands it to the adapter.
     */
    private void showNoMoreFooter() {
        View footerView = LayoutInflater.from(this).inflate(R.layout.resource_list_foot, null);
        // The view was inflated without a parent, so its root layout params were dropped; full
        // width and wrap-content height are set here by hand.
        footerView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView footerTxt = footerView.findViewById(R.id.textview);
        footerTxt.setText(getString(R.string.resource_no_more));
        adapter.setFooterView(footerView);
    }
}
