/*
 * Opens app screens described by a JSON link string. executeLink parses the string with Gson into
 * a Link and dispatches on its type. LINK opens a web page, and FUNCTION dispatches again on the
 * function name to the light page, skill list, resource list or album screens. SKILL_DETAIL first
 * fetches the skill over the network through SkillRequest and opens the detail screen from the
 * asynchronous callback. The single shared instance keeps the Context it was first created with
 * and uses it for every startActivity and toast.
 */
package com.baidu.spil.ai.assistant.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.spil.ai.assistant.h5update.H5Update;
import com.baidu.spil.ai.assistant.infoflow.WebActivity;
import com.baidu.spil.ai.assistant.light.LightWebActivity;
import com.baidu.spil.ai.assistant.resource.AlbumActivity;
import com.baidu.spil.ai.assistant.resource.RankListActivity;
import com.baidu.spil.ai.assistant.resource.SubjectActivity;
import com.baidu.spil.ai.assistant.skilltab.Link;
import com.baidu.spil.ai.assistant.skilltab.SkillDetailsActivity;
import com.baidu.spil.ai.assistant.skilltab.SkillListActivity;
import com.baidu.spil.ai.assistant.skilltab.SkillRequest;
import com.baidu.spil.ai.assistant.skilltab.moudle.SkillDetail;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExecuteSkipUtil {
    private static final String TAG = "ExecuteSkipUtil";
    /**
     * Created lazily by getInstance and then reused; holds the Context from the first call.
     */
    private static ExecuteSkipUtil sInstance;
    private Context context;
    private Gson gson = new Gson();
    private SkillRequest skillRequest = SkillRequest.getInstance();

    private ExecuteSkipUtil(Context mContext) {
        this.context = mContext;
    }

    /**
     * Only the first call's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static ExecuteSkipUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ExecuteSkipUtil(context);
        }
        return sInstance;
    }

    public void executeLink(String linkStr) {
        LogUtil.logDebug(TAG, "linkStr=" + linkStr);
        if (!TextUtils.isEmpty(linkStr)) {
            // Any exception from here down, such as malformed JSON, a missing key, a non-numeric
            // cid or a failed startActivity, is only logged, and the user sees no message.
            try {
                Link link = gson.fromJson(linkStr, Link.class);
                // A missing type makes the String switch throw NullPointerException, which lands
                // in the catch below.
                switch (link.getType()) {
                    case "LINK":
                        Intent intent;
                        JsonElement jeTarget = link.getLink();
                        String urlString;
                        // A link field that is not a JSON object still opens WebActivity, with an
                        // empty url; a missing link field throws and is caught.
                        if (jeTarget.isJsonObject()) {
                            urlString = jeTarget.getAsJsonObject().get("url").getAsString();
                        } else {
                            urlString = "";
                        }
                        LogUtil.logDebug(TAG, "h5 url=" + urlString);
                        intent = new Intent(context, WebActivity.class);
                        intent.putExtra("title", "");
                        intent.putExtra("url", urlString);
                        context.startActivity(intent);
                        break;
                    case "FUNCTION":
                        Link.Function function = link.getFunction();
                        // A FUNCTION link without a function object does nothing.
                        if (function != null) {
                            switch (function.getName()) {
                                case "LIGHT":
                                    // 玩转夜灯 指令
                                    Intent intent1 = new Intent(context, LightWebActivity.class);
                                    intent1.putExtra("title", "玩转夜灯");
                                    // The page URL comes from H5Update under the key light, not
                                    // from the link itself.
                                    intent1.putExtra("url", H5Update.getInstance(context).getPageUrl("light"));
                                    context.startActivity(intent1);
                                    break;
                                case "SKILL_LIST":
                                    JsonElement jeListParams = link.getFunction().getParams();
                                    Intent it = new Intent(context, SkillListActivity.class);
                                    // Gson fills a raw HashMap, so JSON numbers arrive as Double;
                                    // the map travels as a Serializable extra.
                                    HashMap<String, Object> skillParams = gson.fromJson(jeListParams, HashMap.class);
                                    it.putExtra("skill_params", skillParams);
                                    context.startActivity(it);
                                    break;
                                case "SKILL_DETAIL":
                                    JsonElement jeSkillParams = link.getFunction().getParams();
                                    Map<String, Object> map = gson.fromJson(jeSkillParams, HashMap.class);
                                    // The cast holds because fromJson was asked for a HashMap; the
                                    // detail screen opens only after requestSkillDetail's request
                                    // succeeds.
                                    requestSkillDetail((HashMap<String, Object>) map);
                                    break;
                                case "RES_LIST":
                                    JsonElement jeResListParams = link.getFunction().getParams();
                                    // The Gson element is reparsed as org.json to read typed
                                    // fields. getString also accepts a number, so
                                    // {"listStyle":2,"cid":"42"} and {"listStyle":2,"cid":42} both
                                    // open SubjectActivity with id 42L.
                                    JSONObject jsonObject = new JSONObject(jeResListParams.toString());
                                    int listStyle = jsonObject.getInt("listStyle");
                                    long listId = Long.parseLong(jsonObject.getString("cid"));
                                    if (listStyle == 1) {
                                        // 排行榜
                                        intent = new Intent(context, RankListActivity.class);
                                        intent.putExtra("id", listId);
                                    } else if (listStyle == 2 || listStyle == 3) {
                                        intent = new Intent(context, SubjectActivity.class);
                                        intent.putExtra("id", listId);
                                    } else {
                                        // This break leaves the inner switch before startActivity,
                                        // so an unsupported style only shows a toast.
                                        intent = null;
                                        ToastUtil.showToast(context, "不支持的list style");
                                        break;
                                    }
                                    context.startActivity(intent);
                                    break;
                                case "ALBUM":
                                    JsonElement jeAlbumParams = link.getFunction().getParams();
                                    JSONObject jsonAlbum = new JSONObject(jeAlbumParams.toString());
                                    // The album id is passed as a String extra, while RES_LIST
                                    // passes a long under the same key.
                                    String albumId = jsonAlbum.getString("source");

                                    intent = new Intent(context, AlbumActivity.class);
                                    intent.putExtra("id", albumId);//专辑id
                                    context.startActivity(intent);
                                    break;
                                default:
                                    ToastUtil.showToast(context, "不支持的function name");
                                    break;
                            }
                        }
                        break;
                    default:
                        ToastUtil.showToast(context, "不支持的link type");
                        break;
                }
            } catch (Exception e) {
                LogUtil.logError(TAG, e.toString());
            }
        }
    }

    /**
     * Requests skill details with the link's parameters. On a response code of 0 it opens
     * SkillDetailsActivity with the returned detail; any other code is shown in a toast.
     */
    private void requestSkillDetail(Map<String, Object> params) {
        // Without a network the request is never sent and only a toast is shown.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.showToast(context, "网络异常，请检查网络");
            return;
        }
        skillRequest.getSkillsByParams(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // response.body() is null for an unsuccessful HTTP status; the resulting
                    // exception, like a parse failure, lands in the catch and shows the
                    // server-error toast.
                    String bString = response.body().string();
                    LogUtil.logDebug(TAG, "requestSkillDetail bString=" + bString);
                    SkillDetail skillDetail = gson.fromJson(bString, SkillDetail.class);

                    if (skillDetail.getCode() == 0) {
                        Intent intent = new Intent(context, SkillDetailsActivity.class);
                        intent.putExtra("EXTRA_SkillItemTAG", skillDetail.getDetail());
                        context.startActivity(intent);
                    } else {
                        ToastUtil.showToast(context, "requestSkillDetail code=" + skillDetail.getCode());
                    }
                } catch (Exception e) {
                    LogUtil.logError(TAG, "requestSkillDetail" + e.toString());
                    ToastUtil.showToast(context, "服务器异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.logDebug(TAG, "requestSkillDetail onFailure=");
                ToastUtil.showToast(context, "服务器异常");
            }
        });
    }
}
