/*
 * Converts server command definitions into lists of CustomizationCommandBean. Entries with speech
 * text become TTSCommandBean and entries with a light emotion become LightCommandBean.
 * toDirectiveCommandBeans and toPayloadCommandBeans read Gson JsonArray values, where each element
 * must be a JSON object and is typed by whether it has a ttsContent or lightEmotion key.
 * toReCommandBeans reads recommendation items whose speak and light strings are plain fields. Each
 * method returns null rather than an empty list when its input is null (or, for the two list
 * methods, empty), so callers must null-check the result.
 */
package com.baidu.spil.ai.assistant.util;

import android.text.TextUtils;

import com.baidu.spil.ai.assistant.bean.CustomizationCommandBean;
import com.baidu.spil.ai.assistant.bean.LightCommandBean;
import com.baidu.spil.ai.assistant.bean.TTSCommandBean;
import com.baidu.spil.sdk.httplibrary.bean.ReCommandResponseBean;
import com.baidu.spil.sdk.httplibrary.bean.ViewDefinitionResponseBean;
import com.baidu.spil.sdk.httplibrary.customization.SetDefinitionPayload;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 指令列表描述信息Bean对应的参数转CommandBean
 */
public class CommandBeanUtil {

    /**
     * 多个commands
     */
    public static List<List<CustomizationCommandBean>> toDirectiveCommandBeans(
            List<ViewDefinitionResponseBean.ViewDefinitionDirective> directiveList) {
        // Stays null when directiveList is null or empty, so an empty input yields null rather
        // than an empty outer list.
        List<List<CustomizationCommandBean>> dCommandBeens = null;

        if (directiveList != null && directiveList.size() != 0) {

            dCommandBeens = new ArrayList<List<CustomizationCommandBean>>();
            for (ViewDefinitionResponseBean.ViewDefinitionDirective viewDefinitionDirective : directiveList) {

                // One inner list is added per directive even when it stays empty, so outer index i
                // always matches directiveList index i.
                List<CustomizationCommandBean> infoBeens = new ArrayList<CustomizationCommandBean>();
                JsonArray values = viewDefinitionDirective.getValue();
                // A null or empty value array leaves this directive's inner list empty.
                if (values != null && values.size() > 0) {
                    for (int i = 0; i < values.size(); i++) {
                        // Each element must be a JSON object, since getAsJsonObject throws for
                        // arrays or primitives. ttsContent is checked first, so an element
                        // carrying both keys becomes only a TTS bean, and elements with neither
                        // key are skipped. Example:
                        // [{"ttsContent":"hi"},{"lightEmotion":"blink"},{"x":1}] yields [TTS "hi",
                        // Light "blink"].
                        if (values.get(i).getAsJsonObject().get("ttsContent") != null) {
                            TTSCommandBean bean = new TTSCommandBean();
                            bean.setKey(viewDefinitionDirective.getKey());
                            bean.setToken(viewDefinitionDirective.getToken());
                            bean.setContent(values.get(i).getAsJsonObject()
                                    .get("ttsContent").getAsString());
                            // The directive's page stamp becomes the bean's timestamp; key, token
                            // and the recommend fields are copied unchanged onto every bean the
                            // directive produces.
                            bean.setTimeStamp(viewDefinitionDirective.getPageStamp());
                            bean.setRecommend(viewDefinitionDirective.getRecommend());
                            bean.setRecommendId(viewDefinitionDirective.getRecommendId());
                            infoBeens.add(bean);
                        } else if (values.get(i).getAsJsonObject().get("lightEmotion")
                                != null) {
                            LightCommandBean bean = new LightCommandBean();
                            bean.setKey(viewDefinitionDirective.getKey());
                            bean.setToken(viewDefinitionDirective.getToken());
                            bean.setContent(values.get(i).getAsJsonObject()
                                    .get("lightEmotion").getAsString());
                            bean.setTimeStamp(viewDefinitionDirective.getPageStamp());
                            bean.setRecommend(viewDefinitionDirective.getRecommend());
                            bean.setRecommendId(viewDefinitionDirective.getRecommendId());
                            infoBeens.add(bean);
                        }
                    }
                }
                dCommandBeens.add(infoBeens);
            }
        }

        return dCommandBeens;
    }

    /**
     * 一个command
     */
    public static List<CustomizationCommandBean> toPayloadCommandBeans(
            SetDefinitionPayload payload) {

        List<CustomizationCommandBean> payloadBeans = null;
        if (payload != null) {
            // payload.getValue() is dereferenced without a null check, so a non-null payload must
            // carry a value array; an empty array yields an empty, non-null list.
            int dataSize = payload.getValue().size();

            payloadBeans = new ArrayList<CustomizationCommandBean>();

            for (int i = 0; i < dataSize; i++) {
                JsonElement target = payload.getValue().get(i);

                // Same rules as the directive conversion: each element must be an object,
                // ttsContent wins over lightEmotion, and elements with neither key are dropped,
                // all into one flat list.
                JsonObject jsonObject = target.getAsJsonObject();
                if (jsonObject.get("ttsContent") != null) {
                    TTSCommandBean bean = new TTSCommandBean();
                    bean.setKey(payload.getKey());
                    bean.setContent(jsonObject.get("ttsContent").getAsString());
                    bean.setToken(payload.getToken());
                    bean.setTimeStamp(payload.getPageStamp());
                    bean.setRecommendId(payload.getRecommendId());
                    bean.setRecommend(payload.getRecommend());
                    payloadBeans.add(bean);
                } else if (jsonObject.get("lightEmotion") != null) {
                    LightCommandBean bean = new LightCommandBean();
                    bean.setKey(payload.getKey());
                    bean.setToken(payload.getToken());
                    bean.setContent(jsonObject.get("lightEmotion").getAsString());
                    bean.setTimeStamp(payload.getPageStamp());
                    bean.setRecommend(payload.getRecommend());
                    bean.setRecommendId(payload.getRecommendId());
                    payloadBeans.add(bean);
                }
            }
        }
        return payloadBeans;
    }

    /**
     * Builds one inner list per recommendation item from its speak and light strings. Every bean
     * is marked as a recommendation (recommend = 1), with the item's query as key, its id as
     * recommendId and isUse as the adopt flag; no token or timestamp is set.
     */
    public static List<List<CustomizationCommandBean>> toReCommandBeans(
            List<ReCommandResponseBean.ReCommandItem> commandResult) {
        List<List<CustomizationCommandBean>> reCommandBeens = null;
        if (commandResult != null && commandResult.size() > 0) {
            reCommandBeens = new ArrayList<List<CustomizationCommandBean>>();
            for (int i = 0; i < commandResult.size(); i++) {
                List<CustomizationCommandBean> infoBeens = new ArrayList<CustomizationCommandBean>();
                String speak = commandResult.get(i).getSpeak();
                // TextUtils.isEmpty treats null and "" alike, so an item without speech text adds
                // no TTS bean.
                if (!TextUtils.isEmpty(speak)) {
                    TTSCommandBean tCBean = new TTSCommandBean();
                    tCBean.setKey(commandResult.get(i).getQuery());
                    tCBean.setContent(speak);
                    tCBean.setNickName(commandResult.get(i).getNickName());
                    tCBean.setShowTimes(commandResult.get(i).getShowTimes());
                    tCBean.setIsAdopt(commandResult.get(i).getIsUse());
                    tCBean.setRecommend(1);
                    tCBean.setRecommendId(commandResult.get(i).getId());
                    infoBeens.add(tCBean);
                }

                // Light is checked independently of speak, so one item can produce both beans, TTS
                // first.
                if (!TextUtils.isEmpty(commandResult.get(i).getLight())) {
                    LightCommandBean lightCommandBean = new LightCommandBean();
                    lightCommandBean.setKey(commandResult.get(i).getQuery());
                    lightCommandBean.setContent(commandResult.get(i).getLight());
                    lightCommandBean.setNickName(commandResult.get(i).getNickName());
                    lightCommandBean.setShowTimes(commandResult.get(i).getShowTimes());
                    lightCommandBean.setIsAdopt(commandResult.get(i).getIsUse());
                    lightCommandBean.setRecommend(1);
                    lightCommandBean.setRecommendId(commandResult.get(i).getId());
                    infoBeens.add(lightCommandBean);
                }

                // Items with neither speak nor light are dropped, so unlike
                // toDirectiveCommandBeans the outer indices need not match commandResult. For
                // example, items (speak "a"), (nothing), (speak "b", light "L") give [[TTS a],
                // [TTS b, Light L]], of size 2.
                if (infoBeens.size() > 0) {
                    reCommandBeens.add(infoBeens);
                }
            }
        }
        return reCommandBeens;
    }
}
