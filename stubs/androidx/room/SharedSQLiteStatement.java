// Stand-in for Room's runtime (androidx.room, not served by any registry these machines reach):
// the members that the generated *_Impl classes and MagpieEventHelper call.
package androidx.room;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One compiled statement shared by the calls of a DAO method. While one caller holds it, another
 * gets a statement of its own.
 */
public abstract class SharedSQLiteStatement {
    private final AtomicBoolean mLock = new AtomicBoolean(false);
    private final RoomDatabase mDatabase;
    private volatile SupportSQLiteStatement mStatement;

    public SharedSQLiteStatement(RoomDatabase database) {
        mDatabase = database;
    }

    protected abstract String createQuery();

    public SupportSQLiteStatement acquire() {
        mDatabase.assertNotMainThread();
        if (!mLock.compareAndSet(false, true)) {
            return compile();
        }
        if (mStatement == null) {
            mStatement = compile();
        }
        return mStatement;
    }

    public void release(SupportSQLiteStatement statement) {
        if (statement == mStatement) {
            mLock.set(false);
        }
    }

    private SupportSQLiteStatement compile() {
        return mDatabase.getOpenHelper().getWritableDatabase().compileStatement(createQuery());
    }
}
