/*
 * Empty marker interface with no methods; ApiToken implements it.
 */
package com.baidu.duer.smartmate.home.third;

public interface TokenBehavior {
}
