/*
 * Room queries for pending_request_t: reads return LiveData that re-emits when the table changes,
 * while writes are blocking calls, which is why the repository runs them on background threads.
 */
package gov.pelraro.brca.model

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

/**
 * Pending Request Data Access Object
 */
@Dao
interface PendingRequestDao {
    @Query("SELECT * FROM pending_request_t")
    fun getPendingRequests(): LiveData<List<PendingRequest>>

    /**
     * Values must be RelationshipCategory names, since the converter stores the column that way.
     */
    @Query("SELECT * FROM pending_request_t WHERE expected_relationship IN (:relationshipCategories)")
    fun getPendingRequests(relationshipCategories: List<String>): LiveData<List<PendingRequest>>

    @Query("DELETE FROM pending_request_t")
    fun deleteAll()

    /**
     * REPLACE makes an insert whose id already exists overwrite that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(pendingRequest: PendingRequest)

    @Update
    fun update(pendingRequest: PendingRequest)

    /**
     * Matches request_id, not the primary key, so every row with that text is deleted.
     */
    @Query("DELETE FROM pending_request_t WHERE request_id = :requestId")
    fun remove(requestId: String)
}
