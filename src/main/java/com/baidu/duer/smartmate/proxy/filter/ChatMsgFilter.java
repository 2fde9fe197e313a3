/*
 * Converts push messages into chat records ready for storage. A message's data object is
 * serialized to JSON as the record content, with the message id and device id copied alongside.
 * The list form converts each entry and drops those that yield nothing.
 */
package com.baidu.duer.smartmate.proxy.filter;

import com.baidu.duer.smartmate.protocol.dpp.bean.WsMessage;
import com.baidu.duer.smartmate.proxy.bean.ChatMsgVO;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class ChatMsgFilter implements Filter {

    /**
     * Returns null when the message or its data is null. Example: a message for device "d1" whose
     * data has id "m7" becomes a record with deviceId "d1", messageId "m7", and the data's JSON as
     * content.
     */
    public ChatMsgVO toChatMsgVO(WsMessage message) {
        if (message == null || message.getData() == null) {
            return null;
        } else {
            String json = new GsonBuilder().create().toJson(message.getData());
            ChatMsgVO chatMsgVO = new ChatMsgVO();
            chatMsgVO.setContent(json);
            chatMsgVO.setMessageId(message.getData().getId());
            chatMsgVO.setDeviceId(message.getDeviceId());
            return chatMsgVO;
        }
    }

    /**
     * A null list gives null, while an empty list gives a new empty list; null elements and
     * elements with null data are left out rather than failing.
     */
    public List<ChatMsgVO> toChatMsgVOList(List<WsMessage> messageList) {
        if (messageList == null) {
            return null;
        } else {
            List<ChatMsgVO> contentList = new ArrayList<>();
            ChatMsgVO chatMsgVO = null;
            for (WsMessage message : messageList) {
                chatMsgVO = toChatMsgVO(message);
                if (chatMsgVO != null) {
                    contentList.add(chatMsgVO);
                }
            }
            return contentList;
        }

    }
}
