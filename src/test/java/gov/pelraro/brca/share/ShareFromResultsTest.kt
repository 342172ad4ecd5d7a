/*
 * Runs the breast flow up to the results, taps Share, and checks what leaves the app. It expects a
 * chooser that wraps a SEND intent whose stream is a content URI for a generated PDF, and reads
 * that PDF's text back with PDFBox. openResultsAndShare seeds two profiles, walks page 1 and then
 * page 2 with the BRCA gene ticked, waits for the share action, taps it, and checks that the
 * "generating" dialog is up. Both tests start from that point. The second test cancels the dialog
 * and expects the PDF to be finished in the cache folder while no activity is started.
 */
package gov.pelraro.brca.share

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import gov.pelraro.brca.R
import gov.pelraro.brca.TestDatabase
import gov.pelraro.brca.model.BrcaRoomDatabase
import gov.pelraro.brca.model.CancerScreeningType
import gov.pelraro.brca.model.FamilyProfile
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.model.Relationship
import gov.pelraro.brca.ui.screenings.CancerScreeningActivity
import gov.pelraro.brca.ui.screenings.ResultsViewModel
import java.io.File
import java.time.LocalDate
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Sharing from the breast screening's results screen, as a user does it. */
@RunWith(RobolectricTestRunner::class)
class ShareFromResultsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: CancerScreeningActivity

    /**
     * Sets the first and last names as well as the full name, because the shared text names the
     * user as "Ann Example". The age is exactly 45 years.
     */
    private fun person(relationship: Relationship, first: String, set: FamilyProfile.() -> Unit = {}) =
        FamilyProfile().apply {
            this.relationship = relationship
            firstName = first
            lastName = "Example"
            fullName = "$first Example"
            sexAssignedAtBirth = Gender.FEMALE
            dateOfBirth = LocalDate.now().minusYears(45)
            set()
        }

    /**
     * Each test starts from an emptied database.
     */
    @Before
    fun freshDatabase() = TestDatabase.reset()

    /** The PDF takes a while: a longer wait than for the screens. */
    private fun waitFor(condition: () -> Boolean) = TestDatabase.waitFor(90_000, condition = condition)

    /**
     * Also used on the dialog's own decor view, because a dialog has its own window outside the
     * activity's tree.
     */
    private fun shown(v: View = activity.window.decorView): List<String> = when {
        !v.isShown -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { shown(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    /** Screening card to results: page 1, page 2 with the BRCA gene ticked, the results. */
    private fun openResultsAndShare() {
        // Seeded before the activity is built, so page 1 lists the mother on its first load.
        TestDatabase.onWorker {
            BrcaRoomDatabase.getDatabase(app).familyProfileDao().apply {
                insert(person(Relationship.SELF, "Ann"))
                insert(person(Relationship.MOTHER, "Bea") { hasHistoryBreastCancer = true; breastCancerAgeOfDiagnosis = 45 })
            }
        }
        val intent = Intent(app, CancerScreeningActivity::class.java)
            .putExtra("EXTRA_SCREENING_TYPE", CancerScreeningType.BREAST)
        activity = Robolectric.buildActivity(CancerScreeningActivity::class.java, intent).setup().get()
        waitFor { "Bea Example" in shown() }
        activity.findViewById<View>(R.id.next_button).performClick()
        waitFor { activity.title == app.getString(R.string.check_risk_factors) && "Bea Example" in shown() }
        // The same settle loop as in the flow test: the user's own profile arrives by a separate
        // query.
        repeat(5) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        activity.findViewById<CheckBox>(R.id.history_brca).isChecked = true
        activity.findViewById<View>(R.id.next_button).performClick()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // The share item is visible only on the results, so this waits for the results page.
        waitFor { toolbar.menu.findItem(R.id.action_share).isVisible }

        // Invokes the menu item as a tap on it does.
        toolbar.menu.performIdentifierAction(R.id.action_share, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // The cast fails unless the latest dialog is an AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertTrue(app.getString(R.string.generating_pdf) in shown(dialog.window!!.decorView))
    }

    @Test
    fun shareWritesThePdfAndOffersItToTheChooser() {
        openResultsAndShare()
        // peek does not consume the intent, so nextStartedActivity below still returns it.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // By the time the chooser starts, the progress dialog has been dismissed.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val title = app.getString(R.string.your_breast_cancer_analysis)
        // The subject is the app name and the analysis title, joined by ": ".
        assertEquals("${app.getString(R.string.app_name)}: $title", send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(
            app.getString(R.string.shared_pdf_body_text, "Ann Example", app.getString(R.string.breast_cancer_analysis)),
            send.getStringExtra(Intent.EXTRA_TEXT)
        )
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals("gov.pelraro.brca.provider", uri.authority)
        val fileName = send.getStringExtra("EXTRA_FILENAME")!!
        // The file name is passed as the message, so a failure shows it.
        assertTrue(fileName, fileName.endsWith(".pdf"))
        // The URI ends in the same file name that is sent as an extra.
        assertEquals(fileName, uri.lastPathSegment)

        // the PDF's words, lines joined
        val text = Loader.loadPDF(app.contentResolver.openInputStream(uri)!!.readBytes())
            .use { PDFTextStripper().getText(it) }.replace(Regex("\\s+"), " ")
        assertTrue(text, text.contains(app.getString(R.string.shared_pdf_title, title)))
        // ViewModelProvider on the activity returns the activity's existing results model, holding
        // the same factors the PDF was built from.
        val riskFactors = ViewModelProvider(activity)[ResultsViewModel::class.java].riskFactors.value!!
        assertEquals(3, riskFactors.size)
        // The summary line is expected as "<risk level> | 3 <risk factors label>".
        assertTrue(text, text.contains("${app.getString(R.string.increased_risk)} | 3 ${app.getString(R.string.risk_factors)}"))
        // Each factor's whitespace is collapsed the same way, so a wrapped factor still matches.
        riskFactors.forEach { assertTrue(it, text.contains(it.replace(Regex("\\s+"), " "))) }
        // the relative's row of the pedigree table
        assertTrue(text, text.contains("Bea Example ${app.getString(R.string.mother)} ${app.getString(R.string.breast_cancer)}"))
    }

    @Test
    fun cancellingTheDialogSharesNothing() {
        openResultsAndShare()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()

        // the PDF is still finished in the cache folder; then nothing is started
        waitFor {
            // A complete PDF file ends with the %%EOF marker, so this waits until some cached PDF
            // has been fully written.
            app.cacheDir.listFiles { f: File -> f.name.endsWith(".pdf") }!!.any { it.readBytes().decodeToString().trimEnd().endsWith("%%EOF") }
        }
        // About half a second more of main-thread processing gives any late start a chance to
        // happen before the check.
        repeat(25) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        // Nothing may have been started after the cancel.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
