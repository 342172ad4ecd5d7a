package gov.pelraro.brca.model

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import java.time.LocalDate

@Entity(tableName = "pending_request_t")
class PendingRequest {
    @PrimaryKey(autoGenerate = true)
    var id = 0
    @ColumnInfo(name = "request_id")
    var requestId = ""
    @ColumnInfo(name = "recipient_name")
    var recipientName = ""
    @ColumnInfo(name = "recipient_email_address")
    var recipientEmailAddress = ""
    @ColumnInfo(name = "expected_relationship")
    @NonNull
    lateinit var expectedRelationship: RelationshipCategory

    @TypeConverters(
        DateTypesConverter::class
    )
    // date of the last send attempt for this send request
    @ColumnInfo(name = "date_last_sent")
    @NonNull
    lateinit var dateLastSent: LocalDate

    /**
     * Only the recipient name is returned, so anything printing this object shows just that name.
     */
    override fun toString(): String {
        return recipientName
    }
}
