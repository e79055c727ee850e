package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Message counts per push app (columns _appId, msgCount), reported daily.
 */
public final class StatisticsDatabase extends SQLiteOpenHelper {
    private static StatisticsDatabase instance;

    private StatisticsDatabase(Context context) {
        // Version 1. Raising it calls onUpgrade, which changes nothing, so a schema change needs
        // code there.
        super(context, "hpns_statistics.db", null, 1);
    }

    public static synchronized StatisticsDatabase getInstance(Context context) {
        if (instance == null) {
            // Application context, so the singleton holds no activity.
            instance = new StatisticsDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _appId is a TEXT primary key, so there is one row per app and ids compare as text.
        db.execSQL("CREATE TABLE msg_count (_appId TEXT PRIMARY KEY, msgCount INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The caller must close the returned cursor.
     */
    public Cursor query() {
        return getReadableDatabase().query("msg_count", new String[] {"_appId", "msgCount"}, null, null, null, null, null);
    }

    public void clear() {
        // Deletes every row.
        getWritableDatabase().delete("msg_count", null, null);
    }
}
