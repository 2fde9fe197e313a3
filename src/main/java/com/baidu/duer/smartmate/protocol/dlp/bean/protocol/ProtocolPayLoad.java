/*
 * Holds the namespace names a device reports, as a list of strings; the getter returns null if the
 * key was absent from the JSON.
 */
package com.baidu.duer.smartmate.protocol.dlp.bean.protocol;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

import java.util.List;

/**
 * Namespaces the device supports (dlp.protocol SupportedNamespaces).
 */
public class ProtocolPayLoad extends Payload {
    private List<String> namespaces;

    public List<String> getNamespaces() {
        return namespaces;
    }
}
