/*
 * Empty subclass of DuerBaseApi that adds no members of its own.
 */
package com.baidu.duer.smartmate.protocol.dpp.data;

import com.baidu.duer.smartmate.base.data.DuerBaseApi;

public class DppCommandApi extends DuerBaseApi {
}
