/*
 * Builds a home screen whose RecyclerView holds a banner header, a list of resource groups and a
 * footer, all filled from one network fetch. initViews wires the views, registers the fragment as
 * a player listener and starts requestResource. A successful response fills the banner and the
 * adapter. An error or failure shows a retry hint only when the adapter still holds no data, and
 * detaches the footer meanwhile. reload scrolls back to the top and fetches again, and onState
 * swaps the top-right icon between a playing and an idle image; the listener added in initViews is
 * removed in onDestroy.
 */
package com.baidu.spil.ai.assistant.resource;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.spil.ai.assistant.FragmentReloadListener;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseFragment;
import com.baidu.spil.ai.assistant.player.PlayController;
import com.baidu.spil.ai.assistant.player.PlayerActivity;
import com.baidu.spil.ai.assistant.player.state.PlayState;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.BannerUtil;
import com.baidu.spil.ai.assistant.util.ExecuteSkipUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.util.Utils;
import com.baidu.spil.ai.assistant.view.HintView;
import com.baidu.spil.ai.assistant.view.RecyclerViewDivider;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.bean.ResourceResponseBean;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * reload comes from FragmentReloadListener; onState and onBoxConnectedState come from
 * PlayController.PlayerListener.
 */
public class ResourceFragment extends BaseFragment implements FragmentReloadListener, PlayController.PlayerListener {

    private ResourceAdapter adapter;
    private RecyclerView recyclerView;
    private Banner banner;
    /**
     * Set from each code-0 response, possibly to null. The banner click handler indexes it by
     * position, so it must stay in the same order as the images passed to the banner.
     */
    private List<ResourceResponseBean.BannersBean> bannerList;
    /**
     * One client is reused for every request this fragment makes.
     */
    private CoreRetrofitCall retrofitCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());
    private HintView hintView;
    /**
     * Kept so the success path can reattach it after an error path has detached it with
     * setFooterView(null).
     */
    private View footerView;
    private ImageView rightIcon;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_resource, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addPlayerListener in initViews, so the controller stops calling back into
        // this fragment once it is destroyed.
        PlayController.getInstance().removePlayerListener(this);
    }

    private void initViews(final View view) {
        hintView = view.findViewById(R.id.hint_view);
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable();
        // Being offline at start shows a network-error hint, whose click retries only once the
        // network is back and then hides the hint. The fetch at the end of this method still runs
        // either way.
        if (!isNetworkAvailable) {
            hintView.showNetworkError(getContext(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable()) {
                        requestResource();
                        hintView.setVisibility(View.GONE);
                    }
                }
            });
        }
        TextView title = (TextView) view.findViewById(R.id.title_text_center);
        title.setText("首页");
        final ImageView icon = (ImageView) view.findViewById(R.id.title_choose_back);
        icon.setVisibility(View.GONE);

        rightIcon = (ImageView) view.findViewById(R.id.iv_right);
        rightIcon.setImageDrawable(getResources().getDrawable(R.drawable.play_state_right_top));
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转播放页面
                Intent intent = new Intent(getContext(), PlayerActivity.class);
                startActivity(intent);
            }
        });

        // Registered after rightIcon is assigned, since onState loads images into it.
        PlayController.getInstance().addPlayerListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        adapter = new ResourceAdapter(getContext());

        Context context = getContext();
        // Without a context neither the banner header nor the footer is built, and banner and
        // footerView stay null.
        if (context != null) {
            int width = Utils.getScreenWidth(context);
            View headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_recycler_banner, null);
            banner = headerView.findViewById(R.id.banner);
            // 设置banner 固定比例
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (width * 0.48148148148148145));
            // The height is the screen width times the fixed ratio, truncated by the int cast: a
            // 1000-pixel-wide screen gives a 481-pixel banner.
            banner.setLayoutParams(layoutParams);
            // The header becomes the first row, above the data rows.
            adapter.setHeaderView(headerView);
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // Offline clicks only show a toast.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        ToastUtil.showNetworkUnavailable();
                        return;
                    }
                    // Guards against a position beyond the current list, for example when a later
                    // response set bannerList to null while the banner still shows older images.
                    if (bannerList != null && bannerList.size() > position) {
                        Map<String, String> map = new HashMap<>();
                        // The position is reported 1-based, with the banner link as the name, so a
                        // tap on the first banner reports 1.
                        map.put("顺序", String.valueOf(position + 1));
                        map.put("名称", bannerList.get(position).getLink());
                        StatService.onEvent(getContext(), "Click_Banner_Homepage_FSC", "Banner", 1, map);
                        LogUtil.logDebug("ResourceFragment", "link = " + bannerList.get(position).getLink());

                        ExecuteSkipUtil.getInstance(getContext()).executeLink(bannerList.get(position).getLink());
                    }
                }
            });
            footerView = LayoutInflater.from(context).inflate(R.layout.resource_home_foot, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            footerView.setLayoutParams(params);
            // Attached up front. The error paths detach it when no data is shown, and onSuccess
            // reattaches it.
            adapter.setFooterView(footerView);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        int height = getResources().getDimensionPixelSize(R.dimen.resource_item_divider_height);
        int color = getResources().getColor(R.color.resource_common_divider);
        RecyclerViewDivider divider = new RecyclerViewDivider(getContext(), LinearLayout.HORIZONTAL, height, color);
        divider.setSkipLast(true);
        divider.setSkipFirst(true);
        recyclerView.addItemDecoration(divider);

        // Runs even while the offline hint is showing; if it fails, onFailure replaces that hint's
        // click handler with its own retry.
        requestResource();
    }

    @Override
    public void onVisibleChanged(boolean isVisible) {
        super.onVisibleChanged(isVisible);
        LogUtil.logDebug("ResourceFragment", "isVisible " + isVisible);
        if (isVisible) {
            if (getContext() == null) {
                LogUtil.logError("ResourceFragment", "getContext = null");
            }
            StatService.onPageStart(getContext(), "ResourceFragment");
        } else {
            StatService.onPageEnd(getContext(), "ResourceFragment");
        }
    }

    /**
     * Each call enqueues a new request from fetchResources, and the result comes back through the
     * callbacks below, which all touch views built in initViews.
     */
    private void requestResource() {
        Call<ResourceResponseBean> call = retrofitCall.fetchResources();
        call.enqueue(new CoreRetrofitCall.CoreCallback<ResourceResponseBean>() {
            @Override
            public void onSuccess(ResourceResponseBean result) {
                LogUtil.logDebug("ResourceFragment", "onResponseSuccess");
                // The hint is hidden and the footer reattached before the code is checked. A
                // non-zero code then goes through showLoadError, which detaches the footer again
                // if the list is empty.
                hintView.setVisibility(View.GONE);
                adapter.setFooterView(footerView);
                if (result.getCode() == 0) {
                    // A null banner list leaves the banner showing its previous images, and later
                    // clicks are then ignored by the size guard in the click handler.
                    bannerList = result.getBanners();
                    if (bannerList != null) {
                        List<String> images = new ArrayList<>();
                        // The loop variable shadows the banner field only inside the loop; the
                        // calls after the loop use the field.
                        for (ResourceResponseBean.BannersBean banner : bannerList) {
                            images.add(banner.getImg());
                        }
                        banner.setImages(images);
                        BannerUtil.setupBanner(banner);
                        banner.start();
                    }
                    List<ResourceResponseBean.ResourceData> datas = result.getDatas();
                    // A null or empty list keeps whatever the adapter already shows and is only
                    // logged.
                    if (datas != null && datas.size() > 0) {
                        adapter.setData(datas);
                    } else {
                        LogUtil.logError("ResourceFragment", "resource data is empty");
                    }
                } else {
                    LogUtil.logError("ResourceFragment", result.getMsg());
                    showLoadError();
                }
            }

            @Override
            public void onEmptyBody() {
                showLoadError();
            }

            @Override
            public void onHttpError(int errorCode) {
                showLoadError();
            }

            @Override
            public void onFailure(Call<ResourceResponseBean> call, Throwable t) {
                // The hint is hidden first, then shown again with a retry only when the adapter
                // has no data. With a list already on screen, for example during reload, a failure
                // leaves the screen unchanged.
                t.printStackTrace();
                hintView.setVisibility(View.GONE);
                if (adapter.getDataCount() == 0) {
                    hintView.setVisibility(View.VISIBLE);
                    adapter.setFooterView(null);
                    hintView.showNetworkError(getContext(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestResource();
                        }
                    });
                }
            }
        });
    }

    /**
     * Follows the same rule as onFailure but uses the load-error hint: when rows are already
     * shown, nothing visible changes.
     */
    private void showLoadError() {
        hintView.setVisibility(View.GONE);
        if (adapter.getDataCount() == 0) {
            adapter.setFooterView(null);
            hintView.setVisibility(View.VISIBLE);
            hintView.showLoadError(getContext(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestResource();
                }
            });
        }
    }

    @Override
    public void reload() {
        // A null adapter means initViews has not run, so reload does nothing.
        if (adapter != null) {
            recyclerView.getLayoutManager().scrollToPosition(0);
            requestResource();
        }
    }

    @Override
    public void onState(PlayState playState) {
        LogUtil.logDebug("ResourceFragment", "onStatus");
        Context context = getContext();

        // A playing state loads the playing image, and any other state, including null, loads the
        // idle image. Without a context, neither image is loaded.
        if (playState != null && playState.isPlaying() && context != null) {
            LogUtil.logDebug("ResourceFragment", "playState = " + new Gson().toJson(playState));
            Glide.with(context).load(Integer.valueOf(R.drawable.playing_blue_android)).into(rightIcon);
        } else if (context != null) {
            LogUtil.logDebug("ResourceFragment", "playState = null");
            Glide.with(context).load(Integer.valueOf(R.drawable.play_state_right_top)).into(rightIcon);
        }
    }

    @Override
    public void onBoxConnectedState(boolean b) {
        // Box connection changes are only logged.
        LogUtil.logDebug("ResourceFragment", "onBoxConnectedState" + b);
    }
}
