/*
 * Declares the Room database over the section_info cache table and hands out one shared instance,
 * built on first request and reused after.
 */
package flipboard.room;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import flipboard.model.SectionInfoCache;

/**
 * Room database ("section.db") holding cached section info.
 */
@Database(entities = SectionInfoCache.class, version = 1, exportSchema = false)
public abstract class SectionRoomBase extends RoomDatabase {
    public abstract @NonNull SectionInfoDAO sectionInfoDao();

    public static @NonNull SectionRoomBase instance;
    /**
     * Synchronized so two first calls cannot build two databases; once built, later calls ignore
     * their context argument.
     */
    public static synchronized @NonNull SectionRoomBase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context,
                    SectionRoomBase.class, "section.db").build();
        }
        return instance;
    }
}
