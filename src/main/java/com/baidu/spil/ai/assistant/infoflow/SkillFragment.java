/*
 * Shows the skill catalogue as a vertical list and keeps a top-right icon in step with playback.
 * initViews must run before loadSkills, because the request callbacks use hintView and
 * columnAdapter. loadSkills fetches the data asynchronously and rebuilds skillList in place: a
 * banner entry, then a must-play entry, then the skills, after which it tells the adapter to
 * redraw. A HintView covers the list while loading and shows network or load errors with a retry
 * that calls loadSkills again. The fragment also listens to PlayController to swap the play-state
 * icon, and stops listening in onDestroy.
 */
package com.baidu.spil.ai.assistant.infoflow;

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
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.spil.ai.assistant.FragmentReloadListener;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseFragment;
import com.baidu.spil.ai.assistant.player.PlayController;
import com.baidu.spil.ai.assistant.player.PlayerActivity;
import com.baidu.spil.ai.assistant.player.state.PlayState;
import com.baidu.spil.ai.assistant.skilltab.SkillRequest;
import com.baidu.spil.ai.assistant.skilltab.adapter.SkillColumnAdapter;
import com.baidu.spil.ai.assistant.skilltab.adapter.SkillHomeDecoration;
import com.baidu.spil.ai.assistant.skilltab.moudle.SkillBanner;
import com.baidu.spil.ai.assistant.skilltab.moudle.SkillBase;
import com.baidu.spil.ai.assistant.skilltab.moudle.SkillInitResponse;
import com.baidu.spil.ai.assistant.skilltab.moudle.SkillMustPlay;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.view.HintView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SkillFragment extends BaseFragment implements FragmentReloadListener,
        PlayController.PlayerListener {
    /**
     * Also used as the page name for the StatService start and end events.
     */
    public static final String TAG = "SkillFragment";
    private View rootView;
    private RecyclerView recyclerView;
    private SkillColumnAdapter columnAdapter;
    /**
     * Handed to the adapter when it is built, then only cleared and refilled, never reassigned.
     */
    private List<SkillBase> skillList = new ArrayList<>();
    private SkillRequest skillRequest;
    private HintView hintView;

    private ImageView playStateImage;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared request helper; its gson field also parses the init response below.
        skillRequest = SkillRequest.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_skill, null);
        ((TextView) rootView.findViewById(R.id.title_text_center)).setText("技能");
        rootView.findViewById(R.id.title_choose_back).setVisibility(View.GONE);
        // Views must exist before loading starts, since every result path touches hintView or
        // columnAdapter.
        initViews();
        loadSkills();
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the addPlayerListener call made in initViews.
        PlayController.getInstance().removePlayerListener(this);
    }

    private void loadSkills() {
        // Checked before any request is sent. When offline, the retry button reloads only if the
        // network has come back by the time it is clicked; otherwise the click does nothing.
        if (!NetworkUtils.isNetworkAvailable()) {
            hintView.setVisibility(View.VISIBLE);
            hintView.showNetworkError(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 客户端进行网络检查
                    if (NetworkUtils.isNetworkAvailable()) {
                        loadSkills();
                        hintView.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // Retrofit on Android runs these callbacks on the main thread, which is why they can
            // change views directly.
            skillRequest.skillsInit().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    LogUtil.d(TAG, "skillsInit onResponse response.body()=" + response.body());
                    hintView.setVisibility(View.GONE);
                    // Any exception here, including a missing body or unparsable JSON, is
                    // logged and shows the load-error hint with a retry. The list keeps its
                    // previous contents.
                    try {
                        String bString = response.body().string();
                        LogUtil.d(TAG, "skillsInit bString=" + bString);
                        SkillInitResponse response2 = skillRequest.gson.fromJson(bString, SkillInitResponse.class);
                        LogUtil.d(TAG, response2.toString());
                        // Only code 0 rebuilds the list. For example, 3 banners, 4 recommendations
                        // and 10 skills give 12 entries: index 0 holds the 3 banners, index 1
                        // holds the 4 recommendations, and indexes 2 to 11 are the skills.
                        if (response2.getCode() == 0) {
                            skillList.clear();
                            SkillBanner skillBanner = new SkillBanner();
                            skillBanner.setAds(response2.getBanners());
                            skillList.add(skillBanner);
                            SkillMustPlay mustPlay = new SkillMustPlay();
                            mustPlay.setAds(response2.getRecommend());
                            skillList.add(mustPlay);
                            skillList.addAll(response2.getSkills());
                            LogUtil.d(TAG, response2.getBanners().size() + "-" + response2.getRecommend().size() + "-" + response2.getSkills().size());
                            // The recommend title is set before the notify, so the redraw already
                            // uses it.
                            columnAdapter.setTitle(response2.getRecommendTitle());
                            columnAdapter.notifyDataSetChanged();
                        } else {
                            // With a nonzero code the list keeps its old contents. This retry
                            // calls loadSkills without checking the network first.
                            LogUtil.d(TAG, "skillsInit code=" + response2.getCode());
                            hintView.setVisibility(View.VISIBLE);
                            hintView.showLoadError(getActivity(), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadSkills();
                                }
                            });
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "skillsInit " + e.toString());
                        hintView.setVisibility(View.VISIBLE);
                        hintView.showLoadError(getActivity(), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadSkills();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Transport failure. The retry here reloads only when the network is available
                    // again.
                    LogUtil.d(TAG, "skillsInit onFailure");
                    hintView.showNetworkError(getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 客户端进行网络检查
                            if (NetworkUtils.isNetworkAvailable()) {
                                loadSkills();
                                hintView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        // Statistics are paired with visibility, not with the lifecycle: visible starts the page
        // and hidden ends it.
        if (visible) {
            StatService.onPageStart(getContext(), TAG);
        } else {
            StatService.onPageEnd(getContext(), TAG);
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.skill_recycler_view);
        columnAdapter = new SkillColumnAdapter(getActivity(), skillList, skillRequest);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(columnAdapter);
        recyclerView.addItemDecoration(new SkillHomeDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        hintView = (HintView) rootView.findViewById(R.id.hint_view);
        // Loading stays shown until a response hides it or replaces it with an error.
        hintView.showLoading(getActivity());
        //右上角播放状态图标
        playStateImage = (ImageView) rootView.findViewById(R.id.iv_right);
        // Idle icon by default; onState switches it to the playing animation.
        playStateImage.setImageDrawable(getResources().getDrawable(R.drawable.play_state_right_top));
        playStateImage.setVisibility(View.VISIBLE);
        playStateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到播放页面
                Intent intent = new Intent(getContext(), PlayerActivity.class);
                startActivity(intent);
            }
        });
        // Registered once the views exist, because onState draws into playStateImage.
        PlayController.getInstance().addPlayerListener(this);
    }

    @Override
    public void onState(PlayState status) {
        LogUtil.d(TAG, "onStatus");
        Context context = getContext();
        // getContext returns null once the fragment is detached, and then nothing is loaded. A
        // playing state shows the animated drawable. A null or non-playing state restores the idle
        // icon.
        if (null != status && status.isPlaying() && null != context) {
            Glide.with(context).load(R.drawable.playing_blue_android).into(playStateImage);
        } else if (null != context) {
            Glide.with(context).load(R.drawable.play_state_right_top).into(playStateImage);
        }
    }

    @Override
    public void onBoxConnectedState(boolean isConnected) {
        LogUtil.d(TAG, "onBoxConnectedState " + isConnected);
    }

    /**
     * Always returns true; no state is consulted.
     */
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void reload() {
        // The scroll happens at once, before the asynchronous response arrives, so it acts on the
        // current list.
        loadSkills();
        recyclerView.getLayoutManager().scrollToPosition(0);
    }
}
