// Stand-in for androidx.sqlite (not served by any registry these machines reach): the members that
// the project and the Room stand-in call.
package androidx.sqlite.db;

/** A query with its arguments, bound into the program that runs it. */
public interface SupportSQLiteQuery {
    String getSql();

    void bindTo(SupportSQLiteProgram statement);
}
