package gov.pelraro.brca.ui.profiles.addedit

import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import gov.pelraro.brca.R
import gov.pelraro.brca.model.FamilyProfile
import gov.pelraro.brca.model.FamilyProfileViewModel
import gov.pelraro.brca.model.PendingRequestViewModel
import gov.pelraro.brca.model.RelationshipCategory
import gov.pelraro.brca.security.DecryptException
import gov.pelraro.brca.ui.profiles.CancerUtils
import gov.pelraro.brca.ui.profiles.HealthProfile

/**
 * Screen for adding or editing one profile, shown as tabbed pages; back, up and the save action
 * all leave through saveProfile.
 */
class AddEditHealthProfileActivity : AppCompatActivity() {

    private lateinit var viewPager: ViewPager
    private lateinit var familyProfileViewModel: FamilyProfileViewModel
    private lateinit var pendingRequestViewModel: PendingRequestViewModel
    private val pageViewModel: PageViewModel by viewModels()

    private var isEditing = false
    private var isSelf = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_edit_health_profile)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // A missing extra falls back to UNKNOWN, but a string that names no constant makes valueOf
        // throw.
        val relationshipCategory =
            RelationshipCategory.valueOf(
                intent.getStringExtra("EXTRA_RELATIONSHIP_CATEGORY")?:RelationshipCategory.UNKNOWN.name)
        isEditing = intent.getBooleanExtra("EXTRA_IS_EDITING", false)
        // Only affects the menu, and only while editing.
        isSelf = relationshipCategory == RelationshipCategory.SELF

        familyProfileViewModel = ViewModelProvider(this).get(FamilyProfileViewModel::class.java)
        pendingRequestViewModel = ViewModelProvider(this).get(PendingRequestViewModel::class.java)

        // when started with a family profile link, import it and hand it to the pages
        var importedFamilyProfile: FamilyProfile? = null
        val importUri = intent.getParcelableExtra<Uri?>("EXTRA_FAMILY_PROFILE_URI")
        if (importUri != null) {
            var showImportError = false
            try {
                // On DecryptException importedFamilyProfile stays null, so the pages are built as
                // if nothing was imported.
                val importResult = CancerUtils.importFamilyProfile(importUri)
                importedFamilyProfile = importResult.familyProfile
                // The import is kept even when the request id can't be used to remove the pending
                // request.
                try {
                    // the matching pending request is no longer needed, remove it
                    pendingRequestViewModel.remove(importResult.requestId)
                } catch (e: NumberFormatException) {
                    // no usable request id, nothing to remove
                }

            } catch (e: DecryptException) {
                showImportError = true
            }
            // The error dialog doesn't stop setup; the screen opens without imported data.
            if (showImportError) {
                MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialogTheme)
                    .setTitle(resources.getString(R.string.error_import_profile_title))
                    .setMessage(R.string.error_import_profile_message)
                    .setPositiveButton(R.string.ok)
                    { dialog, _ ->
                        dialog.dismiss()
                    }.show()
            }
        }

        // The up arrow is enabled only in edit mode; when adding, no existing profile is passed to
        // the pages.
        val healthProfile = if (isEditing) {
            title = resources.getString(R.string.edit_profile)
            val editedProfile = intent.getParcelableExtra<HealthProfile>("EXTRA_HEALTH_PROFILE")
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            editedProfile
        } else {
            title = resources.getString(R.string.add_profile)
            null
        }

        // Create the adapter that will return a fragment for each section.
        // the TabLayout takes care of actually handling swiping between them
        val sectionsPagerAdapter = SectionsPagerAdapter(
            this,
            supportFragmentManager,
            isEditing,
            healthProfile,
            importedFamilyProfile,
            relationshipCategory
        )
        viewPager = findViewById(R.id.view_pager)
        viewPager.adapter = sectionsPagerAdapter
        val tabs: TabLayout = findViewById(R.id.tabs)
        tabs.setupWithViewPager(viewPager)

        // treat back button as save
        // This replaces the default back behaviour, so back never leaves without validation; with
        // errors the user stays unless they choose Leave.
        this.onBackPressedDispatcher.addCallback(this) {
            saveProfile()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // The add menu is used for every new profile, including SELF.
        if (isEditing) {
            if (isSelf) {
                menuInflater.inflate(R.menu.menu_edit_self_profile, menu)
            } else {
                menuInflater.inflate(R.menu.menu_edit_family_profile, menu)
            }
        } else {
            menuInflater.inflate(R.menu.menu_add_family_profile, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {

            R.id.action_save -> {
                saveProfile()
                true
            }

            // remove the profile after the user confirms
            R.id.action_remove -> {
                MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialogTheme)
                    .setTitle(resources.getString(R.string.alert_please_confirm_title))
                    .setMessage("Are you sure you want to remove this profile?")
                    .setPositiveButton("Remove")
                    { dialog, _ ->
                        val familyProfile = pageViewModel.familyProfileInEdit!!
                        // Only runs after the user confirms; the activity then closes without
                        // saving pending edits.
                        familyProfileViewModel.remove(familyProfile)
                        dialog.dismiss()
                        finish()
                    }
                    .setNegativeButton("Cancel")
                    { dialog, _ ->
                        dialog.dismiss()
                    }
                    .show()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Returns false when validation fails, so up navigation doesn't happen.
     */
    override fun onSupportNavigateUp(): Boolean {
        return saveProfile()
    }

    /**
     * Returns true only after the profile was stored and the activity finished; false means an
     * error dialog is showing.
     */
    private fun saveProfile(): Boolean {

        // get a reference to the adapter that provides the dynamically generated pages and
        // make sure each one updates the ViewModel in case it didn't have focus
        val pagerAdapter = viewPager.adapter
        (pagerAdapter as? SectionsPagerAdapter)?.updateViewModelFromUI()

        // get the health profile out of the ViewModel and do some final validation
        val familyProfile = pageViewModel.familyProfileInEdit!!
        // All problems are collected first so they can be shown together in one dialog.
        val errors = mutableListOf<String>()

        if (familyProfile.fullName.isEmpty()) {
            errors.add("Profile Name can not be left empty.")
        }
        if (!familyProfile.isDateOfBirthInitialized()) {
            errors.add("Date of Birth can not be left empty.")
        }

        // Joining with "<br>" puts one error per line, e.g. both checks failing gives two lines.
        if (errors.isNotEmpty()) {
            // there was an error, tell the user, and stay in the activity
            MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialogTheme)
                .setTitle("Please correct")

                // the errors are shown one per line as HTML
                .setMessage(
                    HtmlCompat.fromHtml(
                        errors.joinToString("<br>"),
                        HtmlCompat.FROM_HTML_MODE_COMPACT
                    )
                )

                .setPositiveButton(resources.getString(R.string.ok))
                { dialog, _ ->
                    dialog.dismiss()
                }

                // allow the user to leave the activity, but the data won't be saved
                .setNegativeButton(resources.getString(R.string.leave))
                { dialog, _ ->
                    dialog.dismiss()
                    // Leaving here discards the edits; nothing is inserted or updated.
                    finish()
                }.show()

            return false
        } else {

            // all checks passed, save the result or update existing
            if (isEditing) {
                // isEditing decides update versus insert, so an imported profile in add mode is
                // inserted as new.
                familyProfileViewModel.update(familyProfile)
            } else {
                familyProfileViewModel.insert(familyProfile)
            }
            finish()
            return true
        }
    }

}
