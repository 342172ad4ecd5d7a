/*
 * Gives UI code a single entry point to family profiles. Reads pass the DAO's LiveData through
 * unchanged. insert, update and remove each start their own thread and return before the write
 * completes. getMyProfileSync is the one read that blocks the caller.
 */
package gov.pelraro.brca.model

import android.content.Context
import androidx.lifecycle.LiveData
import kotlin.concurrent.thread

class FamilyProfileRepository(application: Context) {
    private val familyProfileDao: FamilyProfileDao =
        BrcaRoomDatabase.getDatabase(application).familyProfileDao()
    /**
     * Built once for each repository instance, so every observer of getAllFamilyProfiles shares
     * the same query.
     */
    private val allFamilyProfiles: LiveData<List<FamilyProfile>> = familyProfileDao.getFamilyProfiles()

    val getAllFamilyProfiles: LiveData<List<FamilyProfile>>
        get() = allFamilyProfiles

    /**
     * Each argument is turned into its enum name, because the DAO compares against the stored
     * strings. Calling this with no arguments produces an empty list and so no rows.
     */
    fun getFamilyProfiles(vararg relationships: Relationship): LiveData<List<FamilyProfile>>? {
        val relStrings = ArrayList<String>()
        for (relationship in relationships) {
            relStrings.add(relationship.name)
        }
        return familyProfileDao.getFamilyProfiles(relStrings)
    }

    fun getFamilyProfilesWithCancerHistory(): LiveData<List<FamilyProfile>>? {
        return familyProfileDao.getFamilyProfilesWithCancerHistory()
    }

    fun getFamilyProfilesWithColorectalConditions(): LiveData<List<FamilyProfile>>? {
        return familyProfileDao.getFamilyProfilesWithColorectalConditions()
    }

    fun getFamilyProfilesWithBreastConditions(): LiveData<List<FamilyProfile>>? {
        return familyProfileDao.getFamilyProfilesWithBreastConditions()
    }

    /**
     * Each call gets a separate thread, so two writes made one after the other have no guaranteed
     * order. An exception thrown during the write stays on that thread and does not reach the
     * caller.
     */
    fun insert(familyProfile: FamilyProfile) {
        thread {
            familyProfileDao.insert(familyProfile)
        }
    }

    fun getMyProfile(): LiveData<FamilyProfile?>? {
        return familyProfileDao.getMyProfile()
    }

    fun getMyProfileSync(): FamilyProfile? {
        return familyProfileDao.getMyProfileSync()
    }

    fun getFamilyProfile(id: Int): LiveData<FamilyProfile?>? {
        return familyProfileDao.getFamilyProfile(id)
    }

    fun update(familyProfile: FamilyProfile) {
        thread {
            familyProfileDao.update(familyProfile)
        }
    }

    /**
     * Only profileId is used to delete the row. The other fields of the passed profile are
     * ignored.
     */
    fun remove(familyProfile: FamilyProfile) {
        thread {
            familyProfileDao.remove(familyProfile.profileId)
        }
    }
}
