/*
 * Shows a paged rank list of resources for one id passed in the launching Intent, appending each
 * fetched page to a RecyclerView adapter. onCreate wires the views first, then reads the Intent
 * extras and sends the first request; later pages are fetched by pulling up at the bottom of the
 * SwipyRefreshLayout. The request callbacks share the page counter, the firstLoad flag and the
 * adapter's item count. The counter is advanced on send and stepped back on failure, firstLoad
 * lets the first response with data replace the Intent's title and description, and an empty
 * adapter decides whether a full-screen HintView error appears.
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
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.RecyclerViewUtil;
import com.baidu.spil.ai.assistant.view.HintView;
import com.baidu.spil.ai.assistant.view.RecyclerViewDivider;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.bean.ResourceResponseBean;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class RankListActivity extends BaseActivity {
    /**
     * Extra keys a caller sets on the launching Intent; only INTENT_ID is required, because a
     * missing id reads as -1 and loadData then only logs.
     */
    public static final String INTENT_ID = "id";
    public static final String INTENT_STYLE = "style";
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_DESC = "desc";

    private SwipyRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private HintView hintView;
    private ResourceListAdapter adapter;
    /**
     * Next page to request, starting at 1; loadData sends the current value and increments it, and
     * each failure branch decrements it again.
     */
    private int page;
    private long resourceId;
    private int style;
    /**
     * Payload of the most recent successful page only; the adapter keeps the rows of earlier
     * pages.
     */
    private ResourceResponseBean.ResourceData resourceData;
    private Gson gson;
    /**
     * Stays true until a response with non-null data arrives, so the header is overwritten from
     * the server once at most.
     */
    private boolean firstLoad;
    private TextView tvText;
    private static final String TAG = RankListActivity.class.getSimpleName();

    private CoreRetrofitCall retrofitCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());

    public RankListActivity() {
        adapter = new ResourceListAdapter(this);
        page = 1;
        style = 1;
        gson = new Gson();
        firstLoad = true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_rank_list);
        // initViews must run before initIntentData, because initIntentData calls loadData, whose
        // callbacks use swipeRefreshLayout and hintView assigned in initViews.
        initViews();
        initIntentData();
    }

    private void initIntentData() {
        Intent intent = getIntent();
        setTitleText(intent.getStringExtra(INTENT_TITLE));
        // Inflated with a null parent, so the header is built before being handed to the adapter
        // rather than attached to a view here.
        View headerView = LayoutInflater.from(this).inflate(R.layout.resource_list_header_view, null);
        tvText = (TextView) headerView.findViewById(R.id.tv_text);
        String desc = intent.getStringExtra(INTENT_DESC);
        if (!TextUtils.isEmpty(desc)) {
            // The description is wrapped in literal double quotes; a null or empty extra leaves
            // the text from the layout.
            tvText.setText("\"" + desc + "\"");
        }
        adapter.setHeaderView(headerView);
        // -1 is the sentinel loadData checks; without an id extra no request is ever sent.
        resourceId = intent.getLongExtra(INTENT_ID, -1l);
        style = intent.getIntExtra(INTENT_STYLE, 1);
        loadData(false);
    }

    /**
     * The server title is applied even if empty, but an empty server subtitle keeps the
     * description taken from the Intent.
     */
    private void updateHeaderFromData() {
        if (firstLoad && resourceData != null) {
            setTitleText(resourceData.getTitle());
            String desc = resourceData.getSubTitle();
            if (!TextUtils.isEmpty(desc)) {
                tvText.setText("\"" + desc + "\"");
            }
        }
    }

    private void initViews() {
        hintView = (HintView) findViewById(R.id.hint_view);
        // Connectivity is checked only here; the first request still goes out from initIntentData,
        // and a tap on this hint reloads only once the network is back.
        if (!NetworkUtils.isNetworkAvailable()) {
            hintView.showNetworkError(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable()) {
                        loadData(false);
                    }
                }
            });
        }
        swipeRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipylayout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerViewDivider topDivider = new RecyclerViewDivider(this, 0, 2,
                getResources().getColor(R.color.common_divider));
        topDivider.setSkipFirst(true);
        topDivider.setSkipLast(true);
        recyclerView.addItemDecoration(topDivider);
        adapter.setRankMode(true);
        recyclerView.setAdapter(adapter);
        // Only a pull at the bottom is handled; it loads the next page and scrolls the list toward
        // the new rows.
        swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    loadData(true);
                }
            }
        });
    }

    /**
     * Requests the current page and advances the counter in one step. Every failure path below
     * steps it back, so a retry asks for the same page
     * again. For example, page 3 is sent, the counter becomes 4, a timeout brings it back to 3.
     */
    private void loadData(final boolean scrollToBottom) {
        if (resourceId != -1) {
            retrofitCall.getRankList(resourceId, page++, style)
                    .enqueue(new CoreRetrofitCall.CoreCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody body) {
                            // Spinner and hint are cleared before parsing, so a later parse
                            // failure leaves the list visible unless showErrorState finds it
                            // empty.
                            swipeRefreshLayout.setRefreshing(false);
                            hintView.setVisibility(View.GONE);
                            try {
                                String result = body.string();
                                JSONObject jsonObject = new JSONObject(result);
                                // A code other than 0 counts as a failure; if "msg" is absent,
                                // getString throws before the decrement below, and the
                                // JSONException catch does the single rollback instead.
                                if (jsonObject.getInt("code") == 0) {
                                    JSONObject dataObject = jsonObject.getJSONObject("datas");
                                    resourceData = gson.fromJson(dataObject.toString(), ResourceResponseBean.ResourceData.class);
                                    if (resourceData != null) {
                                        if (firstLoad) {
                                            updateHeaderFromData();
                                        }
                                        firstLoad = false;
                                        // With 10 items the list stays open for another pull; with
                                        // 7 the footer is added as well; with 0 the counter is
                                        // rolled back and the footer shown, so another pull asks
                                        // for the same page again.
                                        if (resourceData.getDatas() != null && resourceData.getDatas().size() != 0) {
                                            adapter.appendResourceData(resourceData);
                                            // A page with fewer than 10 items is the last one
                                            if (resourceData.getDatas().size() < 10) {
                                                addNoMoreFooter();
                                            }
                                            if (scrollToBottom)
                                                RecyclerViewUtil.scrollByStep(recyclerView, true);
                                        } else {
                                            page--;
                                            addNoMoreFooter();
                                        }
                                    } else {
                                        LogUtil.e(TAG, "resourceData is null");
                                        page--;
                                    }
                                } else {
                                    LogUtil.e(TAG, "code = " + jsonObject.getInt("code")
                                            + ", msg = " + jsonObject.getString("msg"));
                                    page--;
                                    showErrorState();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                page--;
                                showErrorState();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                page--;
                                showErrorState();
                            } catch (Exception e) {
                                e.printStackTrace();
                                page--;
                                showErrorState();
                            }
                        }

                        @Override
                        public void onEmptyBody() {
                            page--;
                            swipeRefreshLayout.setRefreshing(false);
                            showErrorState();
                        }

                        @Override
                        public void onHttpError(int code) {
                            page--;
                            swipeRefreshLayout.setRefreshing(false);
                            showErrorState();
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            t.printStackTrace();
                            swipeRefreshLayout.setRefreshing(false);
                            page--;
                            hintView.setVisibility(View.GONE);
                            if (adapter.getDataCount() == 0) {
                                hintView.setVisibility(View.VISIBLE);
                                hintView.showNetworkError(RankListActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadData(false);
                                    }
                                });
                            }
                        }
                    });
        } else {
            LogUtil.e(TAG, "id is empty");
        }
    }

    /**
     * Hidden first, then shown only for an empty adapter, so when pages are already listed a
     * failed next page is silent and the user can simply pull again.
     */
    private void showErrorState() {
        hintView.setVisibility(View.GONE);
        if (adapter.getDataCount() == 0) {
            hintView.setVisibility(View.VISIBLE);
            hintView.showLoadError(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData(false);
                }
            });
        }
    }

    private void addNoMoreFooter() {
        // A new footer is inflated on each call; its layout params are set by hand because
        // inflating with a null parent does not apply them from the root.
        View footerView = LayoutInflater.from(this).inflate(R.layout.resource_album_foot, null);
        footerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView footer = (TextView) footerView.findViewById(R.id.textview);
        footer.setText(getString(R.string.resource_no_more));
        adapter.setFooterView(footerView);
    }
}
