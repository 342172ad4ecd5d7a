/*
 * Shows the user's own health profile and their relatives' profiles in five relationship sections,
 * and runs the flow for emailing a relative a request to share a profile. onCreate connects
 * LiveData from FamilyProfileViewModel and PendingRequestViewModel to section views and totals
 * views, and a tap on a totals view scrolls to its section. A request starts in
 * showRequestProfileBottomSheet, which stores the category; selectContact then leads through a
 * READ_CONTACTS permission check to the system contact picker, and onActivityResult reads a name
 * and email address and calls sendRequestProfileEmail. If no device account name looks like an
 * email address, the recipient is held in fields while EmailAddressBottomSheet asks for the
 * sender's address, which comes back through onRequestorEmailAddress. Both paths end in sendEmail,
 * which needs a language code that setLanguageCode must have stored first.
 */
package gov.pelraro.brca.ui.profiles

import android.Manifest
import android.accounts.AccountManager
import android.animation.LayoutTransition
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.provider.ContactsContract
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import gov.pelraro.brca.R
import gov.pelraro.brca.model.FamilyProfile
import gov.pelraro.brca.model.FamilyProfileViewModel
import gov.pelraro.brca.model.PendingRequest
import gov.pelraro.brca.model.PendingRequestViewModel
import gov.pelraro.brca.model.Relationship
import gov.pelraro.brca.model.RelationshipCategory
import gov.pelraro.brca.request.EmailAddressBottomSheet
import gov.pelraro.brca.request.EmailAddressListener
import gov.pelraro.brca.request.RequestProfileBottomSheet
import gov.pelraro.brca.request.RequestProfileListener
import gov.pelraro.brca.request.SendEmailDialog
import gov.pelraro.brca.request.SendEmailListener
import gov.pelraro.brca.request.SendEmailWorker
import gov.pelraro.brca.ui.profiles.addedit.AddEditHealthProfileActivity
import gov.pelraro.brca.ui.views.Utils

import java.util.Locale

import pub.devrel.easypermissions.EasyPermissions

/**
 * Activity for displaying a user's health profiles.
 */
class HealthProfilesActivity : AppCompatActivity(), RequestProfileListener, EmailAddressListener,
    EasyPermissions.PermissionCallbacks {

    companion object {

        private val TAG = HealthProfilesActivity::class.java.simpleName

        /**
         * Request code for the contact picker; onActivityResult matches on it to know the result
         * holds a picked contact.
         */
        private const val CONTACT_PICKER = 1
        /**
         * Request code given to EasyPermissions for the contacts permission; onPermissionsGranted
         * and onPermissionsDenied here do not inspect it.
         */
        private val READ_CONTACTS = 1
    }

    /**
     * Both view models are assigned in onCreate before any observer is attached, so the safe calls
     * below always find them set.
     */
    private var familyProfileViewModel: FamilyProfileViewModel? = null
    private var pendingRequestViewModel: PendingRequestViewModel? = null

    private var requestProfileBottomSheet: RequestProfileBottomSheet? = null
    /**
     * Read by sendEmail and passed to the worker, so the pending request it returns belongs to
     * this category; UNKNOWN, the default, is shown in the others section.
     */
    private var requestProfileRelationshipCategory: RelationshipCategory = RelationshipCategory.UNKNOWN
    /**
     * This field and the next hold the recipient only while the user is asked for their own
     * address, and onRequestorEmailAddress reads them back.
     */
    private var requestProfileRecipientName: String? = null
    private var requestProfileRecipientEmail: String? = null
    /**
     * Set through setLanguageCode; while it is still null, sendEmail refuses to send and shows an
     * error toast.
     */
    private var recipientLanguageCode: String? = null

    /**
     * Created at the end of onCreate; the send callbacks show it, then report success or the
     * failure reason through it.
     */
    private lateinit var sendingEmailDialog: SendEmailDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profiles)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val layout = findViewById<LinearLayout>(R.id.linear_layout_container)
        // CHANGING animates children whose size changes, so sections that grow or shrink as
        // LiveData delivers new lists animate instead of jumping.
        layout.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

        // 90dp in pixels, subtracted from a section's top when scrolling to it; at density 2 this
        // is 180px, so a section at top 1000 scrolls to 820.
        val yPosOffset = Utils.dp2px(resources, 90f).toInt()

        familyProfileViewModel = ViewModelProvider(this).get(FamilyProfileViewModel::class.java)
        pendingRequestViewModel = ViewModelProvider(this).get(PendingRequestViewModel::class.java)

        findViewById<RecyclerView>(R.id.my_profile_recycler_view).layoutManager =
            LinearLayoutManager(this)

        // Tapping the user's own profile opens the editor in edit mode, passing the profile and
        // the SELF category.
        val myProfileAdapter = HealthProfileAdapter(object : HealthProfileAdapter.OnItemClickListener {
            override fun onItemClicked(healthProfile: HealthProfile) {
                val intent = Intent(this@HealthProfilesActivity, AddEditHealthProfileActivity::class.java)
                intent.putExtra("EXTRA_IS_EDITING", true)
                intent.putExtra("EXTRA_HEALTH_PROFILE", healthProfile)
                intent.putExtra("EXTRA_RELATIONSHIP_CATEGORY", RelationshipCategory.SELF.name)
                startActivity(intent)
            }
        })

        findViewById<RecyclerView>(R.id.my_profile_recycler_view).adapter = myProfileAdapter

        // A null value is ignored; a present profile is wrapped as a one-item list titled with a
        // fixed string resource.
        familyProfileViewModel?.myProfile?.observe(this, Observer { myProfile ->
            myProfile?.let {
                myProfileAdapter.setProfiles(listOf(HealthProfile(myProfile.profileId,
                    resources.getString(R.string.your_health_profile), myProfile.firstName, myProfile.lastName,
                    myProfile.sexAssignedAtBirth, myProfile.relationship, myProfile.hasPreexistingConditions(),
                    myProfile.hasCancerHistory())))
            }
        })

        // Each section follows the same pattern: set its category, observe its family profiles to
        // fill the list and the totals count, and observe its pending requests separately.
        findViewById<FamilyProfileSectionView>(R.id.parents_profile_section_view).setRelationshipCategory(RelationshipCategory.PARENT)

        familyProfileViewModel?.getFamilyProfiles(Relationship.MOTHER, Relationship.FATHER)?.observe(this, Observer { parentFamilyProfiles ->
            parentFamilyProfiles?.let {
                val parentHealthProfiles = createHealthProfiles(parentFamilyProfiles)

                findViewById<FamilyProfileSectionView>(R.id.parents_profile_section_view).setProfiles(parentHealthProfiles)
                findViewById<HealthProfileTotalsView>(R.id.parents_total_view).total = parentFamilyProfiles.size
            }
        })

        pendingRequestViewModel?.getPendingRequests(RelationshipCategory.PARENT)?.observe(this, Observer { pendingRequests ->
            pendingRequests?.let {
                findViewById<FamilyProfileSectionView>(R.id.parents_profile_section_view).setPendingRequests(it)
            }
        })

        findViewById<FamilyProfileSectionView>(R.id.siblings_profile_section_view).setRelationshipCategory(RelationshipCategory.SIBLING)

        // Half-siblings on either side are counted in the siblings section with full siblings.
        familyProfileViewModel?.getFamilyProfiles(Relationship.BROTHER, Relationship.SISTER,
            Relationship.PATERNAL_HALF_SISTER, Relationship.MATERNAL_HALF_SISTER, Relationship.PATERNAL_HALF_BROTHER,
            Relationship.MATERNAL_HALF_BROTHER)?.observe(this, Observer { siblingFamilyProfiles ->
            siblingFamilyProfiles?.let {
                val siblingHealthProfiles = createHealthProfiles(siblingFamilyProfiles)

                findViewById<FamilyProfileSectionView>(R.id.siblings_profile_section_view).setProfiles(siblingHealthProfiles)
                findViewById<HealthProfileTotalsView>(R.id.siblings_total_view).total = siblingFamilyProfiles.size
            }
        })

        pendingRequestViewModel?.getPendingRequests(RelationshipCategory.SIBLING)?.observe(this, Observer { pendingRequests ->
            pendingRequests?.let {
                findViewById<FamilyProfileSectionView>(R.id.siblings_profile_section_view).setPendingRequests(it)
            }
        })

        findViewById<FamilyProfileSectionView>(R.id.grandparents_profile_section_view).setRelationshipCategory(RelationshipCategory.GRANDPARENT)

        familyProfileViewModel?.getFamilyProfiles(Relationship.PATERNAL_GRANDFATHER, Relationship.MATERNAL_GRANDFATHER,
            Relationship.PATERNAL_GRANDMOTHER, Relationship.MATERNAL_GRANDMOTHER)?.observe(this, Observer {
                grandparentFamilyProfiles ->
            grandparentFamilyProfiles?.let {
                val grandparentHealthProfiles = createHealthProfiles(grandparentFamilyProfiles)

                findViewById<FamilyProfileSectionView>(R.id.grandparents_profile_section_view).setProfiles(grandparentHealthProfiles)
                findViewById<HealthProfileTotalsView>(R.id.grandparents_total_view).total = grandparentFamilyProfiles.size
            }
        })

        pendingRequestViewModel?.getPendingRequests(RelationshipCategory.GRANDPARENT)?.observe(this, Observer { pendingRequests ->
            pendingRequests?.let {
                findViewById<FamilyProfileSectionView>(R.id.grandparents_profile_section_view).setPendingRequests(it)
            }
        })

        findViewById<FamilyProfileSectionView>(R.id.children_profile_section_view).setRelationshipCategory(RelationshipCategory.CHILD)

        familyProfileViewModel?.getFamilyProfiles(Relationship.CHILD)?.observe(this, Observer { childFamilyProfiles ->
            childFamilyProfiles?.let {
                val childHealthProfiles = createHealthProfiles(childFamilyProfiles)

                findViewById<FamilyProfileSectionView>(R.id.children_profile_section_view).setProfiles(childHealthProfiles)
                findViewById<HealthProfileTotalsView>(R.id.children_total_view).total = childFamilyProfiles.size
            }
        })

        pendingRequestViewModel?.getPendingRequests(RelationshipCategory.CHILD)?.observe(this, Observer { pendingRequests ->
            pendingRequests?.let {
                findViewById<FamilyProfileSectionView>(R.id.children_profile_section_view).setPendingRequests(it)
            }
        })

        findViewById<FamilyProfileSectionView>(R.id.others_profile_section_view).setRelationshipCategory(RelationshipCategory.AUNT_OR_UNCLE)

        // The others section collects aunts and uncles together with UNKNOWN relationships.
        familyProfileViewModel?.getFamilyProfiles(Relationship.PATERNAL_AUNT, Relationship.MATERNAL_AUNT,
            Relationship.PATERNAL_UNCLE, Relationship.MATERNAL_UNCLE, Relationship.UNKNOWN)?.observe(this, Observer {
                otherFamilyProfiles ->
            otherFamilyProfiles?.let {
                val otherHealthProfiles = createHealthProfiles(otherFamilyProfiles)

                findViewById<FamilyProfileSectionView>(R.id.others_profile_section_view).setProfiles(otherHealthProfiles)
                findViewById<HealthProfileTotalsView>(R.id.others_total_view).total = otherFamilyProfiles.size
            }
        })

        // Pending requests for both AUNT_OR_UNCLE and UNKNOWN appear here, which matches the
        // UNKNOWN default of requestProfileRelationshipCategory.
        pendingRequestViewModel?.getPendingRequests(RelationshipCategory.AUNT_OR_UNCLE, RelationshipCategory.UNKNOWN)?.observe(this, Observer { pendingRequests ->
            pendingRequests?.let {
                findViewById<FamilyProfileSectionView>(R.id.others_profile_section_view).setPendingRequests(it)
            }
        })

        // The section's top is read at click time, so the scroll target follows the current layout
        // even after sections have resized.
        findViewById<HealthProfileTotalsView>(R.id.parents_total_view).setOnClickListener {
            findViewById<NestedScrollView>(R.id.scroll_view).smoothScrollTo(0,
                findViewById<FamilyProfileSectionView>(R.id.parents_profile_section_view).top - yPosOffset)
        }

        findViewById<HealthProfileTotalsView>(R.id.siblings_total_view).setOnClickListener {
            findViewById<NestedScrollView>(R.id.scroll_view).smoothScrollTo(0,
                findViewById<FamilyProfileSectionView>(R.id.siblings_profile_section_view).top - yPosOffset)
        }

        findViewById<HealthProfileTotalsView>(R.id.grandparents_total_view).setOnClickListener {
            findViewById<NestedScrollView>(R.id.scroll_view).smoothScrollTo(0,
                findViewById<FamilyProfileSectionView>(R.id.grandparents_profile_section_view).top - yPosOffset)
        }

        findViewById<HealthProfileTotalsView>(R.id.children_total_view).setOnClickListener {
            findViewById<NestedScrollView>(R.id.scroll_view).smoothScrollTo(0,
                findViewById<FamilyProfileSectionView>(R.id.children_profile_section_view).top - yPosOffset)
        }

        findViewById<HealthProfileTotalsView>(R.id.others_total_view).setOnClickListener {
            findViewById<NestedScrollView>(R.id.scroll_view).smoothScrollTo(0,
                findViewById<FamilyProfileSectionView>(R.id.others_profile_section_view).top - yPosOffset)
        }

        sendingEmailDialog = SendEmailDialog(this)
    }

    /**
     * Up closes this activity and returns to whatever screen lies below it in the back stack.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * If the permission is already held, the picker opens at once; otherwise EasyPermissions shows
     * the rationale and asks, and the answer comes back through onRequestPermissionsResult.
     */
    private fun checkForPermissions() {
        val perms = arrayOf(Manifest.permission.READ_CONTACTS)
        if (!EasyPermissions.hasPermissions(this, *perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.read_contacts_permission_rationale),
                READ_CONTACTS, *perms)
        } else {
            showContactsPicker()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults:
        IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing the result on lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        showContactsPicker()
    }

    /**
     * On denial only an information dialog appears; no contact is read and no request is sent.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialogTheme)
            .setTitle(resources.getString(R.string.permission_denied_title))
            .setMessage(R.string.permission_denied_message)
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * The picked contact's URI comes back to onActivityResult under CONTACT_PICKER.
     */
    private fun showContactsPicker() {
        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        startActivityForResult(intent, CONTACT_PICKER)
    }

    fun showRequestProfileBottomSheet(relationshipCategory: RelationshipCategory) {
        // Save the relationship category because it is used later to create the pending request
        this.requestProfileRelationshipCategory = relationshipCategory

        // A new sheet is made on each call; the reference is kept so onActivityResult can dismiss
        // it once a contact with an email row has been found.
        requestProfileBottomSheet = RequestProfileBottomSheet()
        requestProfileBottomSheet?.show(supportFragmentManager, "request_profile_bottom_sheet")
    }

    /**
     * Takes a View so it fits the shape of a click handler; it starts the permission and picker
     * sequence.
     */
    fun selectContact(v: View) {
        checkForPermissions()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                CONTACT_PICKER -> {
                    var recipientName = ""
                    var recipientEmail = ""
                    var cursor: Cursor? = null
                    try {
                        val result = if (data != null) {
                            Log.v(TAG, "Got a contact result")
                            data.data

                        } else {
                            null
                        }

                        // The last path segment of the picked contact URI is the contact id, which
                        // filters the email data rows to that contact.
                        val id = result?.lastPathSegment
                        // With a null projection all columns come back; the email rows also expose
                        // the contact's display name, which the next line looks up.
                        cursor = contentResolver?.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", arrayOf(id), null)
                        // If the query returns null, the non-null assertion throws, the catch logs
                        // it, and the finally block shows the toast because nothing was read.
                        val nameIdx = cursor!!.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
                        val emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)
                        // Only the first email row is used, so a contact with several addresses is
                        // sent the one the provider lists first.
                        if (cursor.moveToFirst()) {
                            recipientEmail = cursor.getString(emailIdx)
                            recipientName = cursor.getString(nameIdx)
                            Log.v(TAG, "Got contact name and email address")
                            sendRequestProfileEmail(recipientName, recipientEmail)
                            // The sheet is dismissed only once a recipient is found, so it stays
                            // open after a contact without an email row.
                            requestProfileBottomSheet?.dismiss()
                        } else {
                            Log.v(TAG, "No results")
                        }
                    } catch (e: Exception) {
                        Log.v(TAG, "Failed to get email data", e)
                    } finally {
                        cursor?.close()
                        // Runs on the success, no-row and exception paths; the toast appears
                        // whenever neither value was read, for example when the contact has no
                        // email.
                        if (recipientEmail.isEmpty() && recipientName.isEmpty()) {
                            Toast.makeText(this, "No Email for Selected Contact", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        } else {
            // A cancelled picker arrives here, and so does any other non-OK result.
            Log.v(TAG, "Warning: activity result not ok")
        }
    }

    /**
     * Keeps input order and gives an empty list for empty input; each title is the literal "Your "
     * followed by the description RelationshipUtils gives for the relationship.
     */
    private fun createHealthProfiles(profiles: List<FamilyProfile>): List<HealthProfile> {
        val healthProfiles = mutableListOf<HealthProfile>()

        profiles.forEach {
            healthProfiles.add(HealthProfile(it.profileId, "Your ${RelationshipUtils.getDescription(resources,
                it.relationship)}", it.firstName, it.lastName, it.sexAssignedAtBirth, it.relationship,
                it.hasPreexistingConditions(), it.hasCancerHistory()))
        }

        return healthProfiles
    }

    /**
     * Returns the first device account whose name matches the platform email pattern, in the order
     * AccountManager lists them; null sends sendRequestProfileEmail down the path that asks the
     * user.
     */
    private fun getUsersEmailAddress(): String? {
        val emailPattern = Patterns.EMAIL_ADDRESS

        val accountManager = AccountManager.get(this)
        val accounts = accountManager.accounts
        for (account in accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                return account.name
            }
        }

        return null
    }

    /**
     * Reads the display name from the device owner's profile; an empty profile or any exception
     * gives null, which sendEmail turns into an empty sender name.
     */
    private fun getUsersDisplayName(): String? {
        try {
            // use closes the cursor even when the name is returned from inside the block.
            contentResolver?.query(ContactsContract.Profile.CONTENT_URI, null, null, null, null)?.use { contacts ->
                if (contacts.count > 0) {
                    contacts.moveToFirst()
                    return contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Both branches end in sendEmail: directly when an account address exists, or later through
     * onRequestorEmailAddress once the user has typed one.
     */
    override fun sendRequestProfileEmail(recipientName: String, recipientEmail: String) {
        val senderEmailAddress = getUsersEmailAddress()

        if (senderEmailAddress == null) {
            // We don't have the account's email address so ask the user for it
            requestProfileRecipientName = recipientName
            requestProfileRecipientEmail = recipientEmail

            val emailAddressBottomSheet = EmailAddressBottomSheet()
            emailAddressBottomSheet.show(supportFragmentManager, "email_address_bottom_sheet")

        } else {
            // We have the account's email address (from getUsersEmailAddress), so we can generate the request email
            sendEmail(senderEmailAddress, recipientName, recipientEmail, recipientLanguageCode)
        }
    }

    /**
     * Stored for later; both send paths read this field instead of taking a language code as an
     * argument.
     */
    override fun setLanguageCode(languageCode: String) {
        this.recipientLanguageCode = languageCode
    }

    /**
     * Called back by EmailAddressBottomSheet with the address the user typed, and combined with
     * the recipient stored by sendRequestProfileEmail.
     */
    override fun onRequestorEmailAddress(requestorEmail: String) {
        sendEmail(requestorEmail, requestProfileRecipientName, requestProfileRecipientEmail, recipientLanguageCode)
    }

    /**
     * The recipient's name, email and language code must all be non-null; if any is missing,
     * nothing is sent and only an error toast appears.
     */
    private fun sendEmail(requestorEmail: String, recipientName: String?, recipientEmail: String?, recipientLanguageCode: String?) {
        if (recipientName != null && recipientEmail != null && recipientLanguageCode != null) {

            val requestorName = getUsersDisplayName() ?: ""

            // The listener ties the worker's progress to sendingEmailDialog; it is the only route
            // by which a pending request is stored.
            val sendEmailWorker = SendEmailWorker(this, object : SendEmailListener {

                override fun onSendEmailStarted() {
                    sendingEmailDialog.show()
                }

                // Inserting the pending request updates the matching section, because onCreate
                // observes pending requests for each category.
                override fun onSendEmailCompleted(pendingRequest: PendingRequest) {
                    sendingEmailDialog.onSuccess()

                    // Add the pending request to the list of pending requests
                    pendingRequestViewModel?.insert(pendingRequest)
                }

                override fun onSendEmailFailed(reason: String) {
                    sendingEmailDialog.onFailed(reason)
                }
            })
            // The sender's language is taken from the device's default locale, while the
            // recipient's comes from setLanguageCode; the category decides which section the
            // request joins.
            sendEmailWorker.sendRequestProfileEmail(requestorName, requestorEmail, Locale.getDefault().language,
                recipientName, recipientEmail, recipientLanguageCode, requestProfileRelationshipCategory)

        } else {
            Toast.makeText(this, "Internal error trying to retrieve the recipient info", Toast.LENGTH_LONG).show()
        }
    }
}
