// Stand-in for Room's runtime (androidx.room, not served by any registry these machines reach):
// the members that the generated *_Impl classes and MagpieEventHelper call.
package androidx.room;

import android.database.Cursor;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a new file from the generated delegate, migrates an older one step by step, and checks on
 * every open that the file holds the schema that the code was generated for.
 */
public class RoomOpenHelper extends SupportSQLiteOpenHelper.Callback {
    private final DatabaseConfiguration mConfiguration;
    private final Delegate mDelegate;
    private final String mIdentityHash;
    private final String mLegacyHash;

    public RoomOpenHelper(DatabaseConfiguration configuration, Delegate delegate, String identityHash, String legacyHash) {
        super(delegate.version);
        mConfiguration = configuration;
        mDelegate = delegate;
        mIdentityHash = identityHash;
        mLegacyHash = legacyHash;
    }

    /**
     * Unlike Room, whose onCreate also writes the identity hash, this stub leaves that to onOpen,
     * where checkIdentity finds no master table, validates the new schema and writes the hash.
     */
    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        mDelegate.createAllTables(db);
        mDelegate.onCreate(db);
    }

    @Override
    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
        List<Migration> path = findMigrationPath(oldVersion, newVersion);
        // A missing path always throws here; Room instead drops and recreates all tables when the
        // builder allows destructive migration.
        if (path == null) {
            throw new IllegalStateException("A migration from " + oldVersion + " to " + newVersion
                    + " was required but not found. Please provide the necessary Migration path via"
                    + " RoomDatabase.Builder.addMigrations(Migration ...).");
        }
        mDelegate.onPreMigrate(db);
        for (Migration migration : path) {
            migration.migrate(db);
        }
        ValidationResult result = mDelegate.onValidateSchema(db);
        if (!result.isValid) {
            throw new IllegalStateException("Migration didn't properly handle: " + result.expectedFoundMsg);
        }
        mDelegate.onPostMigrate(db);
        writeIdentity(db);
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        checkIdentity(db);
        mDelegate.onOpen(db);
    }

    /** The migrations from one version to the other, each starting where the last one ended. */
    private List<Migration> findMigrationPath(int start, int end) {
        List<Migration> path = new ArrayList<>();
        int version = start;
        // Only upward paths are searched: when start exceeds end the loop is skipped and an empty
        // path is returned, whereas Room also finds downward migrations.
        while (version < end) {
            Migration next = null;
            for (Migration migration : mConfiguration.migrations) {
                if (migration.startVersion == version && migration.endVersion <= end
                        && (next == null || migration.endVersion > next.endVersion)) {
                    next = migration;
                }
            }
            if (next == null) {
                return null;
            }
            path.add(next);
            version = next.endVersion;
        }
        return path;
    }

    private void checkIdentity(SupportSQLiteDatabase db) {
        RoomSQLiteQuery hasMasterTable = RoomSQLiteQuery.acquire("SELECT count(*) FROM sqlite_master WHERE type = ? AND name = ?", 2);
        hasMasterTable.bindString(1, "table");
        hasMasterTable.bindString(2, RoomMasterTable.TABLE_NAME);
        boolean found;
        try (Cursor cursor = db.query(hasMasterTable, null)) {
            found = cursor.moveToFirst() && cursor.getInt(0) > 0;
        }
        if (!found) {
            // A file that Room did not write is used only when its schema matches the entities.
            ValidationResult result = mDelegate.onValidateSchema(db);
            if (!result.isValid) {
                throw new IllegalStateException("Pre-packaged database has an invalid schema: " + result.expectedFoundMsg);
            }
            writeIdentity(db);
            return;
        }
        String identityHash = null;
        try (Cursor cursor = db.query(RoomMasterTable.READ_QUERY)) {
            if (cursor.moveToFirst()) {
                identityHash = cursor.getString(0);
            }
        }
        if (!mIdentityHash.equals(identityHash) && !mLegacyHash.equals(identityHash)) {
            throw new IllegalStateException("Room cannot verify the data integrity. Looks like you've changed schema"
                    + " but forgot to update the version number. Expected identity hash: " + mIdentityHash
                    + ", found: " + identityHash);
        }
    }

    private void writeIdentity(SupportSQLiteDatabase db) {
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        SupportSQLiteStatement statement = db.compileStatement(
                "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)");
        statement.bindString(1, mIdentityHash);
        statement.executeInsert();
    }

    /** The generated part: the schema of one version and the checks of it. */
    public abstract static class Delegate {
        public final int version;

        public Delegate(int version) {
            this.version = version;
        }

        protected abstract void dropAllTables(SupportSQLiteDatabase db);

        protected abstract void createAllTables(SupportSQLiteDatabase db);

        protected abstract void onOpen(SupportSQLiteDatabase db);

        protected abstract void onCreate(SupportSQLiteDatabase db);

        protected abstract ValidationResult onValidateSchema(SupportSQLiteDatabase db);

        protected void onPreMigrate(SupportSQLiteDatabase db) {
        }

        protected void onPostMigrate(SupportSQLiteDatabase db) {
        }
    }

    public static class ValidationResult {
        public final boolean isValid;
        public final String expectedFoundMsg;

        public ValidationResult(boolean isValid, String expectedFoundMsg) {
            this.isValid = isValid;
            this.expectedFoundMsg = expectedFoundMsg;
        }
    }
}
