package com.renterex.autohue.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import timber.log.Timber;

import com.renterex.autohue.util.HueUtils;

import org.greenrobot.greendao.database.Database;

/**
 * Open helper to insert the preference bridge if any is present.
 *
 */
public class BridgeSeedHelper extends DaoMaster.DevOpenHelper {
    /**
     * onCreate runs only when the database is first created, so the preference bridge is copied at
     * most once.
     */
    private final Context context;

    /**
     * Create a helper object to create, open, and/or manage the database with
     * the specified name.
     *
     * @param context to use to open or create the database
     * @param name    of the database
     */
    public BridgeSeedHelper(Context context, String name) {
        super(context, name);
        this.context = context;
    }

    /**
     * Grab the previous bridge SharedPreference and insert it as a bridge.
     * If nothing is found, skip the seeding.
     * @param context Context
     * @param db Database
     */
    public void insertPreviousBridge(Context context, Database db){
        // grab the IP from shared preferences
        SharedPreferences prefs = context.getSharedPreferences("Activities.EditActivity", Context.MODE_PRIVATE);
        String ip = prefs.getString("com.renterex.autohue.extra" + ".IPADDRESS", null);

        // A null or empty IP both mean no earlier setup, and both skip the insert.
        if(TextUtils.isEmpty(ip)) {
            Timber.d("No previously registered bridge, skipping");
        } else {
            String secret = HueUtils.getUsername(context, ip);
            // Stored as an empty string, not NULL, in BRIDGE_ID.
            String id = "";
            // we'll have to insert a bridge mannually:
            String INSERT_BRIDGE_SQL = "INSERT INTO "+ BridgeDao.TABLENAME +"("+ BridgeDao.Properties.ipAddress.columnName +", "+ BridgeDao.Properties.secret.columnName + ", " + BridgeDao.Properties.bridgeId.columnName +")";
            // Placeholders follow the column list order. _id is left out so SQLite assigns it.
            String insertStatement = INSERT_BRIDGE_SQL + " VALUES (?, ?, ?);";
            // values are bound; a missing secret is stored as the text "null"
            db.execSQL(insertStatement, new Object[]{ip, String.valueOf(secret), id});
            Timber.d("Inserted bridge with ipAddress: " + ip + " with statement \n" + insertStatement);
        }
    }

    @Override
    public void onCreate(Database db) {
        // The table must exist before the seed insert below.
        super.onCreate(db);
        insertPreviousBridge(context, db);
    }

}
