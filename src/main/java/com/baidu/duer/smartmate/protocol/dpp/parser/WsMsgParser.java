/*
 * Parses pushed text into WsMessage lists and builds playback objects from directives and
 * resources. parseMessages reads a JSON array through WsMessageDeserializer. buildBotInfo derives
 * list, detail and lyric APIs from a Resource. applyAudioDirective updates an AudioMessage from a
 * play or pause header. buildDetailMessage wraps a single directive back into a DetailMessage
 * whose play behavior is set to REMOVE_ENQUEUE_POLICY.
 */
package com.baidu.duer.smartmate.protocol.dpp.parser;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.Config;
import com.baidu.duer.smartmate.protocol.dpp.bean.AudioItem;
import com.baidu.duer.smartmate.protocol.dpp.bean.DetailMessage;
import com.baidu.duer.smartmate.protocol.dpp.bean.Directive;
import com.baidu.duer.smartmate.protocol.dpp.bean.Header;
import com.baidu.duer.smartmate.protocol.dpp.bean.MessageResult;
import com.baidu.duer.smartmate.protocol.dpp.bean.Payload;
import com.baidu.duer.smartmate.protocol.dpp.bean.Resource;
import com.baidu.duer.smartmate.protocol.dpp.bean.WsMessage;
import com.baidu.duer.smartmate.proxy.bean.AudioMessage;
import com.baidu.duer.smartmate.proxy.bean.BotInfo;
import com.baidu.duer.smartmate.proxy.bean.BotType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析模块推送的消息
 */

public class WsMsgParser {

    /**
     * A new Gson with the custom WsMessage adapter is built on each call; the text must be a JSON
     * array of message objects.
     */
    public static List<WsMessage> parseMessages(String text) {
        List<WsMessage> messages;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(WsMessage.class, new WsMessageDeserializer());
        Gson gson = gsonBuilder.create();
        Type listType = new TypeToken<List<WsMessage>>() {
        }.getType();

        try {
            messages = gson.fromJson(text, listType);
        } catch (JsonSyntaxException e) {
            ConsoleLogger.logExceptionWithMessage(WsMsgParser.class, "Error Parse Json String", e);
            // On malformed JSON it returns null, and WsMsgDispatcher.dispatch treats that like an
            // empty batch.
            messages = null;
        }

        return messages;
    }


    /**
     * 构造botInfo
     */
    public static BotInfo buildBotInfo(Resource resource) {
        // The list API comes from the resource's own data and is tagged ApiType.list; detail and
        // lyric APIs are fixed endpoints chosen by resource type.
        BotInfo botInfo = new BotInfo();
        Resource.ResourceData data = resource.getData();
        if (data != null && data.getApi() != null) {
            Resource.DataApi listApi = data.getApi();
            listApi.setApiType(Resource.ApiType.list);
            botInfo.setListApi(listApi);
        }
        if (resource != null) {
            String type = resource.getType();
            // The music type gets both detail and lyric APIs, unicast gets only a detail API, and
            // any other type leaves the bot type unset.
            if (BotType.music.getVal().equals(type)) {
                botInfo.setBotType(BotType.music);
                Resource.DataApi detailApi = new Resource.DataApi("GET",
                        "http://api.example/music/api/musicdetail",
                        Resource.ApiType.detailinfo);
                botInfo.setInfoApi(detailApi);
                Resource.DataApi lrcApi = new Resource.DataApi("GET",
                        "http://api.example/music/api/songlyric",
                        Resource.ApiType.lrc);
                botInfo.setLrcApi(lrcApi);
            } else if (BotType.unicast.getVal().equals(type)) {
                botInfo.setBotType(BotType.unicast);
                Resource.DataApi detailApi = new Resource.DataApi("GET",
                        "http://api.example/unicast/api/track",
                        Resource.ApiType.detailinfo);
                botInfo.setInfoApi(detailApi);

            }
        }
        return botInfo;
    }

    /**
     * 解析指令，sdk播放
     *
     * @param message  传入的对象，支持修改。
     */
    public static boolean applyAudioDirective(Header header, Payload payload, Resource resource, AudioMessage message) {
        // Returns true when the directive was applied: any play header with an audio item, or any
        // pause header. A null message, other header names, or a play without a payload or audio
        // item return false.
        boolean res = false;
        if (message == null) {
            ConsoleLogger.logError(WsMsgParser.class, "parserDirective:::  message is null");
        } else {
            String headerName = header.getName();
            if (Header.HeaderEnum.play.value().equals(headerName)) {
                if (payload != null) {
                    AudioItem audioItem = payload.getAudioItem();
                    if (audioItem != null) {
                        // 同一首歌曲
                        if (audioItem.getAudioItemId().equals(message.getToken())) {
                            res = true;
                        }
                        // Token and playing state are set for both the same song and a new one;
                        // the offset changes only when the item has a stream.
                        message.setToken(audioItem.getAudioItemId());
                        message.setPlaying(true);
                        if (audioItem.getStream() != null) {
                            message.setOffset(audioItem.getStream().getOffsetMs());
                        }
                        // 新加入歌单
                        if (!res) {
                            // For a new song, bot info is rebuilt from the resource or cleared, so
                            // a song without a resource keeps no stale bot info.
                            if (resource != null) {
                                message.setBotInfo(buildBotInfo(resource));
                            } else {
                                message.setBotInfo(null);
                            }
                        }

                        // A play with an audio item always returns true here, whether it is the
                        // same song or not; res only decides whether bot info is replaced.
                        return true;
                    }
                }

            } else if (Header.HeaderEnum.pause.value().equals(headerName)) {
                // Pause only clears the playing flag; token, offset and bot info are kept.
                if (message != null) {
                    message.setPlaying(false);
                    res = true;
                }
            }
        }
        return res;

    }

    /**
     * 构造一条播放的数据
     */
    public static DetailMessage buildDetailMessage(BotInfo botInfo,
                                                   Directive directive) {
        // 构造DetailMessage
        DetailMessage message = new DetailMessage();
        // Without botInfo the result has no resource, only the directive list.
        MessageResult result = new MessageResult();
        if (botInfo != null) {
            // 构造resource
            Resource resource = new Resource();
            if (botInfo.getBotType() != null) {
                BotType type = botInfo.getBotType();
                type.getVal();
                resource.setType(type.getVal());
            } else {
                // A bot info without a type is treated as music.
                resource.setType(BotType.music.getVal());
            }
            Resource.DataApi api = botInfo.getListApi();
            Resource.ResourceData resourceData = new Resource.ResourceData();
            resourceData.setApi(api);
            resource.setData(resourceData);
            result.setResource(resource);
        }
        message.setResult(result);
        ArrayList<Directive> directives = new ArrayList<Directive>();
        // Sets the play behavior on the caller's directive payload. In WsMsgDispatcher.dispatch,
        // this value sends the directive to SongEnqueue.replace.
        if (directive.getPayload() != null) {
            directive.getPayload().setPlayBehavior(
                    Config.REMOVE_ENQUEUE_POLICY);
        }
        // The result holds exactly this one directive.
        directives.add(directive);
        result.setDirectives(directives);
        return message;
    }
}
