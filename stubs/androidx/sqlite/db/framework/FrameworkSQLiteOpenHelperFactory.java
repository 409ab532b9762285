// Stand-in for androidx.sqlite's framework implementation (not served by any registry these
// machines reach): the SupportSQLite* types over Android's own android.database.sqlite.
package androidx.sqlite.db.framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;
import android.os.CancellationSignal;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

/** The factory that Room's builder uses by default. */
public final class FrameworkSQLiteOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return new OpenHelper(configuration);
    }

    private static final class OpenHelper implements SupportSQLiteOpenHelper {
        private final SQLiteOpenHelper mDelegate;
        private Database mDatabase;

        OpenHelper(Configuration configuration) {
            final Callback callback = configuration.callback;
            // Unlike androidx, whose framework helper also forwards onConfigure to the Callback
            // and hands database corruption to it through an error handler, this stub forwards
            // only create, upgrade, downgrade and open, so those other Callback hooks are never
            // reached through it.
            mDelegate = new SQLiteOpenHelper(configuration.context, configuration.name, null, callback.version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    callback.onCreate(wrap(db));
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    callback.onUpgrade(wrap(db), oldVersion, newVersion);
                }

                @Override
                public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    callback.onDowngrade(wrap(db), oldVersion, newVersion);
                }

                @Override
                public void onOpen(SQLiteDatabase db) {
                    callback.onOpen(wrap(db));
                }
            };
        }

        private synchronized Database wrap(SQLiteDatabase db) {
            if (mDatabase == null || mDatabase.mDb != db) {
                mDatabase = new Database(db);
            }
            return mDatabase;
        }

        @Override
        public SupportSQLiteDatabase getWritableDatabase() {
            return wrap(mDelegate.getWritableDatabase());
        }
    }

    private static final class Database implements SupportSQLiteDatabase {
        final SQLiteDatabase mDb;

        Database(SQLiteDatabase db) {
            mDb = db;
        }

        @Override
        public void execSQL(String sql) {
            mDb.execSQL(sql);
        }

        @Override
        public Cursor query(String sql) {
            return mDb.rawQuery(sql, null);
        }

        @Override
        public Cursor query(SupportSQLiteQuery query, CancellationSignal cancellationSignal) {
            // The query binds its own arguments, with their types, into the compiled program.
            return mDb.rawQueryWithFactory((db, driver, editTable, program) -> {
                query.bindTo(new Program(program));
                return new SQLiteCursor(driver, editTable, program);
            }, query.getSql(), new String[0], null, cancellationSignal);
        }

        @Override
        public SupportSQLiteStatement compileStatement(String sql) {
            return new Program(mDb.compileStatement(sql));
        }

        @Override
        public void beginTransaction() {
            mDb.beginTransaction();
        }

        @Override
        public void setTransactionSuccessful() {
            mDb.setTransactionSuccessful();
        }

        @Override
        public void endTransaction() {
            mDb.endTransaction();
        }

        @Override
        public boolean inTransaction() {
            return mDb.inTransaction();
        }
    }

    /** A compiled statement, or the program of a query while its arguments are bound. */
    private static final class Program implements SupportSQLiteStatement {
        private final SQLiteProgram mProgram;

        Program(SQLiteProgram program) {
            mProgram = program;
        }

        @Override
        public void bindNull(int index) {
            mProgram.bindNull(index);
        }

        @Override
        public void bindLong(int index, long value) {
            mProgram.bindLong(index, value);
        }

        @Override
        public void bindString(int index, String value) {
            mProgram.bindString(index, value);
        }

        @Override
        public long executeInsert() {
            return ((SQLiteStatement) mProgram).executeInsert();
        }

        @Override
        public int executeUpdateDelete() {
            return ((SQLiteStatement) mProgram).executeUpdateDelete();
        }
    }
}
