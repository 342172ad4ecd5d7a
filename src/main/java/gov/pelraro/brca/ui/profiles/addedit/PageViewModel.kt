/*
 * Holds the profile state shared by the add/edit tabs. One LiveData carries the FamilyProfile
 * being edited, which is set and read through familyProfileInEdit. A second stream loads a stored
 * FamilyProfile from the repository for whichever HealthProfile was last passed to
 * setHealthProfile.
 */
package gov.pelraro.brca.ui.profiles.addedit

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import gov.pelraro.brca.model.FamilyProfile
import gov.pelraro.brca.model.FamilyProfileRepository
import gov.pelraro.brca.ui.profiles.HealthProfile

class PageViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = FamilyProfileRepository(application)
    private val mutableFamilyProfile = MutableLiveData<FamilyProfile>()

    /**
     * Null until familyProfileInEdit is set. The tabs change this same instance in place.
     */
    var familyProfileInEdit: FamilyProfile?
        get() = mutableFamilyProfile.value
        set(familyProfile) {
        // Assigning value notifies active observers synchronously, so this setter must run on the
        // main thread.
        mutableFamilyProfile.value = familyProfile
    }

    /**
     * Returns the edit slot typed as read-only LiveData, so observers see each assignment to
     * familyProfileInEdit without being handed the setter.
     */
    fun getLiveFamilyProfileInEdit(): LiveData<FamilyProfile> = mutableFamilyProfile

    private val _healthProfile = MutableLiveData<HealthProfile>()

    fun setHealthProfile(healthProfile: HealthProfile) {
        _healthProfile.value = healthProfile
    }

    /**
     * switchMap drops the previous repository query whenever a new HealthProfile arrives and
     * follows the LiveData for the new id. Nothing is queried until setHealthProfile has been
     * called and this result is observed.
     */
    val familyProfile: LiveData<FamilyProfile?> = Transformations.switchMap(_healthProfile) { healthProfile ->
        repository.getFamilyProfile(healthProfile.id)
    }
}
