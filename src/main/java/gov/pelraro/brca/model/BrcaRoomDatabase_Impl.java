package gov.pelraro.brca.model;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A Room database over family_profile_t and pending_request_t at schema version 19. It creates,
 * drops, validates and clears both tables and hands out one lazily built DAO per table.
 */
@SuppressWarnings("unchecked")
public final class BrcaRoomDatabase_Impl extends BrcaRoomDatabase {
  /**
   * The DAO fields are volatile so that a DAO created under the lock in one thread is fully
   * visible to threads that read the field without locking.
   */
  private volatile FamilyProfileDao _familyProfileDao;

  private volatile PendingRequestDao _pendingRequestDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 19 is the schema version stored in the file. Any change to a CREATE statement or to the
    // expected columns below needs a higher version and a migration supplied through the
    // configuration. getAutoMigrations adds none.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(19) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL, so inserting a null value fails with a constraint error. Each
        // name, type and nullability here must match the expected columns in onValidateSchema
        // exactly. Any drift makes validation fail when the database is opened. AUTOINCREMENT
        // means a deleted profileId is never handed out again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `family_profile_t` (`profileId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `full_name` TEXT NOT NULL, `first_name` TEXT NOT NULL, `last_name` TEXT NOT NULL, `sex_assigned_at_birth` TEXT NOT NULL, `date_of_birth` INTEGER NOT NULL, `race_american_indian_or_alaska_native` INTEGER NOT NULL, `race_asian` INTEGER NOT NULL, `race_black_or_african_american` INTEGER NOT NULL, `race_hawaiian_or_pacific_islander` INTEGER NOT NULL, `race_white` INTEGER NOT NULL, `ethnicity_hispanic_or_latino` INTEGER NOT NULL, `ethnicity_ashkenazi_jewish` INTEGER NOT NULL, `ethnicity_not_hispanic_or_latino` INTEGER NOT NULL, `is_twin` INTEGER NOT NULL, `is_adopted` INTEGER NOT NULL, `relationship` TEXT NOT NULL, `family_cancer_history` INTEGER NOT NULL, `cancer_history_sibling` INTEGER NOT NULL, `cancer_history_parent` INTEGER NOT NULL, `cancer_history_grandparent` INTEGER NOT NULL, `cancer_history_child` INTEGER NOT NULL, `cancer_history_uncle` INTEGER NOT NULL, `cancer_history_aunt` INTEGER NOT NULL, `cancer_history_cousin` INTEGER NOT NULL, `cancer_history_other` INTEGER NOT NULL, `has_polyps` INTEGER NOT NULL, `has_fap` INTEGER NOT NULL, `has_inflammatory_bowel_disease` INTEGER NOT NULL, `has_hnpcc` INTEGER NOT NULL, `has_brca1_brca2_or_related_gene` INTEGER NOT NULL, `has_history_anal_cancer` INTEGER NOT NULL, `anal_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_bladder_cancer` INTEGER NOT NULL, `bladder_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_bone_cancer` INTEGER NOT NULL, `bone_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_brain_tumor` INTEGER NOT NULL, `brain_tumor_age_of_diagnosis` INTEGER NOT NULL, `has_history_breast_cancer` INTEGER NOT NULL, `breast_cancer_age_of_diagnosis` INTEGER NOT NULL, `breast_cancer_num_breasts` INTEGER NOT NULL, `has_history_triple_negative_breast_cancer` INTEGER NOT NULL, `triple_negative_breast_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_cervical_cancer` INTEGER NOT NULL, `cervical_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_colorectal_cancer` INTEGER NOT NULL, `has_history_colon_cancer` INTEGER NOT NULL, `colon_cancer_age_of_diagnosis` INTEGER NOT NULL, `colorectal_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_endometrial_cancer` INTEGER NOT NULL, `endometrial_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_esophageal_cancer` INTEGER NOT NULL, `esophageal_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_eye_cancer` INTEGER NOT NULL, `eye_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_fallopian_tube_cancer` INTEGER NOT NULL, `fallopian_tube_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_gallbladder_cancer` INTEGER NOT NULL, `gallbladder_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_gastric_cancer` INTEGER NOT NULL, `gastric_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_head_neck_cancer` INTEGER NOT NULL, `head_neck_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_kidney_cancer` INTEGER NOT NULL, `kidney_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_leukemia` INTEGER NOT NULL, `leukemia_age_of_diagnosis` INTEGER NOT NULL, `has_history_liver_cancer` INTEGER NOT NULL, `liver_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_lung_cancer` INTEGER NOT NULL, `lung_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_lymphoma_cancer` INTEGER NOT NULL, `lymphoma_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_melanoma_cancer` INTEGER NOT NULL, `melanoma_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_myeloma_cancer` INTEGER NOT NULL, `myeloma_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_oral_cancer` INTEGER NOT NULL, `oral_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_ovarian_cancer` INTEGER NOT NULL, `ovarian_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_other_skin_cancer` INTEGER NOT NULL, `other_skin_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_pancreatic_cancer` INTEGER NOT NULL, `pancreatic_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_penile_cancer` INTEGER NOT NULL, `penile_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_peritoneal_cancer` INTEGER NOT NULL, `peritoneal_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_pharyngeal_cancer` INTEGER NOT NULL, `pharyngeal_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_prostate_cancer` INTEGER NOT NULL, `prostate_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_stomach_cancer` INTEGER NOT NULL, `stomach_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_testicular_cancer` INTEGER NOT NULL, `testicular_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_thyroid_cancer` INTEGER NOT NULL, `thyroid_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_uterine_cancer` INTEGER NOT NULL, `uterine_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_vaginal_cancer` INTEGER NOT NULL, `vaginal_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_vulvar_cancer` INTEGER NOT NULL, `vulvar_cancer_age_of_diagnosis` INTEGER NOT NULL, `has_history_other_cancer` INTEGER NOT NULL, `other_cancer_description` TEXT NOT NULL, `other_cancer_age_of_diagnosis` INTEGER NOT NULL, `unsure_has_history_cancer` INTEGER NOT NULL, `parents_biologically_related` INTEGER NOT NULL, `screening_types_run` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pending_request_t` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `request_id` TEXT NOT NULL, `recipient_name` TEXT NOT NULL, `recipient_email_address` TEXT NOT NULL, `expected_relationship` TEXT NOT NULL, `date_last_sent` INTEGER NOT NULL)");
        // The master table records the identity hash. It is created with IF NOT EXISTS so the
        // statement can run against a file that already has it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written to this single row (id 42, replaced rather than duplicated) is the same
        // identity hash handed to RoomOpenHelper below. On open, Room compares the stored value
        // with it, so editing one string without the other makes every existing database look
        // foreign.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd0b6e7d32ead758263f8f6facbac940a')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Any table added to createAllTables also needs a DROP here. Otherwise a destructive reset
        // would leave the old table and its rows in place.
        _db.execSQL("DROP TABLE IF EXISTS `family_profile_t`");
        _db.execSQL("DROP TABLE IF EXISTS `pending_request_t`");
        // Callbacks learn of the destructive reset only after both tables are gone, so
        // onDestructiveMigration always sees empty storage.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null when no callback was registered. Each loop checks for null first
        // and reads the size once.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored before the invalidation tracker starts and before any
        // callback runs, so callbacks that query through this instance already find it open.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes FTS content-sync triggers before migrations run, so a migration can change tables
      // freely. Neither table here is an FTS table.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // There are 112 columns, and the capacity equals that count. HashMap rounds it up to 128
        // buckets with a threshold of 96, so the map rehashes once during these puts, which is
        // harmless. The map has no order, so column order on disk does not affect the comparison.
        final HashMap<String, TableInfo.Column> _columnsFamilyProfileT = new HashMap<String, TableInfo.Column>(112);
        // The fourth argument is the position in the primary key. 1 marks the single key column,
        // and 0 means the column is not part of the key. Every column is expected as notNull with
        // no default value.
        _columnsFamilyProfileT.put("profileId", new TableInfo.Column("profileId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("full_name", new TableInfo.Column("full_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("first_name", new TableInfo.Column("first_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("last_name", new TableInfo.Column("last_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("sex_assigned_at_birth", new TableInfo.Column("sex_assigned_at_birth", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("date_of_birth", new TableInfo.Column("date_of_birth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("race_american_indian_or_alaska_native", new TableInfo.Column("race_american_indian_or_alaska_native", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("race_asian", new TableInfo.Column("race_asian", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("race_black_or_african_american", new TableInfo.Column("race_black_or_african_american", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("race_hawaiian_or_pacific_islander", new TableInfo.Column("race_hawaiian_or_pacific_islander", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("race_white", new TableInfo.Column("race_white", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("ethnicity_hispanic_or_latino", new TableInfo.Column("ethnicity_hispanic_or_latino", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("ethnicity_ashkenazi_jewish", new TableInfo.Column("ethnicity_ashkenazi_jewish", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("ethnicity_not_hispanic_or_latino", new TableInfo.Column("ethnicity_not_hispanic_or_latino", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("is_twin", new TableInfo.Column("is_twin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("is_adopted", new TableInfo.Column("is_adopted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("relationship", new TableInfo.Column("relationship", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("family_cancer_history", new TableInfo.Column("family_cancer_history", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("cancer_history_sibling", new TableInfo.Column("cancer_history_sibling", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("cancer_history_parent", new TableInfo.Column("cancer_history_parent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("cancer_history_grandparent", new TableInfo.Column("cancer_history_grandparent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("cancer_history_child", new TableInfo.Column("cancer_history_child", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("cancer_history_uncle", new TableInfo.Column("cancer_history_uncle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("cancer_history_aunt", new TableInfo.Column("cancer_history_aunt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("cancer_history_cousin", new TableInfo.Column("cancer_history_cousin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("cancer_history_other", new TableInfo.Column("cancer_history_other", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_polyps", new TableInfo.Column("has_polyps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_fap", new TableInfo.Column("has_fap", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_inflammatory_bowel_disease", new TableInfo.Column("has_inflammatory_bowel_disease", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_hnpcc", new TableInfo.Column("has_hnpcc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_brca1_brca2_or_related_gene", new TableInfo.Column("has_brca1_brca2_or_related_gene", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_anal_cancer", new TableInfo.Column("has_history_anal_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("anal_cancer_age_of_diagnosis", new TableInfo.Column("anal_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_bladder_cancer", new TableInfo.Column("has_history_bladder_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("bladder_cancer_age_of_diagnosis", new TableInfo.Column("bladder_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_bone_cancer", new TableInfo.Column("has_history_bone_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("bone_cancer_age_of_diagnosis", new TableInfo.Column("bone_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_brain_tumor", new TableInfo.Column("has_history_brain_tumor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("brain_tumor_age_of_diagnosis", new TableInfo.Column("brain_tumor_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_breast_cancer", new TableInfo.Column("has_history_breast_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("breast_cancer_age_of_diagnosis", new TableInfo.Column("breast_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("breast_cancer_num_breasts", new TableInfo.Column("breast_cancer_num_breasts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_triple_negative_breast_cancer", new TableInfo.Column("has_history_triple_negative_breast_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("triple_negative_breast_cancer_age_of_diagnosis", new TableInfo.Column("triple_negative_breast_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_cervical_cancer", new TableInfo.Column("has_history_cervical_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("cervical_cancer_age_of_diagnosis", new TableInfo.Column("cervical_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_colorectal_cancer", new TableInfo.Column("has_history_colorectal_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_colon_cancer", new TableInfo.Column("has_history_colon_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("colon_cancer_age_of_diagnosis", new TableInfo.Column("colon_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("colorectal_cancer_age_of_diagnosis", new TableInfo.Column("colorectal_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_endometrial_cancer", new TableInfo.Column("has_history_endometrial_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("endometrial_cancer_age_of_diagnosis", new TableInfo.Column("endometrial_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_esophageal_cancer", new TableInfo.Column("has_history_esophageal_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("esophageal_cancer_age_of_diagnosis", new TableInfo.Column("esophageal_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_eye_cancer", new TableInfo.Column("has_history_eye_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("eye_cancer_age_of_diagnosis", new TableInfo.Column("eye_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_fallopian_tube_cancer", new TableInfo.Column("has_history_fallopian_tube_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("fallopian_tube_cancer_age_of_diagnosis", new TableInfo.Column("fallopian_tube_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_gallbladder_cancer", new TableInfo.Column("has_history_gallbladder_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("gallbladder_cancer_age_of_diagnosis", new TableInfo.Column("gallbladder_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_gastric_cancer", new TableInfo.Column("has_history_gastric_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("gastric_cancer_age_of_diagnosis", new TableInfo.Column("gastric_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_head_neck_cancer", new TableInfo.Column("has_history_head_neck_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("head_neck_cancer_age_of_diagnosis", new TableInfo.Column("head_neck_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_kidney_cancer", new TableInfo.Column("has_history_kidney_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("kidney_cancer_age_of_diagnosis", new TableInfo.Column("kidney_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_leukemia", new TableInfo.Column("has_history_leukemia", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("leukemia_age_of_diagnosis", new TableInfo.Column("leukemia_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_liver_cancer", new TableInfo.Column("has_history_liver_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("liver_cancer_age_of_diagnosis", new TableInfo.Column("liver_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_lung_cancer", new TableInfo.Column("has_history_lung_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("lung_cancer_age_of_diagnosis", new TableInfo.Column("lung_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_lymphoma_cancer", new TableInfo.Column("has_history_lymphoma_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("lymphoma_cancer_age_of_diagnosis", new TableInfo.Column("lymphoma_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_melanoma_cancer", new TableInfo.Column("has_history_melanoma_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("melanoma_cancer_age_of_diagnosis", new TableInfo.Column("melanoma_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_myeloma_cancer", new TableInfo.Column("has_history_myeloma_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("myeloma_cancer_age_of_diagnosis", new TableInfo.Column("myeloma_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_oral_cancer", new TableInfo.Column("has_history_oral_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("oral_cancer_age_of_diagnosis", new TableInfo.Column("oral_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_ovarian_cancer", new TableInfo.Column("has_history_ovarian_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("ovarian_cancer_age_of_diagnosis", new TableInfo.Column("ovarian_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_other_skin_cancer", new TableInfo.Column("has_history_other_skin_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("other_skin_cancer_age_of_diagnosis", new TableInfo.Column("other_skin_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_pancreatic_cancer", new TableInfo.Column("has_history_pancreatic_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("pancreatic_cancer_age_of_diagnosis", new TableInfo.Column("pancreatic_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_penile_cancer", new TableInfo.Column("has_history_penile_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("penile_cancer_age_of_diagnosis", new TableInfo.Column("penile_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_peritoneal_cancer", new TableInfo.Column("has_history_peritoneal_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("peritoneal_cancer_age_of_diagnosis", new TableInfo.Column("peritoneal_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_pharyngeal_cancer", new TableInfo.Column("has_history_pharyngeal_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("pharyngeal_cancer_age_of_diagnosis", new TableInfo.Column("pharyngeal_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_prostate_cancer", new TableInfo.Column("has_history_prostate_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("prostate_cancer_age_of_diagnosis", new TableInfo.Column("prostate_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_stomach_cancer", new TableInfo.Column("has_history_stomach_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("stomach_cancer_age_of_diagnosis", new TableInfo.Column("stomach_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_testicular_cancer", new TableInfo.Column("has_history_testicular_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("testicular_cancer_age_of_diagnosis", new TableInfo.Column("testicular_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_thyroid_cancer", new TableInfo.Column("has_history_thyroid_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("thyroid_cancer_age_of_diagnosis", new TableInfo.Column("thyroid_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_uterine_cancer", new TableInfo.Column("has_history_uterine_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("uterine_cancer_age_of_diagnosis", new TableInfo.Column("uterine_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_vaginal_cancer", new TableInfo.Column("has_history_vaginal_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("vaginal_cancer_age_of_diagnosis", new TableInfo.Column("vaginal_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_vulvar_cancer", new TableInfo.Column("has_history_vulvar_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("vulvar_cancer_age_of_diagnosis", new TableInfo.Column("vulvar_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("has_history_other_cancer", new TableInfo.Column("has_history_other_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("other_cancer_description", new TableInfo.Column("other_cancer_description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("other_cancer_age_of_diagnosis", new TableInfo.Column("other_cancer_age_of_diagnosis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("unsure_has_history_cancer", new TableInfo.Column("unsure_has_history_cancer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("parents_biologically_related", new TableInfo.Column("parents_biologically_related", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFamilyProfileT.put("screening_types_run", new TableInfo.Column("screening_types_run", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets mean the table is expected to carry no foreign keys and no indexes. Declaring
        // one on the entity requires a matching entry here and in the table on disk.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFamilyProfileT = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFamilyProfileT = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFamilyProfileT = new TableInfo("family_profile_t", _columnsFamilyProfileT, _foreignKeysFamilyProfileT, _indicesFamilyProfileT);
        final TableInfo _existingFamilyProfileT = TableInfo.read(_db, "family_profile_t");
        // The check compares the whole table description read back from the file. The first
        // mismatching table stops validation, and its expected and found descriptions become the
        // failure message, so pending_request_t is not checked in that case.
        if (!_infoFamilyProfileT.equals(_existingFamilyProfileT)) {
          return new RoomOpenHelper.ValidationResult(false, "family_profile_t(gov.pelraro.brca.model.FamilyProfile).\n"
                  + " Expected:\n" + _infoFamilyProfileT + "\n"
                  + " Found:\n" + _existingFamilyProfileT);
        }
        // There are six columns. id is the only primary-key column, and the rest must match the
        // CREATE statement for pending_request_t.
        final HashMap<String, TableInfo.Column> _columnsPendingRequestT = new HashMap<String, TableInfo.Column>(6);
        _columnsPendingRequestT.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingRequestT.put("request_id", new TableInfo.Column("request_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingRequestT.put("recipient_name", new TableInfo.Column("recipient_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingRequestT.put("recipient_email_address", new TableInfo.Column("recipient_email_address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingRequestT.put("expected_relationship", new TableInfo.Column("expected_relationship", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingRequestT.put("date_last_sent", new TableInfo.Column("date_last_sent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPendingRequestT = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPendingRequestT = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPendingRequestT = new TableInfo("pending_request_t", _columnsPendingRequestT, _foreignKeysPendingRequestT, _indicesPendingRequestT);
        final TableInfo _existingPendingRequestT = TableInfo.read(_db, "pending_request_t");
        if (!_infoPendingRequestT.equals(_existingPendingRequestT)) {
          return new RoomOpenHelper.ValidationResult(false, "pending_request_t(gov.pelraro.brca.model.PendingRequest).\n"
                  + " Expected:\n" + _infoPendingRequestT + "\n"
                  + " Found:\n" + _existingPendingRequestT);
        }
        // The open is accepted only when both tables match what the entities declare.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // No work runs after a migration. Validation still runs afterwards through onValidateSchema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "d0b6e7d32ead758263f8f6facbac940a", "e998a2ba2ceca01c0d1c261290392160");
    // The name comes from the configuration. For SupportSQLiteOpenHelper, a null name opens an
    // in-memory database that disappears when closed.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory in the configuration decides which SQLite implementation backs the helper. This
    // class only supplies the name and the callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views. Adding a view
    // would require listing the tables it reads here so its observers are notified.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these two table names can trigger invalidation. An observer of a table missing from
    // this list would never be notified of writes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "family_profile_t","pending_request_t");
  }

  @Override
  public void clearAllTables() {
    // Clearing runs on the database thread rules of the base class and throws when called from the
    // main thread.
    super.assertNotMainThread();
    // The writable database is fetched before the transaction, so the checkpoint and VACUUM in the
    // finally block use the same connection.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs share one transaction, so the tables are emptied together or not at all.
      super.beginTransaction();
      // DELETE empties the rows but leaves the AUTOINCREMENT counter in sqlite_sequence. New
      // profileId and id values keep counting up after a clear and never restart at 1.
      _db.execSQL("DELETE FROM `family_profile_t`");
      _db.execSQL("DELETE FROM `pending_request_t`");
      // Marking success after both DELETEs commits them together. If either throws, endTransaction
      // rolls back both.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller already held an outer
      // transaction, endTransaction only closed the nested one, so the file is not compacted here.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO reports the converter classes it needs. When the database is built, these lists are
    // checked against the converters supplied in the configuration.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(FamilyProfileDao.class, FamilyProfileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PendingRequestDao.class, PendingRequestDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are required, so the set stays empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Arrays.asList returns a fixed-size list. Adding a migration to this list throws
    // UnsupportedOperationException instead of growing it.
    List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public FamilyProfileDao familyProfileDao() {
    // The fast path skips the lock once the DAO exists. The second null check inside the lock
    // stops two threads from each creating a DAO, so each database holds exactly one.
    if (_familyProfileDao != null) {
      return _familyProfileDao;
    } else {
      synchronized(this) {
        if(_familyProfileDao == null) {
          _familyProfileDao = new FamilyProfileDao_Impl(this);
        }
        return _familyProfileDao;
      }
    }
  }

  @Override
  public PendingRequestDao pendingRequestDao() {
    // The same double-checked creation as familyProfileDao. Without the inner null check, racing
    // first calls could each build their own PendingRequestDao_Impl.
    if (_pendingRequestDao != null) {
      return _pendingRequestDao;
    } else {
      synchronized(this) {
        if(_pendingRequestDao == null) {
          _pendingRequestDao = new PendingRequestDao_Impl(this);
        }
        return _pendingRequestDao;
      }
    }
  }
}
