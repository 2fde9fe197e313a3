/*
 * Turns a protocol payload into a ProtocolMessage that holds its supported namespaces; a null
 * payload gives null.
 */
package com.baidu.duer.smartmate.proxy.filter;

import com.baidu.duer.smartmate.protocol.dlp.bean.protocol.ProtocolPayLoad;
import com.baidu.duer.smartmate.proxy.bean.ProtocolMessage;

public class ProtocolMsgFilter implements Filter {

    public static ProtocolMessage filter(ProtocolPayLoad payload) {
        return payload == null ? null : new ProtocolMessage(payload.getNamespaces());
    }
}
