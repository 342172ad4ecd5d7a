/*
 * Tests sending a profile request and managing the resulting pending requests through
 * HealthProfilesActivity, against a local HTTP service started before each test. Setup puts the
 * app in the DEBUG environment and stores the service's address in the debug base-path preference,
 * which serviceAddressFollowsTheEnvironment shows becomes Constants.WebServices.SERVICE_BASE_PATH.
 * requestFromParents clicks through the add dialog and the request sheet. The tests then wait on
 * the status dialog, read what the service accepted and compare it with the pending requests
 * stored in the database. Teardown stops the service and resets the database, so no test sees
 * another's requests.
 */
package gov.pelraro.brca.request

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import gov.pelraro.brca.BrcaApplication
import gov.pelraro.brca.Constants
import gov.pelraro.brca.R
import gov.pelraro.brca.TestDatabase
import gov.pelraro.brca.model.Environment
import gov.pelraro.brca.model.RelationshipCategory
import gov.pelraro.brca.ui.profiles.FamilyProfileSectionView
import gov.pelraro.brca.ui.profiles.HealthProfilesActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.ServiceStandIn

@RunWith(RobolectricTestRunner::class)
class RequestProfileTest {
    private val app: BrcaApplication get() = RuntimeEnvironment.getApplication() as BrcaApplication
    /**
     * Fetched again on each access; this is the preferences file the debug base path is written
     * to.
     */
    private val prefs get() = app.getSharedPreferences(Constants.App.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Started in pointAppAtStandIn and stopped in tearDown. Tests read acceptedRequests() from it
     * to see what reached the service.
     */
    private lateinit var service: ServiceStandIn

    @Before
    fun pointAppAtStandIn() {
        service = ServiceStandIn.start(0, true)
        app.currentEnvironment = Environment.DEBUG
        // commit() writes synchronously, so the address is in place before any activity or request
        // reads it. The port is taken from the running service, so it matches whatever port that
        // service bound.
        prefs.edit().putString(Constants.App.PREF_DEBUG_SERVICE_BASE_PATH_KEY, "http://127.0.0.1:${service.port()}").commit()
    }

    @After
    fun tearDown() {
        service.stop()
        TestDatabase.reset()
    }

    /**
     * setup() takes the activity through to resumed, so its sections are laid out before the test
     * clicks anything.
     */
    private fun startProfiles(): HealthProfilesActivity =
        Robolectric.buildActivity(HealthProfilesActivity::class.java, Intent(app, HealthProfilesActivity::class.java)).setup().get()

    /**
     * requireView throws until the sheet's view exists, which is why every caller first waits for
     * that view to be non-null.
     */
    private fun sheetView(activity: HealthProfilesActivity, tag: String): View =
        (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()

    /** The parents section's add button, "request profile", then a typed name and e-mail, then Send. */
    private fun requestFromParents(activity: HealthProfilesActivity, name: String, email: String, language: Int = R.id.english_radio_button) {
        // The add button opens a list dialog; position 0 of that list is then clicked with no view
        // and id 0.
        activity.findViewById<FamilyProfileSectionView>(R.id.parents_profile_section_view)
            .findViewById<View>(R.id.add_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // The sheet is a fragment that appears after the list click, so it is awaited before any
        // of its views are touched.
        waitFor("the request sheet") { activity.supportFragmentManager.findFragmentByTag("request_profile_bottom_sheet")?.view != null }
        val sheet = sheetView(activity, "request_profile_bottom_sheet")
        // The chosen radio button decides the culture sent to the service; the Spanish button
        // gives es.
        sheet.findViewById<View>(language).performClick()
        sheet.findViewById<View>(R.id.enter_email_button).performClick()
        sheet.findViewById<EditText>(R.id.recipient_name_edit_text).setText(name)
        sheet.findViewById<EditText>(R.id.email_edit_text).setText(email)
        // A name of only spaces still enables Send, and the refusal test relies on that.
        sheet.findViewById<View>(R.id.send_button).performClick()
    }

    /**
     * Reads the latest dialog, so the status dialog must be the one shown last; a dialog without
     * status_text_view would make this throw.
     */
    private fun statusText(): String =
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.status_text_view).text.toString()

    @Test
    fun requestSentToTheServiceIsListedAsPendingInItsSection() {
        val activity = startProfiles()
        requestFromParents(activity, "Maria Lopez", "maria@example.org", R.id.spanish_radio_button)

        // no device account: the e-mail sheet asks for the requestor's address
        waitFor("the e-mail sheet") { activity.supportFragmentManager.findFragmentByTag("email_address_bottom_sheet")?.view != null }
        val emailSheet = sheetView(activity, "email_address_bottom_sheet")
        emailSheet.findViewById<EditText>(R.id.requestor_email_edit_text).setText("me@example.org")
        emailSheet.findViewById<View>(R.id.continue_button).performClick()

        // Success is seen only through the status text. single() then fails unless exactly one
        // request reached the service.
        waitFor("the sent status") { statusText() == app.getString(R.string.successfully_sent_email) }
        val sent = service.acceptedRequests().single()
        assertEquals("Maria Lopez", sent["recipientName"])
        assertEquals("maria@example.org", sent["recipientEmail"])
        assertEquals("me@example.org", sent["requestorEmail"])
        assertEquals("es", sent["culture"])
        // The request carries the app's public key, the same key ImportProfileTest encrypts
        // profile links with.
        assertEquals(app.rsaPublicKey, sent["key"])

        val section = activity.findViewById<FamilyProfileSectionView>(R.id.parents_profile_section_view)
        // The row appears only once the stored request flows back to the section, so it is polled.
        // isShown also requires the row to be visible.
        waitFor("the pending request in the parents section") { section.findText("Maria Lopez")?.isShown == true }
        val stored = storedPendingRequests().single()
        // The stored request keeps the id the service received, and its category comes from the
        // section the request was made in.
        assertEquals(sent["requestId"], stored.requestId)
        assertEquals(RelationshipCategory.PARENT, stored.expectedRelationship)
    }

    @Test
    fun refusalFromTheServiceShowsTheFailureWithItsReason() {
        // the device account gives the requestor's address; a blank name passes the sheet but not the service
        shadowOf(AccountManager.get(app)).addAccount(Account("me@example.org", "com.google"))
        val activity = startProfiles()
        requestFromParents(activity, "   ", "maria@example.org")

        // The failure text embeds the HTTP status, here 400 from the service's refusal.
        val failed = app.getString(R.string.failed_to_send_email, "Response code 400")
        waitFor("the failed status") { statusText() == failed }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // On refusal the failed image shows and the negative button stays enabled. The request is
        // neither accepted by the service nor stored locally.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.failed_image_view)!!.visibility)
        assertTrue(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled)
        assertTrue(service.acceptedRequests().isEmpty())
        assertTrue(storedPendingRequests().isEmpty())
    }

    @Test
    fun discardingAPendingRequestRemovesIt() {
        // Seeded straight into the database, so the row appears without any service call.
        storePendingRequest("7d3f4c1e-0000-4000-8000-000000000001", "Ana Ruiz", RelationshipCategory.SIBLING)
        val activity = startProfiles()
        val section = activity.findViewById<FamilyProfileSectionView>(R.id.siblings_profile_section_view)
        waitFor("the pending request row") { section.findText("Ana Ruiz")?.isShown == true }

        val list = section.findViewById<RecyclerView>(R.id.pending_requests_recycler_view)
        // The section lists only this request, so child 0 is its row.
        list.getChildAt(0).findViewById<View>(R.id.discard_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // != true also holds once the row is gone entirely and findText returns null.
        waitFor("the row to go") { section.findText("Ana Ruiz")?.isShown != true }
        assertTrue(storedPendingRequests().isEmpty())
    }

    @Test
    fun choosingFromContactsAsksForThePermissionThenOpensThePicker() {
        val activity = startProfiles()
        // Calling this directly with CHILD skips the add dialog that requestFromParents goes
        // through.
        activity.showRequestProfileBottomSheet(RelationshipCategory.CHILD)
        waitFor("the request sheet") { activity.supportFragmentManager.findFragmentByTag("request_profile_bottom_sheet")?.view != null }
        sheetView(activity, "request_profile_bottom_sheet").findViewById<View>(R.id.select_contact_button).performClick()

        // Robolectric records the permission request instead of prompting, so the test must grant
        // it and deliver the result itself.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), asked.requestedPermissions.toList())
        // The permission is granted before the callback, so any check made while handling the
        // result sees it as granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun serviceAddressFollowsTheEnvironment() {
        // SERVICE_BASE_PATH is computed on every read; here it reflects the preference written in
        // setup.
        assertEquals("http://127.0.0.1:${service.port()}", Constants.WebServices.SERVICE_BASE_PATH)
        // Without the preference, DEBUG falls back to its own fixed address.
        prefs.edit().remove(Constants.App.PREF_DEBUG_SERVICE_BASE_PATH_KEY).commit()
        assertEquals("https://10.0.2.2:5001", Constants.WebServices.SERVICE_BASE_PATH)
        // Integration and production each have their own fixed address.
        app.currentEnvironment = Environment.INTEGRATION
        assertEquals("https://qa.service.example", Constants.WebServices.SERVICE_BASE_PATH)
        app.currentEnvironment = Environment.PRODUCTION
        assertEquals("https://service.example", Constants.WebServices.SERVICE_BASE_PATH)
    }

    @Test
    fun sendIsEnabledOnlyWithANameAndAWellFormedAddress() {
        val activity = startProfiles()
        activity.showRequestProfileBottomSheet(RelationshipCategory.CHILD)
        waitFor("the request sheet") { activity.supportFragmentManager.findFragmentByTag("request_profile_bottom_sheet")?.view != null }
        val sheet = sheetView(activity, "request_profile_bottom_sheet")
        val send = sheet.findViewById<View>(R.id.send_button)
        // Sets both fields, then reads the button state, so each check reflects exactly that pair
        // of inputs.
        fun enabledWith(name: String, email: String): Boolean {
            sheet.findViewById<EditText>(R.id.recipient_name_edit_text).setText(name)
            sheet.findViewById<EditText>(R.id.email_edit_text).setText(email)
            return send.isEnabled
        }
        // Spaces around the address, mixed case and a hyphen in the domain are all accepted.
        assertTrue(enabledWith("Leo", " leo@example.org "))
        assertTrue(enabledWith("Leo", "Leo.Lee@mail.Example-2.org"))
        // An empty name, a domain without a dot, or a missing @ each leave Send disabled.
        assertEquals(false, enabledWith("", "leo@example.org"))
        assertEquals(false, enabledWith("Leo", "leo@example"))
        assertEquals(false, enabledWith("Leo", "leo.example.org"))
    }
}
