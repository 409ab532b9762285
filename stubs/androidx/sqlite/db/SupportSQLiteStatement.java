// Stand-in for androidx.sqlite (not served by any registry these machines reach): the members that
// the project and the Room stand-in call.
package androidx.sqlite.db;

public interface SupportSQLiteStatement extends SupportSQLiteProgram {
    /** Returns the row id of the inserted row. */
    long executeInsert();

    /** Returns the number of rows changed. */
    int executeUpdateDelete();
}
