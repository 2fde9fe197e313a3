/*
 * Hosts a skills screen whose tiles open detail activities and whose three music buttons send
 * playback directives to the server. bindViews runs from onCreateView and makes this fragment the
 * click listener for the tiles and buttons, while the weather grid gets its own listener. onClick
 * dispatches by view id either to the class-based startActivity or to sendDirective with a
 * directive name. sendDirective wraps that name in a Directive with an empty payload, serializes
 * it with the shared Gson instance and enqueues it through the CoreRetrofitCall built in the
 * constructor, reporting results only through logs and a failure toast.
 */
package com.baidu.spil.ai.assistant.skill;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.protocol.PushEventBuilder;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.PushEvent;
import com.baidu.spil.sdk.httplibrary.directive.Directive;
import com.baidu.spil.sdk.httplibrary.directive.Header;
import com.baidu.spil.sdk.httplibrary.directive.audio.Constants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SkillFragment extends Fragment implements View.OnClickListener {

    /**
     * One instance is reused for every directive serialized in sendDirective.
     */
    private Gson gson = new Gson();
    /**
     * Created once per fragment in the constructor with the shared header interceptor, so every
     * push event sent from this screen goes through the same call object.
     */
    private CoreRetrofitCall retrofitCall;

    View vAlarm;
    View vTodo;
    View vRemind;

    View vPlay;
    View vPrevious;
    View vNext;

    GridLayout vTopGridView;

    public SkillFragment() {
        retrofitCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; passing container still lets the layout root's params resolve.
        View view = inflater.inflate(R.layout.skill_fragment, container, false);

        // Listeners are attached before the view is returned, so every click target is live as
        // soon as the view is shown.
        bindViews(view);

        return view;
    }

    /**
     * Each lookup needs its id to be present in skill_fragment; the fragment itself is the
     * listener, so routing happens in onClick.
     */
    private void bindViews(View view) {
        vPlay = view.findViewById(R.id.top_music_play);
        vPrevious = view.findViewById(R.id.top_music_previous);
        vNext = view.findViewById(R.id.top_music_next);

        vPlay.setOnClickListener(this);
        vPrevious.setOnClickListener(this);
        vNext.setOnClickListener(this);

        vAlarm = view.findViewById(R.id.skill_clock);
        vAlarm.setOnClickListener(this);

        vTodo = view.findViewById(R.id.skill_todo);
        vTodo.setOnClickListener(this);

        vRemind = view.findViewById(R.id.skill_remind);
        vRemind.setOnClickListener(this);

        // weather
        bindGridView(view);
    }

    private void bindGridView(View view) {
        // The whole grid is a single tap target that opens the weather screen through its own
        // listener instead of going through onClick.
        vTopGridView = (GridLayout) view.findViewById(R.id.life_grid);
        vTopGridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(SkillWeatherActivity.class);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skill_clock:
                startActivity(SkillAlarmActivity.class);
                break;

            case R.id.skill_todo:
                startActivity(SkillRemindActivity.class);
                break;

            case R.id.skill_remind:
                startActivity(SkillRemindActivity.class);
                break;

            case R.id.top_music_play:
                // Play takes its name from the audio-player constants, while previous and next
                // come from the play-controller constants; sendDirective still puts all three
                // under the same audio-player namespace.
                sendDirective(Constants.Directives.Play.NAME);
                break;

            case R.id.top_music_previous:
                sendDirective(com.baidu.spil.sdk.httplibrary.directive.playcontroller.Constants.Directives.Previous.NAME);
                break;

            case R.id.top_music_next:
                sendDirective(com.baidu.spil.sdk.httplibrary.directive.playcontroller.Constants.Directives.Next.NAME);
                break;
        }
    }

    /**
     * Builds a Directive whose header pairs a fixed audio-player namespace with the given name and
     * whose payload is an empty JSON object, serializes it with Gson and passes it to
     * PushEventBuilder with the argument 6 before sending it asynchronously.
     */
    private void sendDirective(String directive) {
        LogUtil.debug("SkillFragment", "testSendDirective");
        Header header = new Header("ai.dueros.device_interface.audio_player", directive);
        JsonObject payload = new JsonObject();

        Directive resumeDirective = new Directive(header, payload);
        PushEvent event = PushEventBuilder.buildPushEvent(6, gson.toJson(resumeDirective));
        // enqueue keeps the request off the calling thread; Retrofit on Android delivers the
        // callbacks on the main thread, which is what lets onFailure show a toast.
        retrofitCall.sendPushEvent(event)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        LogUtil.debug("SkillFragment", "testSendDirective onResponse code = " + response.code());
                        // body() is null for a non-2xx response, so an error status ends up only
                        // in the logged code.
                        ResponseBody body = response.body();
                        if (body != null) {
                            try {
                                // string() reads the whole body and closes it, so it can be
                                // consumed once; an IOException while reading is logged and
                                // otherwise ignored.
                                LogUtil.debug("SkillFragment", "response body: " + body.string());
                            } catch (IOException e) {
                                e.printStackTrace();
                                LogUtil.debug("SkillFragment", "response body string error");
                            }
                        } else {
                            LogUtil.debug("SkillFragment", "response body is null");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        LogUtil.debug("SkillFragment", "onFailure");
                        t.printStackTrace();
                        // Only transport or conversion failures reach the user; a server error
                        // status arrives in onResponse and is just logged.
                        ToastUtil.showRequestFailed();
                    }
                });
    }

    /**
     * Class-based shortcut over Fragment.startActivity; getActivity() supplies the Intent context,
     * so it must be called while the fragment is attached.
     */
    public void startActivity(Class<?> mlass) {
        startActivity(new Intent(getActivity(), mlass));
    }
}
