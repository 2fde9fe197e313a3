/*
 * Database settings held in a Builder: registered entity classes, file name, optional directory
 * and schema version. The configuration keeps the builder itself rather than copying its values,
 * so entities added to the builder after build() still appear in getEntities().
 */
package com.baidu.duer.libcore.module.db;

import java.util.ArrayList;
import java.util.List;

public class DbConfiguration {
    private Builder builder;
    public DbConfiguration(Builder builder) {
        this.builder = builder;
    }

    private Builder checkBuilder(){
        if(builder == null){
            // Every getter goes through here, so a configuration created with a null builder
            // throws an Error, not an exception, on first use.
            throw new Error( "a builder config info is necessary");
        }
        return builder;
    }

    public List<Class<? extends IEntity>> getEntities() {
        return checkBuilder().getEntities();
    }

    public String getDbName() {
        return checkBuilder().getDbName();
    }

    public int getVersion() {
        return checkBuilder().getVersion();
    }

    public String getDbPath() {
        return checkBuilder().getDbPath();
    }


    public static class Builder {
        private List<Class<? extends IEntity>> entities;
        private String dbName;
        /**
         * Optional; DbHelper uses the bare name when this is null or empty.
         */
        private String dbPath;
        /**
         * Stays 0 unless setVersion is called.
         */
        private int version;
        public Builder() {
            entities = new ArrayList<Class<? extends IEntity>>();

        }

        public Builder addEntity(Class<? extends IEntity> cls) {
            // No duplicate check is made before adding.
            entities.add(cls);
            return this;
        }

        public Builder setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public Builder setVersion(int version) {
            this.version = version;
            return this;
        }

        public Builder setDbPath(String dbPath) {
            this.dbPath = dbPath;
            return this;
        }

        public List<Class<? extends IEntity>> getEntities() {
            return entities;
        }

        public String getDbName() {
            return dbName;
        }

        public int getVersion() {
            return version;
        }

        public String getDbPath() {
            return dbPath;
        }

        public DbConfiguration build(){
            return new DbConfiguration(this);
        }
    }
}
