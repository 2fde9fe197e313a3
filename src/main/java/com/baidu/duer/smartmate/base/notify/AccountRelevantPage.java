/*
 * Empty marker interface; implementing types gain no members from it.
 */
package com.baidu.duer.smartmate.base.notify;

public interface AccountRelevantPage {

}
