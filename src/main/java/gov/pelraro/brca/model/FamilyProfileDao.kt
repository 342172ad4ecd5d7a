/*
 * Room data-access interface for family_profile_t, with the implementation generated by Room.
 * Insert, update and delete run synchronously on the calling thread, and Room's builder here does
 * not allow main-thread queries. FamilyProfileRepository therefore wraps each write in a worker
 * thread. Every list query sorts by profileId descending. Each LiveData query is turned into an
 * observable that runs its SELECT on a background executor and delivers results to observers on
 * the main thread.
 */
package gov.pelraro.brca.model

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
public interface FamilyProfileDao {
    /**
     * With IGNORE, a row that conflicts on its primary key is skipped silently. The stored row
     * stays as it was and no exception is raised.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(familyProfile: FamilyProfile)

    /**
     * Matches the row by primary key. A profile whose profileId is not in the table changes
     * nothing and is not inserted.
     */
    @Update
    fun update(familyProfile: FamilyProfile)

    /**
     * An id with no matching row deletes nothing and raises no error.
     */
    @Query("DELETE FROM family_profile_t WHERE profileId = :id")
    fun remove(id: Int)

    /**
     * Results come newest first (the highest generated profileId). The LiveData re-emits whenever
     * the table changes.
     */
    @Query("SELECT * FROM family_profile_t ORDER BY profileId DESC")
    fun getFamilyProfiles(): LiveData<List<FamilyProfile>>

    /**
     * Room expands the list into one placeholder per element, and each element is compared against
     * the stored relationship text. An empty list therefore returns no rows.
     */
    @Query("SELECT * FROM family_profile_t WHERE relationship IN (:relationships) ORDER BY profileId DESC")
    fun getFamilyProfiles(relationships: List<String>): LiveData<List<FamilyProfile>>

    /**
     * Rows with any cancer in their history, or "not sure", as FamilyProfile.hasCancerHistory()
     * counts them.
     */
    @Query("SELECT * FROM family_profile_t WHERE " +
        "has_history_anal_cancer = '1' OR " +
        "has_history_bladder_cancer = '1' OR " +
        "has_history_bone_cancer = '1' OR " +
        "has_history_brain_tumor = '1' OR " +
        "has_history_breast_cancer = '1' OR " +
        "has_history_triple_negative_breast_cancer = '1' OR " +
        "has_history_cervical_cancer = '1' OR " +
        "has_history_colon_cancer = '1' OR " +
        "has_history_colorectal_cancer = '1' OR " +
        "has_history_esophageal_cancer = '1' OR " +
        "has_history_eye_cancer = '1' OR " +
        "has_history_fallopian_tube_cancer = '1' OR " +
        "has_history_gallbladder_cancer = '1' OR " +
        "has_history_head_neck_cancer = '1' OR " +
        "has_history_kidney_cancer = '1' OR " +
        "has_history_leukemia = '1' OR " +
        "has_history_liver_cancer = '1' OR " +
        "has_history_lung_cancer = '1' OR " +
        "has_history_lymphoma_cancer = '1' OR " +
        "has_history_melanoma_cancer = '1' OR " +
        "has_history_myeloma_cancer = '1' OR " +
        "has_history_oral_cancer = '1' OR " +
        "has_history_other_skin_cancer = '1' OR " +
        "has_history_ovarian_cancer = '1' OR " +
        "has_history_pancreatic_cancer = '1' OR " +
        "has_history_penile_cancer = '1' OR " +
        "has_history_peritoneal_cancer = '1' OR " +
        "has_history_pharyngeal_cancer = '1' OR " +
        "has_history_prostate_cancer = '1' OR " +
        "has_history_stomach_cancer = '1' OR " +
        "has_history_testicular_cancer = '1' OR " +
        "has_history_thyroid_cancer = '1' OR " +
        "has_history_uterine_cancer = '1' OR " +
        "has_history_vaginal_cancer = '1' OR " +
        "has_history_vulvar_cancer = '1' OR " +
        "has_history_other_cancer = '1' OR " +
        "unsure_has_history_cancer = '1' " +
        " ORDER BY profileId DESC")
    /**
     * SQLite applies the column's INTEGER affinity to the '1' literal, so a flag stored as 1
     * matches. For example, a row whose only set flag is has_history_lung_cancer is returned. A
     * cancer column added in a later migration will not be matched unless it is also added to this
     * OR chain.
     */
    fun getFamilyProfilesWithCancerHistory(): LiveData<List<FamilyProfile>>

    /**
     * Checks this single flag only, so a row with just has_history_colon_cancer set is not
     * returned.
     */
    @Query("SELECT * FROM family_profile_t WHERE has_history_colorectal_cancer = '1' ORDER BY profileId DESC")
    fun getFamilyProfilesWithColorectalConditions(): LiveData<List<FamilyProfile>>

    /**
     * Only has_history_breast_cancer is checked. A row with only the triple-negative flag set is
     * left out.
     */
    @Query("SELECT * FROM family_profile_t WHERE has_history_breast_cancer = '1' ORDER BY profileId DESC")
    fun getFamilyProfilesWithBreastConditions(): LiveData<List<FamilyProfile>>

    /**
     * "Me" is the row whose relationship is SELF. There is no ORDER BY, so if several rows have it,
     * which one comes back is unspecified.
     */
    @Query("SELECT * FROM family_profile_t WHERE relationship = 'SELF' LIMIT 1")
    fun getMyProfile(): LiveData<FamilyProfile?>?

    /**
     * This function is meant to be used within a thread, i.e.: thread { getMyProfileSync() }
     */
    @Query("SELECT * FROM family_profile_t WHERE relationship = 'SELF' LIMIT 1")
    fun getMyProfileSync(): FamilyProfile?

    @Query("SELECT * FROM family_profile_t WHERE profileId = :id LIMIT 1")
    fun getFamilyProfile(id: Int): LiveData<FamilyProfile?>?

    @Query("DELETE FROM family_profile_t")
    fun deleteAll()
}
