/*
 * Shows an album page: a header with cover, title, play count, episode count and description
 * paragraphs, above a list of tracks loaded page by page. On start the header is filled from the
 * launch extras, then the album is fetched; each request sends the source id of the last loaded
 * track, and pulling up from the bottom fetches the next page. The first response with album data
 * rewrites the header from server data, while later pages are appended and the list is scrolled.
 * While the activity lives it is registered as a player listener, so the list can mark the track
 * that is playing.
 */
package com.baidu.spil.ai.assistant.resource;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.player.PlayController;
import com.baidu.spil.ai.assistant.player.state.PlayState;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NumUtil;
import com.baidu.spil.ai.assistant.util.RecyclerViewUtil;
import com.baidu.spil.ai.assistant.util.Utils;
import com.baidu.spil.ai.assistant.view.FoldRecyclerView;
import com.baidu.spil.ai.assistant.view.RecyclerViewDivider;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.bean.AlbumResponseBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Keeps the album id and the first-load flag between requests, and passes each album page and each
 * play state on to the adapter.
 */
public class AlbumActivity extends BaseActivity implements PlayController.PlayerListener {

    private static final String TAG = AlbumActivity.class.getSimpleName();

    /**
     * Extra keys written by start and read back in loadIntentData, so both sides depend on these
     * exact names.
     */
    public static final String INTENT_ID = "id";

    public static final String INTENT_TITLE = "title";

    public static final String INTENT_IMAGE = "image";

    public static final String INTENT_CONTENT = "content";

    public static final String INTENT_PLAY_COUNT = "play_count";

    public static final String INTENT_SERIES_COUNT = "series_count";

    private FoldRecyclerView recyclerView;

    private RecyclerViewDivider divider;

    private SwipyRefreshLayout refreshLayout;

    private TextView titleView;

    private TextView playCountView;

    private TextView seriesCountView;

    private LinearLayout textContainer;

    private ImageView coverView;

    private ImageView backView;

    private AlbumResponseBean.AlbumBean albumBean;

    /**
     * Built at field initialisation with the activity as its context; the adapter keeps that
     * reference to inflate rows and start the player screen.
     */
    private AlbumAdatper adapter = new AlbumAdatper(this);

    /**
     * Stays true until a response carries non-null album data; it decides whether a response
     * rebinds the header or scrolls to the newly appended rows.
     */
    private boolean firstLoad = true;

    private CoreRetrofitCall httpCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());

    /**
     * Set from the id extra; if it is null or empty, loadAlbum sends no request, so neither the
     * first load nor pull-to-load does anything.
     */
    private String albumId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // initViews must run before loadIntentData, which writes into the header views that
        // initViews looks up.
        initViews();

        loadIntentData();

        // Registration here is paired with removal in onDestroy; play states then reach the
        // adapter through onState.
        PlayController controller = PlayController.getInstance();
        controller.addPlayerListener(this);
        controller.requestDeviceSync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the controller from calling onState on a destroyed activity.
        PlayController.getInstance().removePlayerListener(this);
    }

    /**
     * 启动专辑页
     *
     * @param id          专辑id
     * @param title       标题
     * @param image       封面url
     * @param content     内容简介
     * @param playCount   播放次数
     * @param seriesCount 剧集数
     */
    public static void start(Context context, String id, String title, String image,
                             List<String> content, int playCount, int seriesCount) {
        // The cast needs content to be an ArrayList or null; any other List type throws
        // ClassCastException here.
        Intent intent = new Intent(context, AlbumActivity.class);
        intent.putExtra(INTENT_ID, id);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_IMAGE, image);
        intent.putStringArrayListExtra(INTENT_CONTENT, (ArrayList<String>) content);
        intent.putExtra(INTENT_PLAY_COUNT, playCount);
        intent.putExtra(INTENT_SERIES_COUNT, seriesCount);
        context.startActivity(intent);
    }

    private void loadIntentData() {
        // Fills the header from the extras at once, so the page shows data before the network
        // answers; missing counts read as 0, and a series count of 12 shows as "共12集".
        Intent intent = getIntent();

        TextView centerTitle = (TextView)findViewById(R.id.title_text_center);
        centerTitle.setText(intent.getStringExtra(INTENT_TITLE));

        titleView.setText(intent.getStringExtra(INTENT_TITLE));
        playCountView.setText(NumUtil.formatCount(intent.getIntExtra(INTENT_PLAY_COUNT, 0)));
        seriesCountView.setText("共" + String.valueOf(intent.getIntExtra(INTENT_SERIES_COUNT, 0)) +
                "集");
        albumId = intent.getStringExtra(INTENT_ID);
        addContentViews(intent.getStringArrayListExtra(INTENT_CONTENT));
        loadCover(intent.getStringExtra(INTENT_IMAGE));

        // The request starts only after albumId is set, because loadAlbum reads it.
        loadAlbum();
    }

    private void loadCover(String url) {
        // A null or empty url skips both the image load and the height listener, so the cover
        // keeps its layout default.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this).load(url).apply(RequestOptions.placeholderOf(getResources().getDrawable(R.drawable
                    .album_default))).into(coverView);
            // Waits for a layout pass to read the cover's measured height as the fold limit, then
            // removes itself so it runs once per call.
            coverView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                    .OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    recyclerView.setTransitionMaxHeight(coverView.getMeasuredHeight());
                    coverView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    private void bindAlbumData() {
        // Called from the network callback, which can arrive after the activity was closed; views
        // must not be touched then.
        if (isDestroyed()) {
            return;
        }

        if (firstLoad && albumBean != null) {
            titleView.setText(albumBean.getTitle());

            TextView centerTitle = (TextView)findViewById(R.id.title_text_center);
            centerTitle.setText(albumBean.getTitle());

            playCountView.setText(NumUtil.formatCount(albumBean.getPlaytimes()));
            seriesCountView.setText("共" + String.valueOf(albumBean.getEpisodes()) + "集");
            // Paragraphs added from the extras are cleared only when the server sends content, so
            // the launch text stays when the server sends none.
            if (albumBean.getContent1() != null) {
                textContainer.removeAllViews();
            }
            addContentViews(albumBean.getContent1());
            loadCover(albumBean.getImg());
        }
    }

    /**
     * Appends paragraphs without clearing the container; a null list adds nothing.
     */
    private void addContentViews(List<String> content) {
        if (content != null) {
            for (int i = 0; i < content.size(); i++) {
                TextView view = createContentView(content.get(i));
                textContainer.addView(view);
                createContentView(content.get(i));
            }
        }
    }

    @SuppressWarnings("deprecation")
    private TextView createContentView(String text) {
        TextView view = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, Utils.toPixels(this, 10), 0, 0);
        view.setLayoutParams(params);
        view.setTextColor(this.getResources().getColor(R.color.common_text_dark_gray));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setLineSpacing(13, 1);
        view.setText("\u3000\u3000" + text);
        return view;
    }


    private void initViews() {
        recyclerView = (FoldRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Draws a divider 2 thick in the divider colour between rows, inset by the album padding
        // on both sides.
        divider = new RecyclerViewDivider(this, 0, 2,
                getResources().getColor(R.color.common_divide_line));
        divider.setLeftPadding(getResources().getDimensionPixelSize(R.dimen
                .resource_album_padding));
        divider.setRightPadding(getResources().getDimensionPixelSize(R.dimen
                .resource_album_padding));
        divider.setSkipFirst(true);
        // Left false until showUpdatingFooter turns it on when the footer is added.
        divider.setSkipLast(false);
        recyclerView.addItemDecoration(divider);

        ViewGroup headerView = (ViewGroup)LayoutInflater.from(this)
                .inflate(R.layout.activity_album_header, null);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        RelativeLayout layoutContainer = (RelativeLayout) findViewById(R.id.common_title);
        // The title bar starts fully transparent and FoldRecyclerView drives it as the list
        // scrolls.
        layoutContainer.setAlpha(0.0f);
        recyclerView.setTransitionView(layoutContainer);

        recyclerView.setFoldShowListner(new FoldRecyclerView.OnTransitionListener() {
            @Override
            public void onTransition(float percent, long translateY) {
                // The back icon fades opposite to the fold: percent 0.25 gives alpha 0.75, and at
                // 1 it is invisible.
                backView.setAlpha(1.0f - percent);
            }
        });

        // The header must be set before the adapter is attached, so the first layout already
        // includes it.
        adapter.setHeaderView(headerView);
        recyclerView.setAdapter(adapter);

        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipylayout);

        findViewById(R.id.title_choose_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // backView is read by the transition listener above, so it has to be assigned before the
        // first scroll triggers that listener.
        backView = (ImageView) findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Header subviews are looked up in the inflated header, not the activity layout, because
        // the header is not attached to the window.
        coverView = (ImageView) headerView.findViewById(R.id.iv_image);
        titleView = (TextView) headerView.findViewById(R.id.tv_title);
        playCountView = (TextView) headerView.findViewById(R.id.tv_play_count);
        seriesCountView = (TextView) headerView.findViewById(R.id.tv_series_count);
        textContainer = (LinearLayout) headerView.findViewById(R.id.ll_text);

        // Only a pull from the bottom is enabled, and the callback checks the direction again
        // before loading the next page.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    loadAlbum();
                }
            }
        });
    }

    private void loadAlbum() {
        // Each call sends the last loaded track's source id as the page cursor, which is "" before
        // anything is loaded.
        if (!TextUtils.isEmpty(albumId)) {
            httpCall.fetchAlbum(albumId, adapter.getLastSourceId()).enqueue(new CoreRetrofitCall
                    .CoreCallback<AlbumResponseBean>() {
                @Override
                public void onSuccess(AlbumResponseBean body) {
                    // Every callback path clears the refresh spinner, so a failed request does not
                    // leave it spinning.
                    refreshLayout.setRefreshing(false);
                    if (body.getCode() == 0) {
                        albumBean = body.getDatas();
                        if (albumBean != null) {
                            adapter.updateAlbum(albumBean);
                            // A page with a null track list or fewer than 10 tracks counts as the
                            // last one, so 7 tracks show the footer.
                            if (albumBean.getTrack() == null || albumBean.getTrack().size() < 10) {
                                showUpdatingFooter();
                            }
                            // The first page rebinds the header from server data; later pages only
                            // scroll the list to the rows just appended.
                            if (firstLoad) {
                                bindAlbumData();
                            } else {
                                RecyclerViewUtil.scrollByStep(recyclerView, true);
                            }
                            // Cleared only on this path, so an error code or a null album leaves
                            // the next response to bind the header.
                            firstLoad = false;
                        } else {
                            LogUtil.e(TAG, "albumBean is null");
                        }
                    } else {
                        LogUtil.e(TAG, "code = " + body.getCode() + ", msg = " + body.getMsg());
                    }
                }

                @Override
                public void onEmptyBody() {
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onHttpError(int code) {
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailure(Call<AlbumResponseBean> call, Throwable t) {
                    t.printStackTrace();
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onState(PlayState state) {
        // Null states are ignored; any other state makes the adapter rebind every row.
        if (state != null && adapter != null) {
            adapter.setPlayState(state);
        }
    }

    @Override
    public void onBoxConnectedState(boolean connected) {
        LogUtil.d(TAG, "onBoxConnectedState");
    }

    /**
     * Adds the footer shown when no more tracks are expected, and turns off the divider after the
     * last item.
     */
    private void showUpdatingFooter() {
        View footer = LayoutInflater.from(this)
                .inflate(R.layout.resource_album_foot, null);
        footer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView tv = (TextView) footer.findViewById(R.id.textview);
        tv.setText(getString(R.string.resource_updating));
        divider.setSkipLast(true);
        adapter.setFooterView(footer);
    }

}
