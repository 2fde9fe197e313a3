/*
 * Declares an empty interface with no methods, so implementing it requires nothing.
 */
package com.baidu.cn.vm.notice;

public interface UpdateSubject {
}
