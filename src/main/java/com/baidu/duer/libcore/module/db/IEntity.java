package com.baidu.duer.libcore.module.db;

/**
 * Marker for classes stored as tables through DbHelper.
 */
public interface IEntity {
}
