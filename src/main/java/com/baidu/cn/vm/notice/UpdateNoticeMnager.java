/*
 * Declares an update subject that keeps a hash set of observers and a static instance field that
 * starts out null.
 */
package com.baidu.cn.vm.notice;

import java.util.HashSet;
import java.util.Set;

public class UpdateNoticeMnager implements UpdateSubject {

    private Set<UpdateObserver> mObservers = new HashSet<UpdateObserver>();

    private static UpdateNoticeMnager sInstance = null;

}
