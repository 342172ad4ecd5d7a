package gov.pelraro.brca.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import java.time.LocalDate

/**
 * Rows are keyed by the generated id, and requestId is an ordinary column.
 */
@Entity(tableName = "pending_request_table")
class PendingRequest {
    @PrimaryKey(autoGenerate = true)
    var id = 0
    var requestId = ""
    var recipientName = ""
    var recipientEmailAddress = ""
    /**
     * Reading either lateinit field before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var expectedRelationship: RelationshipCategory

    @TypeConverters(
        DateTypesConverter::class
    )
    // date of the last send attempt for this send request
    lateinit var dateLastSent: LocalDate

    /**
     * Yields only recipientName.
     */
    override fun toString(): String {
        return recipientName
    }
}
