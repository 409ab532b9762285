// Stand-in for Room's runtime (androidx.room, not served by any registry these machines reach):
// the members that the generated *_Impl classes and MagpieEventHelper call.
package androidx.room;

import android.content.Context;

public class Room {
    public static <T extends RoomDatabase> RoomDatabase.Builder<T> databaseBuilder(Context context, Class<T> klass, String name) {
        // The name is not checked here, while Room throws for a null or blank name.
        return new RoomDatabase.Builder<>(context, klass, name);
    }
}
