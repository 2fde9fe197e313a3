package com.baidu.spil.ai.assistant;

import android.content.Context;

import com.baidu.spil.assistant.greendao.DaoMaster;
import com.baidu.spil.ai.assistant.util.LogUtil;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the app's database "assistant.db". Its tables only cache what the cloud keeps (chat
 * history, leave messages), so a new schema version drops them and starts empty.
 */
public class MyDaoHelper extends DaoMaster.OpenHelper {

    private static final String DB_NAME = "assistant.db";

    public MyDaoHelper(Context context) {
        super(context, DB_NAME);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        LogUtil.logDebug("MyDaoHelper", "onUpgrade " + oldVersion + " -> " + newVersion);
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }
}
