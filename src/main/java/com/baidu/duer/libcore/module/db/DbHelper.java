/*
 * Process-wide singleton that opens an ORMLite SQLite database lazily from a DbConfiguration and
 * hands out cached Dao objects per registered entity class. init must be called first; until then
 * getDao returns null. The first getDao, or the first after close2, builds a new open helper,
 * whose onCreate creates a table for each registered entity and whose onUpgrade drops and
 * recreates them. Daos are cached in a map that close2 clears while closing the helper.
 */
package com.baidu.duer.libcore.module.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbHelper {
    private Context context;
    private DataBaseHelper dataBaseHelper;
    private DbConfiguration configuration;
    private Map<Class<? extends IEntity>,Dao> daoMap = new HashMap<>();

    public static DbHelper getInstance(){
        // Double-checked locking; the volatile field keeps other threads from seeing a half-built
        // instance.
        if(instance == null){
            synchronized (DbHelper.class){
                if(instance == null){
                    instance = new DbHelper();
                }
            }
        }
        return instance;
    }

    private static volatile DbHelper instance;
    private DbHelper(){};

    public void init(Context cxt, DbConfiguration dbConfiguration){
        this.configuration = dbConfiguration;
        this.context = cxt;
    }

    private void openDatabase(){
        String dbPath = configuration.getDbPath();
        String dbName = configuration.getDbName();
        // With a path, the directory is created if missing and joined to the name, e.g. path "x"
        // and name "y.db" give "x/y.db" with a '/' separator; without one the bare name is passed
        // on.
        if(!TextUtils.isEmpty(dbPath)){
            File tmpDir = new File(dbPath);
            if(!tmpDir.isDirectory()) {
                tmpDir.mkdirs();
            }
            dbName = dbPath + File.separator + dbName;
        }
        ConsoleLogger.logDebug(DbHelper.class,"current dbName:::::" + dbName);
        dataBaseHelper = new DataBaseHelper(context,dbName,null,configuration.getVersion());
    }

    public Dao<Class<? extends IEntity>,Integer> getDao(Class<? extends IEntity> cls){
        Dao dao = null;
        try {
            if(configuration == null){
                return dao;
            }
            // After close2 the helper reports closed, so a fresh DataBaseHelper is built here
            // instead of reusing the closed one.
            if(dataBaseHelper == null || !dataBaseHelper.isOpen()){
                openDatabase();
            }
            // Unregistered classes raise an Error, which the SQLException catch below does not
            // intercept.
            if(!configuration.getEntities().contains(cls)){
                throw new Error("you must register this class in Application");
            }
            if(this.daoMap.containsKey(cls)){
                dao =  daoMap.get(cls);
            }else{
                dao = dataBaseHelper.getDao(cls);
                daoMap.put(cls,dao);
            }
        } catch (SQLException e) {
            ConsoleLogger.logException(DbHelper.class,e);
        }
        return dao;
    }

    /**
     * Reports the name given to the helper, including any joined directory, and null until the
     * first getDao has opened it.
     */
    public String getDbName() {
        if (dataBaseHelper != null) {
            return dataBaseHelper.getDatabaseName();
        } else {
            return null;
        }
    }

    // ----------------------------inner class----------------------------------------------------
    private class DataBaseHelper extends OrmLiteSqliteOpenHelper {
        /**
         * An inner class so its callbacks read the enclosing helper's configuration for the entity
         * list.
         */
        public DataBaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
            super(context, databaseName, factory, databaseVersion);

        }

        /**
         * ConnectionSource 数据库连接资源
         */
        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
            // The first failing table stops the loop; the error is logged and rethrown, so the
            // open fails and table creation is tried again on the next open.
            List<Class<? extends IEntity>> entities = configuration.getEntities();
            try {
                for (Class<? extends IEntity> entity : entities) {
                    TableUtils.createTable(connectionSource, entity);
                }
            } catch (Exception e) {
                ConsoleLogger.logException(DbHelper.class,e);
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
            List<Class<? extends IEntity>> entities = configuration.getEntities();
            try {
                for (Class<? extends IEntity> entity : entities) {
                    // The true flag ignores errors such as a table that does not exist; every
                    // registered table is dropped, so stored rows are lost on upgrade before
                    // onCreate rebuilds the schema.
                    TableUtils.dropTable(connectionSource, entity, true);
                }
                onCreate(sqLiteDatabase, connectionSource);
            } catch (SQLException e) {
                ConsoleLogger.logException(DbHelper.class,e);
            }
        }

        @Override
        public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
            return super.getDao(clazz);
        }

        @Override
        public void close() {
            super.close();
        }
    }

    public void close2() {
        if (dataBaseHelper != null) {
            dataBaseHelper.close();
        }
        if (daoMap != null) {
            daoMap.clear();
        }
    }

}
