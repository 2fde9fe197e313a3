/*
 * Generic data-access wrapper over the shared DbHelper singleton: it looks up the ORMLite Dao for
 * an entity class and runs inserts and prepared queries through it.
 */
package com.baidu.duer.libcore.module.db;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;

public class DBAction<T extends IEntity> implements IDbAction<T> {

    DbHelper dbHelper = DbHelper.getInstance();

    public boolean save(T model) {
        Dao dao = getDao(model.getClass());
        try {
            // create reports the number of rows inserted; only exactly one row counts as success.
            if(dao.create(model) == 1){
                return true;
            }else{
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(dbHelper != null){
                // Closing the helper also empties its Dao cache, so the next getDao reopens the
                // database.
                dbHelper.close2();
            }
            Log.e("DBAction", "save---dbHelper.close();");
        }
        return false;
    }

    public Dao getDao(Class<? extends IEntity> cls) {
        return dbHelper.getDao(cls);
    }

    public List<T> query2(Class<T> classType, PreparedQuery<T> preparedQuery)
            throws SQLException {
        List<T> queryRes = getDao(classType).query(preparedQuery);
        return queryRes;
    }

    public String getDbName() {
        if (dbHelper != null) {
            return dbHelper.getDbName();
        } else {
            return null;
        }
    }
}
