package com.lorvara.ford;

/**
 * Package-private and empty; only com.lorvara.ford classes can refer to it.
 */
class WsConstants {

}
