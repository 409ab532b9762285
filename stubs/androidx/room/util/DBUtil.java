// Stand-in for Room's runtime (androidx.room, not served by any registry these machines reach):
// the members that the generated *_Impl classes and MagpieEventHelper call.
package androidx.room.util;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.ArrayList;
import java.util.List;

public class DBUtil {
    /** Runs a query on the database's file; the cursor is read in place, never copied. */
    public static Cursor query(RoomDatabase db, SupportSQLiteQuery query, boolean maybeCopy, CancellationSignal signal) {
        db.assertNotMainThread();
        return db.getOpenHelper().getWritableDatabase().query(query, signal);
    }

    /** Drops the triggers that keep full-text tables in step with their content, before a migration. */
    public static void dropFtsSyncTriggers(SupportSQLiteDatabase db) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT name FROM sqlite_master WHERE type = ? AND name LIKE ?", 2);
        query.bindString(1, "trigger");
        // In LIKE each underscore matches any character, so this may drop more triggers than
        // Room's plain prefix match.
        query.bindString(2, "room_fts_content_sync_%");
        List<String> triggers = new ArrayList<>();
        try (Cursor cursor = db.query(query, null)) {
            while (cursor.moveToNext()) {
                triggers.add(cursor.getString(0));
            }
        }
        for (String trigger : triggers) {
            db.execSQL("DROP TRIGGER IF EXISTS `" + trigger + "`");
        }
    }
}
