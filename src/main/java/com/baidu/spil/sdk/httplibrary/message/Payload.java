/*
 * Empty base type that message payloads, such as TokenRefreshedPayload, extend.
 */
package com.baidu.spil.sdk.httplibrary.message;

public class Payload {

	public Payload() {
	}
}
