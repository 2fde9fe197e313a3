/*
 * Subclass of DuerBaseApi that adds nothing and inherits its statistics parameters.
 */
package com.baidu.duer.smartmate.base.data;

public class WsBaseApi extends DuerBaseApi{

}
