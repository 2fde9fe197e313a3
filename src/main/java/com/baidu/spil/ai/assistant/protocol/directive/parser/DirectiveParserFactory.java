/*
 * Turns one push-message JSON string into the chat items for a single exchange. parser decodes the
 * JSON with Gson into a PushMessage, adds a user item built by UserParser, and pulls the
 * directives out of the message's body list. It filters those directives and hands each remaining
 * one to the parser registered under its header namespace. The parsers map is filled once in the
 * constructor and only read afterwards. When no item results, a DuerChatItem carrying the
 * message's TTS text is returned, so a non-null result always holds at least one item.
 */
package com.baidu.spil.ai.assistant.protocol.directive.parser;

import android.text.TextUtils;

import com.baidu.spil.ai.assistant.infoflow.BaseChatItem;
import com.baidu.spil.ai.assistant.infoflow.DuerChatItem;
import com.baidu.spil.ai.assistant.infoflow.DuerWeatherItem;
import com.baidu.spil.ai.assistant.infoflow.UserChatItem;
import com.baidu.spil.ai.assistant.protocol.IParserFactory;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.sdk.httplibrary.directive.Directive;
import com.baidu.spil.sdk.httplibrary.directive.PushMessage;
import com.baidu.spil.sdk.httplibrary.directive.audio.Constants;
import com.baidu.spil.sdk.httplibrary.directive.card.ApiConstants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DirectiveParserFactory implements IParserFactory {

    private static final String TAG = "DirectiveParserFactory";

    private Gson gson = new Gson();

    /**
     * UserParser只负责解析用户的识别结果
     */
    private UserParser userParser;
    /**
     * Namespace-to-parser lookup. A directive whose namespace has no entry is skipped without
     * logging. A new parser must be added in createParsers under its getNameSpace value; a second
     * parser with the same namespace replaces the first.
     */
    private HashMap<String, BaseParser> parsers = new HashMap<>();

    public DirectiveParserFactory() {
        createParsers();
        userParser = new UserParser();
    }

    private void createParsers() {
        VoiceOutputParser voiceOutputParser = new VoiceOutputParser();
        ScreenParser screenParser = new ScreenParser();
        parsers.put(voiceOutputParser.getNameSpace(), voiceOutputParser);
        parsers.put(screenParser.getNameSpace(), screenParser);
    }

    /**
     * 将推送消息解析为聊天条目列表,解析失败时返回null
     */
    @Override
    public List<BaseChatItem> parser(String json) {
        // Null or empty input returns null without logging.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        List<BaseChatItem> list = null;
        // Any exception thrown in this block, including malformed JSON, is caught and logged and
        // turns into a null result. An exception here discards the whole list, not just the
        // failing item.
        try {
            PushMessage pushMessage = gson.fromJson(json, PushMessage.class);
            if (pushMessage == null) {
                LogUtil.logError(TAG, "pushMessage parser from gson error ( = null )");
                return null;
            }
            list = new ArrayList<>();
            UserChatItem userChatItem = userParser.parser(pushMessage);
            String userAsr = null;
            if (userChatItem != null) {
                list.add(userChatItem);
                // The user item's content is copied onto every directive item below, so each reply
                // carries the same value; it stays null when the user item is missing.
                userAsr = userChatItem.getContent();
            } else {
                LogUtil.logError(TAG, "userChatItem parser error");
            }
            // filterDirective may shrink, replace or null the list. A stop directive makes it
            // null, which lands in the else branch below.
            List<Directive> directives = parseDirectives(pushMessage);
            directives = filterDirective(directives);
            if (directives != null && directives.size() > 0) {
                for (Directive directive : directives) {
                    String tag = directive.getHeader().getNamespace();
                    LogUtil.logDebug(TAG, "nameSpace = " + tag);
                    BaseParser baseParser = parsers.get(tag);
                    if (baseParser != null) {
                        BaseChatItem baseChatItem = baseParser.parseDirective(directive);
                        if (baseChatItem != null) {
                            // Weather items additionally take the message's TTS text as their
                            // forecast before being added.
                            if (baseChatItem instanceof DuerWeatherItem) {
                                ((DuerWeatherItem) baseChatItem).setForecast(pushMessage.getTtsText());
                            }
                            baseChatItem.setContent(userAsr);
                            list.add(baseChatItem);
                        }
                    }
                }
            } else {
                LogUtil.logError(TAG, "directives parser error");
            }
            // Fallback: with no items at all (for example a null user item plus every directive
            // filtered out or unparsed), a single DuerChatItem answers with the TTS text.
            if (list.size() > 0) {
                return list;
            } else {
                DuerChatItem duerChatItem = new DuerChatItem();
                duerChatItem.setAnswer(pushMessage.getTtsText());
                duerChatItem.setContent(userAsr);
                list.add(duerChatItem);
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.logError(TAG, "push message parser error");
        return null;
    }

    /**
     * Collects the directive of each body entry, skipping entries whose body or directive is null.
     * Returns an empty list when the body list is null or empty, but null when entries existed and
     * none carried a directive. filterDirective treats both results the same way.
     */
    private List<Directive> parseDirectives(PushMessage pushMessage) {
        LogUtil.logDebug(TAG, "parseDirectives");
        if (pushMessage == null) {
            LogUtil.logDebug(TAG, "pushMessage == null");
            return null;
        }
        List<PushMessage.DcsBodyBeanX> dcsbodies = pushMessage.getDcsBody();
        List<Directive> directiveList = new ArrayList<>();
        if (dcsbodies == null || dcsbodies.size() == 0) {
            LogUtil.logError(TAG, "dcsbodies is null or empty");
            return directiveList;
        }
        for (PushMessage.DcsBodyBeanX dcsBodyBeanX : dcsbodies) {
            PushMessage.DcsBodyBeanX.DcsBodyBean dcsBodyBean = dcsBodyBeanX.getDcsBody();
            if (dcsBodyBean != null) {
                Directive directive = dcsBodyBean.getDirective();
                if (directive != null) {
                    directiveList.add(directive);
                } else {
                    LogUtil.logError(TAG, "directive == null");
                }
            } else {
                LogUtil.logError(TAG, "dcsBodyBean == null");
            }
        }
        if (directiveList.size() == 0) {
            return null;
        }
        return directiveList;
    }

    /**
     * 过滤指令:天气卡片优先,有播放指令时只保留播放器卡片,遇到停止指令时不返回任何指令
     */
    private List<Directive> filterDirective(List<Directive> list) {
        // Returns one of four results. A weather directive alone wins. Otherwise, if both a play
        // and a player-info directive were seen, only the player-info is kept. Otherwise a stop
        // directive gives null. Otherwise the input list comes back unchanged.
        if (list == null || list.size() == 0) {
            return null;
        }
        LogUtil.logDebug(TAG, "");
        Directive playDirective = null;
        Directive playerInfoDirective = null;
        Directive weatherDirective = null;
        Directive stopDirective = null;
        // The scan is in list order and stops at the first stop or weather directive, so anything
        // after it is never examined. Example: [speak, play, playerInfo, stop] gives [playerInfo],
        // because the play pair is checked before the stop and the speak directive is dropped.
        for (Directive directive : list) {
            String namespace = directive.getHeader().getNamespace();
            String name = directive.getHeader().getName();
            if (namespace.equals("ai.dueros.device_interface.audio_player") && name.equals(Constants.Directives.Play.NAME)) {
                playDirective = directive;
            } else if (namespace.equals("ai.dueros.device_interface.audio_player") && name.equals(Constants.Directives.Stop.NAME)) {
                stopDirective = directive;
                break;
            } else if (namespace.equals("ai.dueros.device_interface.screen_extended_card")
                    && name.equals(ApiConstants.Directives.RenderPlayerInfo.NAME)) {
                playerInfoDirective = directive;
            } else if (namespace.equals("ai.dueros.device_interface.screen_extended_card")
                    && name.equals(ApiConstants.Directives.RenderWeather.NAME)) {
                weatherDirective = directive;
                break;
            }
        }

        List<Directive> filterList = new ArrayList<>();
        if (weatherDirective != null) { // 优先显示天气
            filterList.add(weatherDirective);
        } else if (playDirective != null && playerInfoDirective != null) {
            filterList.add(playerInfoDirective);
        } else if (stopDirective != null) {
            return null;
        } else {
            return list;
        }
        return filterList;
    }
}
