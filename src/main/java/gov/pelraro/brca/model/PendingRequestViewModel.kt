/*
 * Gives UI code pending-request access that outlives configuration changes by forwarding every
 * call to a PendingRequestRepository. The all-requests LiveData is taken once at construction, and
 * category queries and writes go to the repository on each call. Writes return before they reach
 * the database, so callers learn of the change only through the observed LiveData.
 */
package gov.pelraro.brca.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

class PendingRequestViewModel(application: Application) : AndroidViewModel(application) {

    private val repository =
        PendingRequestRepository(application)
    private val allPendingRequests: LiveData<List<PendingRequest>> = repository.getAllPendingRequests

    val getAllPendingRequests: LiveData<List<PendingRequest>>
        get() = allPendingRequests

    fun getPendingRequests(vararg relationshipCategories: RelationshipCategory): LiveData<List<PendingRequest>>? {
        return repository.getPendingRequests(*relationshipCategories)
    }

    fun insert(pendingRequest: PendingRequest) {
        repository.insert(pendingRequest)
    }

    fun update(pendingRequest: PendingRequest) {
        repository.update(pendingRequest)
    }

    /**
     * Removal goes by the requestId text, not the row id.
     */
    fun remove(requestId: String) {
        repository.remove(requestId)
    }
}
