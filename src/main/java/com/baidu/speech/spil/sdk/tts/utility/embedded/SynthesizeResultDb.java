/*
 * Keeps one shared object around an SQLite helper that creates the synthesize_result table the
 * first time the database file is opened. Callers get the instance, call open to obtain the
 * writable database, add rows with addSynthesizeResult, then call close. releaseInstance only
 * forgets the shared object.
 */
package com.baidu.speech.spil.sdk.tts.utility.embedded;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local statistics of offline syntheses: one row per finished synthesis with its time and result
 * code. One shared instance, opened by the synthesizer and closed when it is released.
 */
public class SynthesizeResultDb {

    private static final String DB_NAME = "baidu_tts_synthesize_result.db";

    private static final String TABLE = "synthesize_result";

    private static SynthesizeResultDb sInstance;

    private final SQLiteOpenHelper mHelper;

    private SQLiteDatabase mDatabase;

    private SynthesizeResultDb(Context context) {
        // The helper holds the application context, so the long-lived singleton does not keep an
        // activity alive.
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the database file is first created; _id is assigned by SQLite, so
                // each insert adds a new row.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "time INTEGER, error_code INTEGER, param1 INTEGER, param2 INTEGER, info TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized SynthesizeResultDb getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SynthesizeResultDb(context);
        }
        return sInstance;
    }

    public static synchronized void releaseInstance() {
        // Only forgets the reference and leaves the database as it is; the next getInstance builds
        // a new helper.
        sInstance = null;
    }

    public void open() {
        mDatabase = mHelper.getWritableDatabase();
    }

    public boolean isDatabaseClosed() {
        // True before open and after close, and also if the database object was closed by other
        // means.
        return mDatabase == null || !mDatabase.isOpen();
    }

    public void close() {
        mHelper.close();
        // Cleared so that isDatabaseClosed reports closed and a later open fetches a writable
        // database again.
        mDatabase = null;
    }

    public void addSynthesizeResult(long time, int errorCode, int param1, int param2, String info) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("error_code", errorCode);
        values.put("param1", param1);
        values.put("param2", param2);
        values.put("info", info);
        // open must come first, since mDatabase is null before it and after close;
        // SQLiteDatabase.insert reports a failed insert by returning -1, not by throwing.
        mDatabase.insert(TABLE, null, values);
    }
}
