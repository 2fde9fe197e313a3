/*
 * Treats a null list and an empty list alike as empty.
 */
package com.baidu.speech.spil.sdk.comm.utils;

import java.util.Collections;
import java.util.List;

public class CollectionUtil {
    public static boolean isEmpty(List list){
        return list == null || list.isEmpty() || list.equals(Collections.emptyList());
    }
}
