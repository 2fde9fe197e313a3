/*
 * Declares no methods; ChatMessageManager implements it.
 */
package com.baidu.duer.smartmate.proxy.inter;

public interface ChatMsgLoader {

}
