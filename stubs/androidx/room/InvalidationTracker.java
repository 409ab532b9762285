// Stand-in for Room's runtime (androidx.room, not served by any registry these machines reach):
// the members that the generated *_Impl classes and MagpieEventHelper call.
package androidx.room;

import java.util.Map;
import java.util.Set;

/**
 * Names the tables whose changes observers could follow. The project registers no observer, so
 * nothing is tracked.
 */
public class InvalidationTracker {

    /**
     * All arguments are ignored; Room's tracker keeps these table names to notify observers of
     * changes.
     */
    public InvalidationTracker(RoomDatabase database, Map<String, String> shadowTablesMap,
                               Map<String, Set<String>> viewTables, String... tableNames) {
    }
}
