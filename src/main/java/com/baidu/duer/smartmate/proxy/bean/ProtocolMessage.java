/*
 * Immutable holder of the supported namespace names; the list is kept by reference, so changes to
 * the caller's list show through here.
 */
package com.baidu.duer.smartmate.proxy.bean;

import java.util.List;

/**
 * The protocol namespaces the speaker supports.
 */
public class ProtocolMessage {
    private final List<String> namespaces;

    public ProtocolMessage(List<String> namespaces) {
        this.namespaces = namespaces;
    }

    @Override
    public String toString() {
        return "ProtocolMessage{namespaces=" + namespaces + '}';
    }
}
