package gov.pelraro.brca.request

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import gov.pelraro.brca.model.BrcaRoomDatabase
import gov.pelraro.brca.model.PendingRequest
import gov.pelraro.brca.model.PendingRequestRepository
import gov.pelraro.brca.model.RelationshipCategory
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

/** Runs the main looper until [condition] holds (Volley, Room and LiveData answer from other threads). */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
        Thread.sleep(20)
    }
}

/** The pending requests stored in the database, read through the app's repository. */
fun storedPendingRequests(): List<PendingRequest> {
    var requests: List<PendingRequest>? = null
    val liveData = PendingRequestRepository(RuntimeEnvironment.getApplication()).getAllPendingRequests
    val observer = Observer<List<PendingRequest>> { requests = it }
    liveData.observeForever(observer)
    waitFor("the pending requests") { requests != null }
    liveData.removeObserver(observer)
    return requests!!
}

fun storePendingRequest(requestId: String, name: String, category: RelationshipCategory) {
    PendingRequestRepository(RuntimeEnvironment.getApplication()).insert(PendingRequest().apply {
        this.requestId = requestId
        recipientName = name
        recipientEmailAddress = "relative@example.org"
        dateLastSent = LocalDate.now()
        expectedRelationship = category
    })
    waitFor("the stored request") { storedPendingRequests().any { it.requestId == requestId } }
}

fun View.findText(text: String): TextView? = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).findText(text) }.firstOrNull()
    else -> null
}

/** Each test gets a new application and database file: close the database the last one opened. */
fun closeDatabase() {
    val field = BrcaRoomDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as BrcaRoomDatabase?)?.close()
    field.set(null, null)
}
