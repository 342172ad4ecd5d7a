/*
 * Defines the app's Room database of pending requests and family profiles, hands out one shared
 * instance per process, and carries the SQL that upgrades an installed schema from version 16 to
 * 19. getDatabase builds the database on its first call, using double-checked locking.
 * buildDatabase registers the three migrations, and Room chains them in version order when it
 * opens an older file. Each migration edits family_profile_t in place, adding columns or rewriting
 * a field in every row, so existing profiles are carried over by the upgrade.
 */
package gov.pelraro.brca.model

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * The version must equal the end version of the newest registered migration. Raising it requires a
 * matching Migration in buildDatabase, or Room fails to open the file. DateTypesConverter applies
 * to every LocalDate field in both entities.
 */
@Database(entities = arrayOf(PendingRequest::class, FamilyProfile::class), version = 19)
@TypeConverters(DateTypesConverter::class)
public abstract class BrcaRoomDatabase : RoomDatabase() {
    abstract fun pendingRequestDao(): PendingRequestDao?
    abstract fun familyProfileDao(): FamilyProfileDao

    /**
     * State here is per process, so every repository and component that calls getDatabase shares
     * the same database object.
     */
    companion object {
        /**
         * This is the file name on disk. Changing it would open a new, empty database and leave
         * the existing profiles unread.
         */
        private const val DATABASE_NAME = "brca_database"

        // Singleton prevents multiple instances of database opening at the
        // same time.
        @Volatile
        private var INSTANCE: BrcaRoomDatabase? = null

        fun getDatabase(context: Context): BrcaRoomDatabase {
            val tempInstance =  INSTANCE
            if (tempInstance != null) {
                return tempInstance
            }
            // Only one thread at a time can get past this point to build the database.
            synchronized(this) {
                // Reads again under the lock, because another thread may have built the instance
                // while this one was waiting. Without this check, two databases would be opened on
                // the same file.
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
         * addMigrations accumulates, so the three calls register 16→17, 17→18 and 18→19 together.
         * A file at version 16 runs all three in order, and a file at 18 runs only the last. A
         * file older than 16 has no path, so Room fails to open it.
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

// ********* !!! IMPORTANT !!! *********
//
// PLEASE PLEASE PLEASE BE CAREFUL WITH ALL ROOM MIGRATION SQL
//
// * DO NOT CAUSE REGRESSION
// * DO NOT CAUSE USER DATA TO BE DELETED
//

val MIGRATION_16_17: Migration  = object : Migration(16, 17) {
    // The framework's open helper runs the upgrade inside a transaction, so if any statement
    // throws, the file stays at version 16. After migrating, Room checks the table against the
    // FamilyProfile entity, so each added column's name, type and nullability must match its
    // field.
    override fun migrate(database: SupportSQLiteDatabase) {
        // SQLite's ALTER TABLE adds one column per statement, hence one execSQL call per column. A
        // NOT NULL column added this way must carry a DEFAULT, which existing rows receive.
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN has_history_anal_cancer INTEGER NOT NULL DEFAULT 'null';"
        );
        // Columns come in pairs for each cancer type: a has_history flag followed by its
        // age_of_diagnosis. The same pattern runs through to the other-cancer pair.
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN anal_cancer_age_of_diagnosis INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN has_history_bladder_cancer INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN bladder_cancer_age_of_diagnosis INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN has_history_bone_cancer INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN bone_cancer_age_of_diagnosis INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN has_history_cervical_cancer INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN cervical_cancer_age_of_diagnosis INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN has_history_esophageal_cancer INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN esophageal_cancer_age_of_diagnosis INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN has_history_eye_cancer INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN eye_cancer_age_of_diagnosis INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN has_history_gallbladder_cancer INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN gallbladder_cancer_age_of_diagnosis INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN has_history_head_neck_cancer INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN head_neck_cancer_age_of_diagnosis INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN has_history_liver_cancer INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN liver_cancer_age_of_diagnosis INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN has_history_lung_cancer INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN lung_cancer_age_of_diagnosis INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN has_history_lymphoma_cancer INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN lymphoma_cancer_age_of_diagnosis INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN has_history_melanoma_cancer INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN melanoma_cancer_age_of_diagnosis INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN has_history_myeloma_cancer INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN myeloma_cancer_age_of_diagnosis INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN has_history_oral_cancer INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN oral_cancer_age_of_diagnosis INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN has_history_other_skin_cancer INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN other_skin_cancer_age_of_diagnosis INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN has_history_penile_cancer INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN penile_cancer_age_of_diagnosis INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN has_history_pharyngeal_cancer INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN pharyngeal_cancer_age_of_diagnosis INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN has_history_stomach_cancer INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN stomach_cancer_age_of_diagnosis INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN has_history_testicular_cancer INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN testicular_cancer_age_of_diagnosis INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN has_history_vaginal_cancer INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN vaginal_cancer_age_of_diagnosis INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN has_history_vulvar_cancer INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN vulvar_cancer_age_of_diagnosis INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN has_history_other_cancer INTEGER NOT NULL DEFAULT 'null';"
        );
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN other_cancer_age_of_diagnosis INTEGER NOT NULL DEFAULT 'null';"
        );
        // This is the only TEXT column in this migration. It holds the free-text name of an
        // "other" cancer, and existing rows get an empty string.
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN other_cancer_description TEXT NOT NULL DEFAULT '';"
        );
        // The "not sure" flag is the last column added here. FamilyProfileDao's cancer-history
        // query also treats it as a match.
        database.execSQL(
            "ALTER TABLE family_profile_t\n" +
                    "ADD COLUMN unsure_has_history_cancer INTEGER NOT NULL DEFAULT 'null';"
        );
    }
}

// --- Resets the triple negative breast cancer age of diagnosis to 0
val MIGRATION_17_18: Migration = object : Migration(17, 18) {
    // The statement has no WHERE clause, so every existing row is overwritten, including ones with
    // a real age.
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "UPDATE family_profile_t\n" +
                    "SET triple_negative_breast_cancer_age_of_diagnosis = 0"
        )
    }
}

// --- Sets the "not hispanic or latino" ethnicity field to false
val MIGRATION_18_19: Migration = object : Migration(18, 19) {
    // Like the previous step, this has no WHERE clause, so the flag is cleared on every row
    // regardless of its previous value.
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "UPDATE family_profile_t\n" +
                    "SET ethnicity_not_hispanic_or_latino = false"
        )
    }
}
