/*
 * Wraps the pending-request DAO from the shared Room database. Reads hand back the DAO's LiveData
 * directly, and each write starts its own new thread and returns without waiting. Since every
 * write gets a separate thread, two writes issued back to back have no guaranteed order of
 * reaching the database.
 */
package gov.pelraro.brca.model

import android.content.Context
import androidx.lifecycle.LiveData
import kotlin.concurrent.thread

class PendingRequestRepository(application: Context) {

    private val pendingRequestDao : PendingRequestDao?
    private val allPendingRequests: LiveData<List<PendingRequest>>

    init {
        pendingRequestDao = BrcaRoomDatabase.getDatabase(application).pendingRequestDao()
        // The full list is queried once here and the same LiveData is returned by every
        // getAllPendingRequests read.
        allPendingRequests = pendingRequestDao!!.getPendingRequests()
    }
    
    val getAllPendingRequests: LiveData<List<PendingRequest>>
        get() = allPendingRequests

    /**
     * Converts categories to their names to match the stored column, e.g. SIBLING, PARENT become
     * ["SIBLING", "PARENT"]; called with no arguments, the IN list is empty and matches no rows.
     */
    fun getPendingRequests(vararg relationshipCategories: RelationshipCategory): LiveData<List<PendingRequest>>? {
        val relationshipCategoriesStr = mutableListOf<String>()
        for (relationshipCategory in relationshipCategories) {
            relationshipCategoriesStr.add(relationshipCategory.name)
        }

        return pendingRequestDao?.getPendingRequests(relationshipCategoriesStr)
    }

    fun insert(pendingRequest: PendingRequest) {
        thread {
            pendingRequestDao?.insert(pendingRequest)
        }
    }

    fun update(pendingRequest: PendingRequest) {
        thread {
            pendingRequestDao?.update(pendingRequest)
        }
    }

    fun remove(requestId: String) {
        thread {
            pendingRequestDao?.remove(requestId)
        }
    }
}
