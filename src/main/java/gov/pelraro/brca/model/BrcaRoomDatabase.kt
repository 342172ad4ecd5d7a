package gov.pelraro.brca.model

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * Raising this version needs a matching Migration added in buildDatabase. No destructive fallback
 * is set, so a missing path makes opening fail instead of dropping data.
 */
@Database(entities = arrayOf(PendingRequest::class, FamilyProfile::class), version = 19)
@TypeConverters(DateTypesConverter::class)
public abstract class BrcaRoomDatabase : RoomDatabase() {
    abstract fun pendingRequestDao(): PendingRequestDao?
    abstract fun familyProfileDao(): FamilyProfileDao

    companion object {
        private const val DATABASE_NAME = "brca_database"

        // Singleton prevents multiple instances of database opening at the
        // same time.
        @Volatile
        private var INSTANCE: BrcaRoomDatabase? = null

        /**
         * Double-checked locking. The volatile read skips the lock once the instance exists. The
         * second check inside the lock stops two threads from each building a database.
         */
        fun getDatabase(context: Context): BrcaRoomDatabase {
            val tempInstance =  INSTANCE
            if (tempInstance != null) {
                return tempInstance
            }
            synchronized(this) {
                val existing = INSTANCE
                if (existing != null) {
                    return existing
                }
                val instance = buildDatabase(context)
                INSTANCE = instance
                return instance
            }
        }

        /**
         * Only the paths 16→17→18→19 exist. A database below version 16 has no path and fails to
         * open.
         */
        private fun buildDatabase(context: Context): BrcaRoomDatabase {
            return Room.databaseBuilder(
                context,
                BrcaRoomDatabase::class.java,
                DATABASE_NAME
            )
                .addMigrations(
                    MIGRATION_16_17
                )
                .addMigrations(
                    MIGRATION_17_18
                )
                .addMigrations(
                    MIGRATION_18_19
                )
                .build();
        }
    }
}
