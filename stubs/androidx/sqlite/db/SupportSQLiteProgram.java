// Stand-in for androidx.sqlite (not served by any registry these machines reach): the members that
// the project and the Room stand-in call.
package androidx.sqlite.db;

/** A compiled SQL program whose arguments are bound by 1-based index. */
public interface SupportSQLiteProgram {
    void bindNull(int index);

    void bindLong(int index, long value);

    void bindString(int index, String value);
}
