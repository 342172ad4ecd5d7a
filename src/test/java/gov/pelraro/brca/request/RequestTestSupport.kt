/*
 * Helpers shared by the request tests. They seed pending requests through the app's repository,
 * read them back, poll the main looper and search view trees for text.
 */
package gov.pelraro.brca.request

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import gov.pelraro.brca.TestDatabase
import gov.pelraro.brca.model.PendingRequest
import gov.pelraro.brca.model.PendingRequestRepository
import gov.pelraro.brca.model.RelationshipCategory
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate

/** Runs the main looper until [condition] holds (Volley, Room and LiveData answer from other threads). */
fun waitFor(what: String, condition: () -> Boolean) = TestDatabase.waitFor(15_000, what, condition)

/** The pending requests stored in the database, read through the app's repository. */
fun storedPendingRequests(): List<PendingRequest> =
    TestDatabase.valueOf(PendingRequestRepository(RuntimeEnvironment.getApplication()).getAllPendingRequests, 15_000)

/**
 * Inserts a request with a fixed recipient address and today's date, then blocks until a read
 * returns it, so callers can start activities on a populated database.
 */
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

/**
 * Searches depth first, the view itself before its children, and returns the first exact full-text
 * match or null. Hidden views match too, which is why callers check isShown.
 */
fun View.findText(text: String): TextView? = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).findText(text) }.firstOrNull()
    else -> null
}
