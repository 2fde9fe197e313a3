/*
 * A Payload subclass that adds no fields, so it carries only what the Payload base defines.
 */
package com.baidu.spil.sdk.httplibrary.alarm;

import com.baidu.spil.sdk.httplibrary.directive.Payload;

public class ViewAlarmPayload extends Payload {
}
