/*
 * Declares an empty class with no fields, methods or explicit constructors.
 */
package com.baidu.duer.smartmate.protocol.dlp.RemoteDlp;

public class RemoteDlpConfig {

}
