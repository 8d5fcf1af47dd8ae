/*
 * Holds the process-wide singletons: one database session, one HTTP client and one Gson instance.
 * They are created in onCreate and read through static getters. Each getter returns null until
 * onCreate has run.
 */
package com.renterex.autohue;

import android.app.Application;

import com.renterex.autohue.db.BridgeSeedHelper;
import com.renterex.autohue.db.DaoMaster;
import com.renterex.autohue.db.DaoSession;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

public class AutoHueApplication extends Application {

    private static okhttp3.OkHttpClient httpClient;
    private static Gson gson;

    private static DaoSession database;

    public static OkHttpClient getHttpClient() {
        return httpClient;
    }

    public static DaoSession getDatabase() {
        return database;
    }

    public static Gson getGson() {
        return gson;
    }

    private void initGson() {
        gson = new GsonBuilder().create();
    }

    private void initDatabase() {
        // Opens or creates the database named autohue-db, and getWritableDb does this on the main
        // thread during startup.
        BridgeSeedHelper helper = new BridgeSeedHelper(this.getApplicationContext(), "autohue-db");
        org.greenrobot.greendao.database.Database db = helper.getWritableDb();
        DaoMaster mDaoMaster = new DaoMaster(db);
        database = mDaoMaster.newSession();
    }

    private void initHttpClient() {
        httpClient = new OkHttpClient.Builder().build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initDatabase();
        initHttpClient();
        initGson();
    }
}
