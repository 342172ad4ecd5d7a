/*
 * Gives UI code family profile data that survives configuration changes, passing every query and
 * write to a FamilyProfileRepository built from the application context. The all-profiles LiveData
 * is fetched once at construction and reused, while the filtered queries and myProfile call the
 * repository again on each read. myProfileInEdit is plain mutable state kept here for whichever
 * screen is editing a profile.
 */
package gov.pelraro.brca.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

class FamilyProfileViewModel(application: Application) : AndroidViewModel(application) {

    private val repository =
        FamilyProfileRepository(application)
    private val allFamilyProfiles: LiveData<List<FamilyProfile>> = repository.getAllFamilyProfiles

    var myProfileInEdit: FamilyProfile? = null

    val getAllFamilyProfiles: LiveData<List<FamilyProfile>>
        get() = allFamilyProfiles

    /**
     * The getter queries the repository on every read rather than caching, unlike
     * getAllFamilyProfiles; the cast is unchecked because of generic erasure.
     */
    @Suppress("UNCHECKED_CAST")
    val myProfile: LiveData<FamilyProfile>?
        get() = repository.getMyProfile() as LiveData<FamilyProfile>?

    fun getFamilyProfiles(vararg relationships: Relationship): LiveData<List<FamilyProfile>>? {
        return repository.getFamilyProfiles(*relationships)
    }

    val familyProfilesWithCancerHistory: LiveData<List<FamilyProfile>>? get() {
        return repository.getFamilyProfilesWithCancerHistory()
    }

    val familyProfilesWithColorectalConditions: LiveData<List<FamilyProfile>>? get() {
        return repository.getFamilyProfilesWithColorectalConditions()
    }

    val familyProfilesWithBreastConditions: LiveData<List<FamilyProfile>>? get() {
        return repository.getFamilyProfilesWithBreastConditions()
    }

    fun insert(familyProfile: FamilyProfile) {
        repository.insert(familyProfile)
    }

    fun update(familyProfile: FamilyProfile) {
        repository.update(familyProfile)
    }

    fun remove(familyProfile: FamilyProfile) {
        repository.remove(familyProfile)
    }
}
