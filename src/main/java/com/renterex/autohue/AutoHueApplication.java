package com.renterex.autohue;

import android.app.Application;

import com.renterex.autohue.db.BridgeSeedHelper;
import com.renterex.autohue.db.DaoMaster;
import com.renterex.autohue.db.DaoSession;
import com.google.a.f;
import com.google.a.g;

import okhttp3.OkHttpClient;

/**
 * Holds process-wide objects that are built once in onCreate. The static getters return null if
 * called before onCreate has run.
 */
public class AutoHueApplication extends Application {

    /**
     * One client shared by every Retrofit instance in HueBridgeRepository, so all bridge calls use
     * the same OkHttp connection pool.
     */
    private static okhttp3.OkHttpClient httpClient;
    private static f gson;

    private static DaoSession database;

    public static OkHttpClient getHttpClient() {
        return httpClient;
    }

    public static DaoSession getDatabase() {
        return database;
    }

    public static f getGson() {
        return gson;
    }

    private void initGson() {
        gson = new g().b();
    }

    private void initDatabase() {
        BridgeSeedHelper helper = new BridgeSeedHelper(this.getApplicationContext(), "autohue-db");
        org.a.a.a.a_2 db = helper.a();
        DaoMaster mDaoMaster = new DaoMaster(db);
        database = mDaoMaster.a();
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
