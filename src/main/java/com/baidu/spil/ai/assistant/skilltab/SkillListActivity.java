/*
 * Shows a paged list of skills for one column, using request parameters passed in as a
 * serializable map under SKILL_Params. loadSkills writes the page number into that map and posts
 * it through the shared SkillRequest. A reply with code 0 is parsed into a SkillColumn, whose
 * title and image become a header row and whose datas are appended below it. Pulling from the top
 * reloads page 1 and rebuilds the list, while pulling from the bottom loads the next page.
 * Failures show a hint view whose button retries the current page, and the title bar fades in as
 * the list folds.
 */
package com.baidu.spil.ai.assistant.skilltab;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.skilltab.adapter.SkillListAdapter;
import com.baidu.spil.ai.assistant.skilltab.moudle.SkillColumn;
import com.baidu.spil.ai.assistant.skilltab.moudle.SkillItem;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ScreenUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.view.FoldRecyclerView;
import com.baidu.spil.ai.assistant.view.HintView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SkillListActivity  extends BaseActivity {

    public static final String TAG = "SkillListActivity";
    public static final String SKILL_Params = "skill_params";

    private TextView titleText;
    private ImageView backIcon;
    private FoldRecyclerView recyclerView;
    private SkillListAdapter adapter;
    private List<SkillItem> skillItems = new ArrayList<>();
    private SwipyRefreshLayout refreshLayout;
    private HintView hintView;

    /**
     * Shared singleton that also supplies the Gson used to parse replies.
     */
    private SkillRequest request;
    /**
     * Map from the intent, changed in place: page and size are written into it before requests.
     */
    private Map<String, Object> params;
    private int selectedIndex = -1;
    /**
     * Next page to load. It starts at 1 and rises after each successful reply, so it names the
     * page that a bottom pull will fetch.
     */
    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_skill_list);

        // Preparing request
        params = (Map<String, Object>) this.getIntent().getSerializableExtra(SKILL_Params);
        LogUtil.logDebug(TAG, "skill_params=" + params);
        params.put("page", page);
        // Each request asks for 20 skills.
        params.put("size", 20);

        request = SkillRequest.getInstance();

        setTitleText("");

        initViews();

        loadSkills(page);

        setBackListener(getBackListener());
    }

    private void initViews() {
        View title = findViewById(R.id.common_title);
        // The title bar starts fully transparent; FoldRecyclerView changes it as the list scrolls.
        title.setAlpha(0.0f);
        findViewById(R.id.common_title_line).setVisibility(View.INVISIBLE);
        //back
        backIcon = (ImageView) findViewById(R.id.iv_back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.title_text_center);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Swipe
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);

        // Recycle view
        recyclerView = (FoldRecyclerView) findViewById(R.id.skill_recycler_view);
        recyclerView.setTransitionView(title);
        // Same width factor as the detail screen background, e.g. 520 pixels on a 1080-pixel-wide
        // screen.
        int maxHeight = (int) (ScreenUtil.getScreenWidth(this) * 0.4814815f);
        recyclerView.setTransitionMaxHeight(maxHeight);

        recyclerView.setFoldShowListner(new FoldRecyclerView.OnTransitionListener() {
            @Override
            public void onTransition(float progress, long mills) {
                // The back icon fades out as the title fades in: at progress 0.25 its alpha is
                // 0.75.
                backIcon.setAlpha(1f - progress);
            }
        });

        adapter = new SkillListAdapter(this, skillItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Hint view
        hintView = (HintView) findViewById(R.id.hint_view);
        // The loading hint stays until the first reply hides it or replaces it with an error.
        hintView.showLoading(this);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final SwipyRefreshLayoutDirection direction) {
                switch (direction) {
                    case TOP:
                        // Resetting to 1 makes the reply clear the list and rebuild the header
                        // before appending.
                        page = 1;
                        loadSkills(page);
                        break;
                    case BOTTOM:
                        // A bottom pull uses the page left by the previous success.
                        loadSkills(page);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sends one page request when the network is up, and otherwise shows a network error at once.
     * Replies arrive on the callback and change skillItems, page and the hint view; the adapter is
     * told of changes after every response, whether it parsed or not.
     */
    private void loadSkills(final int requestPage) {
        if(NetworkUtils.isNetworkAvailable()) { // Connected
            params.put("page", requestPage);
            request.getSkills(params)
                    .enqueue(new Callback<ResponseBody>() {

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            LogUtil.logDebug(TAG, "skillsGetDatas onResponse response.body()=" + response.body());
                            // The swipe spinner is stopped on every outcome: success, error code,
                            // parse failure, network failure or no network.
                            refreshLayout.setRefreshing(false);
                            try {
                                String bString = response.body().string();

                                LogUtil.logDebug(TAG, "skillsGetDatas bString=" + bString);

                                JSONObject resultObject = new JSONObject(bString);
                                int code = resultObject.getInt("code");
                                if (code == 0) { // success
                                    hintView.setVisibility(View.GONE);
                                    SkillColumn skillColumn = request.gson.fromJson(resultObject.getJSONObject("skills").toString(), SkillColumn.class);
                                    titleText.setText(skillColumn.getTitle());

                                    // The check uses the field, which equals requestPage because
                                    // every caller passes page. Page 1 means a fresh list: old
                                    // rows are removed and the column header becomes row 0 ahead
                                    // of the skills.
                                    if (page == 1) {
                                        skillItems.clear();
                                        SkillItem topItem = new SkillItem();
                                        topItem.setImg(skillColumn.getImg());
                                        topItem.setTitle(skillColumn.getTitle());
                                        skillItems.add(topItem);
                                    }

                                    // The page is advanced even when the reply is empty, in which
                                    // case the end-of-list toast is shown. Example: a first reply
                                    // with 20 skills gives 21 rows and page 2, and a bottom pull
                                    // then appends page 2's skills.
                                    page++; // next
                                    if (skillColumn.getDatas().size() <= 0) {
                                        ToastUtil.showToast(SkillListActivity.this, getString(R.string.list_end));
                                    } else {
                                        skillItems.addAll(skillColumn.getDatas());
                                    }

                                    LogUtil.logDebug(TAG, skillColumn.toString());

                                } else {
                                    LogUtil.logDebug(TAG, "skillsGetDatas code=" + code);
                                    hintView.setVisibility(View.VISIBLE);
                                    hintView.showLoadError(SkillListActivity.this, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            loadSkills(page);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // Parse and read errors are logged and offer a retry of the same page.
                                LogUtil.logError(TAG, "skillsGetDatas " + e.toString());
                                hintView.setVisibility(View.VISIBLE);
                                hintView.showLoadError(SkillListActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        loadSkills(page);
                                    }
                                });

                            } finally {
                                // Runs after both success and errors, so the list shows any
                                // clearing or appending done before a failure.
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            LogUtil.logDebug(TAG, "skillsGetDatas onFailure");
                            refreshLayout.setRefreshing(false);
                            hintView.setVisibility(View.VISIBLE);
                            hintView.showNetworkError(SkillListActivity.this, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A retry fires only when the network is back; otherwise the
                                    // error hint stays.
                                    if(NetworkUtils.isNetworkAvailable()) {
                                        loadSkills(page);
                                        hintView.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    });
        } else {
            // No request is sent; the spinner from a pull is stopped, and the retry button waits
            // for connectivity.
            refreshLayout.setRefreshing(false);
            hintView.setVisibility(View.VISIBLE);
            hintView.showNetworkError(SkillListActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(NetworkUtils.isNetworkAvailable()) {
                        loadSkills(page);
                        hintView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

}
