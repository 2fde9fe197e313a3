/*
 * Shows one subject page: a header with an image, a title, a quoted description and foldable
 * supplement lines, above a paged item list drawn by ResourceListAdapter. initData fills the
 * header from intent extras and requests page 1. Pulling up at the bottom requests the next page,
 * and the first successful page rewrites the header from server data through updateUI. The page
 * counter advances before each request and is rolled back on most failures and on an empty page. A
 * no-more footer appears when a page is empty or holds fewer than 10 items, and scrolling fades
 * the title bar in and the back icon out.
 */
package com.baidu.spil.ai.assistant.resource;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.RecyclerViewUtil;
import com.baidu.spil.ai.assistant.view.FoldRecyclerView;
import com.baidu.spil.ai.assistant.view.RecyclerViewDivider;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.bean.ResourceResponseBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class SubjectActivity extends BaseActivity {

    private final static String TAG = SubjectActivity.class.getSimpleName();
    /**
     * Extra keys read in initData.
     */
    public static final String INTENT_DESC = "desc";
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_LIST_CONTENT = "list_content";
    public static final String INTENT_IMAGE = "image";
    public static final String INTENT_STYLE = "style";
    public static final String INTENT_ID = "id";
    private TextView descText;
    private TextView titleText;
    private TextView contentText;
    private TextView foldText;
    private FoldRecyclerView recyclerView;
    private SwipyRefreshLayout refreshLayout;
    /**
     * Starts from the intent extra and is replaced by the server's list on the first load.
     */
    private List<String> supplements;
    /**
     * Overwritten by every page response. Only the first page is the object the adapter keeps and
     * appends into.
     */
    private ResourceResponseBean.ResourceData resourceData;
    /**
     * Built in a field initializer with this activity, which the adapter only uses later to
     * inflate rows, load images and start AlbumActivity.
     */
    private ResourceListAdapter adapter = new ResourceListAdapter(this);
    private CoreRetrofitCall retrofitCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());
    private ImageView imageView;
    /**
     * Set to -1 when the extra is missing, which makes requestPage log and do nothing.
     */
    private long id;
    /**
     * The number of the next page to request; starts at 1.
     */
    private int page = 1;
    private int style = 1;
    /**
     * True means expanded: updateFoldState then shows every supplement line.
     */
    private boolean isFolded = false;
    private ImageView backIcon;
    /**
     * Cleared after the first page that parses to non-null data; updateUI acts only while it is
     * set.
     */
    private boolean isFirstLoad = true;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_subject);
        // initHeader must run first, since initData writes into the header views that initHeader
        // looks up.
        initHeader();
        initData();
    }

    private void initHeader() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_resource_subject_header, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(layoutParams);

        descText = headerView.findViewById(R.id.tv_text);
        titleText = headerView.findViewById(R.id.tv_title);
        contentText = headerView.findViewById(R.id.tv_content);
        foldText = headerView.findViewById(R.id.tv_fold);
        imageView = headerView.findViewById(R.id.iv_image);
        backIcon = findViewById(R.id.iv_back);
        recyclerView = findViewById(R.id.recycler_view);

        RelativeLayout rl = findViewById(R.id.common_title);
        // The title bar starts fully transparent; the recycler view changes its alpha through
        // setTransitionView as the list scrolls.
        rl.setAlpha(0);
        recyclerView.setTransitionView(rl);
        recyclerView.setFoldShowListner(new FoldRecyclerView.OnTransitionListener() {
            @Override
            public void onTransition(float alpha, long duration) {
                LogUtil.logDebug(TAG, "alpha = " + alpha);
                // The back icon fades opposite to the bar: a bar alpha of 0.25 gives the back icon
                // 0.75.
                backIcon.setAlpha(1 - alpha);
            }
        });
        int height = getResources().getDimensionPixelSize(R.dimen.resource_list_padding);
        int color = getResources().getColor(R.color.white);
        RecyclerViewDivider divider = new RecyclerViewDivider(this, LinearLayout.HORIZONTAL, height, color);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(divider);
        adapter.setHeaderView(headerView);
        recyclerView.setAdapter(adapter);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = findViewById(R.id.swipylayout);
        // Only the bottom pull is enabled, and it requests the next page.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection layoutDirection) {
                if (layoutDirection == SwipyRefreshLayoutDirection.BOTTOM) {
                    requestPage();
                }
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra(INTENT_TITLE);
        // A missing title shows as empty text in both places.
        titleText.setText(title == null ? "" : title);
        ((TextView) findViewById(R.id.title_text_center)).setText(title == null ? "" : title);
        String desc = intent.getStringExtra(INTENT_DESC);
        // The description is shown in quotes; an empty or missing one leaves the layout's text.
        if (!TextUtils.isEmpty(desc)) {
            descText.setText("\"" + desc + "\"");
        }
        supplements = intent.getStringArrayListExtra(INTENT_LIST_CONTENT);
        id = intent.getLongExtra(INTENT_ID, -1);
        style = intent.getIntExtra(INTENT_STYLE, 1);
        // Applies the collapsed state to the intent's supplement lines before any server data
        // arrives.
        updateFoldState(isFolded);

        foldText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFolded = !isFolded;
                updateFoldState(isFolded);
            }
        });
        loadImage(intent.getStringExtra(INTENT_IMAGE));
        requestPage();
    }

    /**
     * Acts only while isFirstLoad is set and data exists, and replaces the intent values with the
     * first page's title, subtitle, supplements and image.
     */
    public void updateUI() {
        if (isFirstLoad && resourceData != null) {
            titleText.setText(resourceData.getTitle());
            ((TextView) findViewById(R.id.title_text_center)).setText(resourceData.getTitle());
            descText.setText("\"" + resourceData.getSubTitle() + "\"");
            supplements = resourceData.getSupplement();
            // shown again for the cloud's lines; updateFoldState hides what they do not fill
            contentText.setVisibility(View.VISIBLE);
            foldText.setVisibility(View.VISIBLE);
            updateFoldState(isFolded);
            loadImage(resourceData.getImg());
        }
    }

    private void loadImage(String image) {
        if (!TextUtils.isEmpty(image)) {
            Glide.with(this).load(image).apply(RequestOptions.placeholderOf(R.drawable.resource_default_rectangle)).into(imageView);
        }
        // On every layout pass, the recycler's transition height is set to the image's measured
        // height, so it follows size changes after the image loads.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.setTransitionMaxHeight(imageView.getMeasuredHeight());
            }
        });
    }

    private void requestPage() {
        // page++ sends the current number and then advances it: page 1 is requested and page
        // becomes 2, and a failure sets it back to 1 so the next pull retries it.
        if (id != -1) {
            retrofitCall.fetchPagedItems(id, page++, style).enqueue(new CoreRetrofitCall.CoreCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    // The spinner stops before parsing, so a parse error still ends the refresh.
                    refreshLayout.setRefreshing(false);
                    try {
                        String json = result.string();
                        JSONObject jsonObject = new JSONObject(json);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            JSONObject datas = jsonObject.getJSONObject("datas");
                            // Only the "datas" object is parsed with Gson; "code" and "msg" are
                            // read from the raw JSON.
                            resourceData = gson.fromJson(datas.toString(), ResourceResponseBean.ResourceData.class);
                            if (resourceData != null) {
                                // An empty page means there are no more items. The counter goes
                                // back, so a later pull asks for the same page again, and the
                                // no-more footer is shown.
                                if (resourceData.getDatas() == null || resourceData.getDatas().size() == 0) {
                                    page--;
                                    addFooter();
                                } else {
                                    adapter.appendResourceData(resourceData);

                                    // Fewer than 10 items is treated as the last page: 7 items are
                                    // appended and the footer is shown, while the counter stays
                                    // advanced.
                                    if (resourceData.getDatas().size() < 10) {
                                        addFooter();
                                    }
                                }

                                // The header is refreshed from the first page only; later pages
                                // instead move the list through scrollByStep.
                                if (isFirstLoad) {
                                    updateUI();
                                } else {
                                    RecyclerViewUtil.scrollByStep(recyclerView,true);
                                }
                                isFirstLoad = false;
                            } else {
                                LogUtil.logError(TAG, "resourceDAta is null");
                            }

                        } else {
                            // A non-zero code logs its message and rolls the counter back.
                            String msg = jsonObject.getString("msg");
                            LogUtil.logError(TAG, "code = " + code + ", msg = " + msg);
                            page--;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        page--;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        page--;
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                        page--;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onEmptyBody() {
                    // Empty bodies, HTTP errors and failures all roll the counter back and stop
                    // the spinner.
                    page--;
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onHttpError(int errorCode) {
                    page--;
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    refreshLayout.setRefreshing(false);
                    page--;
                }
            });
        } else {
            LogUtil.logError(TAG, "id is empty");
        }
    }

    private void updateFoldState(boolean fold) {
        // only 3 line could fold
        if (supplements == null || supplements.size() <= 3) {
            if (supplements == null || supplements.size() == 0) {
                contentText.setVisibility(View.GONE);
            }
            foldText.setVisibility(View.GONE);
        }
        if (supplements != null && supplements.size() > 0) {
            StringBuilder builder = new StringBuilder();
            // Lines are joined with newlines, so no newline follows the last one.
            for (int i = 0; i < supplements.size() && i < 3; i++) {
                if (i > 0) {
                    builder.append("\n");
                }
                builder.append(supplements.get(i));
            }
            if (fold) {
                // show the remaining lines
                for (int i = 3; i < supplements.size(); i++) {
                    builder.append("\n").append(supplements.get(i));
                }
                foldText.setText("收起");
                foldText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.resource_fold), null);
            } else {

                foldText.setText("展开");
                foldText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.resource_unfold), null);
            }
            if (builder.length() > 0) {
                contentText.setText(builder.toString());
            }
        }
    }

    /**
     * Inflates a fresh footer on each call and passes it to setFooterView, replacing any earlier
     * one.
     */
    private void addFooter() {
        View footView = LayoutInflater.from(this).inflate(R.layout.resource_list_foot, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        footView.setLayoutParams(params);
        TextView textView = footView.findViewById(R.id.textview);
        textView.setText(getString(R.string.resource_no_more));
        adapter.setFooterView(footView);
    }

}
