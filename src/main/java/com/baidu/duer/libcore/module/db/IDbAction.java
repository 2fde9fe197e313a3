/*
 * Declares saving an IEntity, getting an ORMLite Dao for an entity class, running a prepared query
 * and naming the database.
 */
package com.baidu.duer.libcore.module.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;

public interface IDbAction<T extends IEntity> {
    boolean save(T model);

    Dao getDao(Class<? extends IEntity> cls);

    List<T> query2(Class<T> classType, PreparedQuery<T> preparedQuery) throws SQLException;

    String getDbName();
}
