/*
 * Empty base type that directive payloads, such as PlaybackStatePayload, extend.
 */
package com.baidu.spil.sdk.httplibrary.directive;

public class Payload {

	public Payload() {
	}
}
