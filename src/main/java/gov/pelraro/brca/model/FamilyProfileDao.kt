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
     * With IGNORE, a row that clashes on a key is skipped silently and never replaced.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(familyProfile: FamilyProfile)

    @Update
    fun update(familyProfile: FamilyProfile)

    /**
     * An id with no matching row deletes nothing and raises no error.
     */
    @Query("DELETE FROM family_profile_t WHERE profile_id = :id")
    fun remove(id: Int)

    /**
     * Results come newest first by client_created_on. The LiveData re-emits whenever the table
     * changes.
     */
    @Query("SELECT * FROM family_profile_t ORDER BY client_created_on DESC")
    fun getFamilyProfiles(): LiveData<List<FamilyProfile>>

    /**
     * The values must match the stored relationship names. An empty list matches no rows.
     */
    @Query("SELECT * FROM family_profile_t WHERE relationship IN (:relationships) ORDER BY client_created_on DESC")
    fun getFamilyProfiles(relationships: List<String>): LiveData<List<FamilyProfile>>

    /**
     * Only rows whose flag equals 1 match.
     */
    @Query("SELECT * FROM family_profile_t WHERE has_history_cancer = '1' ORDER BY client_created_on DESC")
    fun getFamilyProfilesWithCancerHistory(): LiveData<List<FamilyProfile>>

    @Query("SELECT * FROM family_profile_t WHERE has_history_colorectal_cancer = '1' ORDER BY client_created_on DESC")
    fun getFamilyProfilesWithColorectalConditions(): LiveData<List<FamilyProfile>>

    @Query("SELECT * FROM family_profile_t WHERE has_history_breast_cancer = '1' ORDER BY client_created_on DESC")
    fun getFamilyProfilesWithBreastConditions(): LiveData<List<FamilyProfile>>

    /**
     * There is no ORDER BY, so if several rows have is_me set, which one comes back is
     * unspecified.
     */
    @Query("SELECT * FROM family_profile_t WHERE is_me = '1' LIMIT 1")
    fun getMyProfile(): LiveData<FamilyProfile?>?

    /**
     * This function is meant to be used within a thread, i.e.: thread { getMyProfileSync() }
     */
    @Query("SELECT * FROM family_profile_t WHERE is_me = '1' LIMIT 1")
    fun getMyProfileSync(): FamilyProfile?

    @Query("SELECT * FROM family_profile_t WHERE profile_id = :id LIMIT 1")
    fun getFamilyProfile(id: Int): LiveData<FamilyProfile?>?

    @Query("DELETE FROM family_profile_t")
    fun deleteAll()
}
