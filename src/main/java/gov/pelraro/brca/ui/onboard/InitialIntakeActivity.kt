/*
 * Runs the onboarding intake, where the user enters their own profile on tabbed add/edit pages
 * before reaching the home screen. The pager adapter fills PageViewModel with the profile being
 * edited, and the save button first copies the page fields into it, then checks that a name and a
 * date of birth are present. Only a profile that passes reaches onSave, which inserts it through
 * FamilyProfileViewModel and replaces the whole task with MainActivity.
 */
package gov.pelraro.brca.ui.onboard

import android.content.Intent
import android.os.Bundle

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout

import gov.pelraro.brca.MainActivity
import gov.pelraro.brca.R
import gov.pelraro.brca.model.FamilyProfileViewModel
import gov.pelraro.brca.model.RelationshipCategory
import gov.pelraro.brca.ui.profiles.addedit.PageViewModel
import gov.pelraro.brca.ui.profiles.addedit.SectionsPagerAdapter

class InitialIntakeActivity : AppCompatActivity(), IntakeListener {

    private val pageViewModel: PageViewModel by viewModels()
    private val familyProfileViewModel: FamilyProfileViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_initial_intake)
        setSupportActionBar(findViewById(R.id.toolbar))

        // The own profile is entered on the add/edit pages, adding self (category SELF).
        val sectionsPagerAdapter = SectionsPagerAdapter(this, supportFragmentManager, false, null, null, RelationshipCategory.SELF)
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = sectionsPagerAdapter
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(viewPager)
        findViewById<MaterialButton>(R.id.save_button).setOnClickListener {
            // This must come before the profile is read below, or the check and the save would see
            // field values from before the latest edits.
            sectionsPagerAdapter.updateViewModelFromUI()
            val profile = pageViewModel.familyProfileInEdit
            // A null profile, a name of only spaces or an unset date of birth each shows the
            // dialog and keeps the user here.
            if (profile == null || profile.fullName.isBlank() || !profile.isDateOfBirthInitialized()) {
                MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialogTheme)
                        .setMessage(R.string.intake_name_and_dob_needed)
                        .setPositiveButton(android.R.string.ok, null)
                        .show()
            } else {
                onSave()
            }
        }
    }

    override fun onSave() {
        // With no profile in edit, nothing is saved and the screen stays open.
        val familyProfile = this.pageViewModel.familyProfileInEdit ?: return
        this.familyProfileViewModel.insert(familyProfile)
        // On to the home screen, with onboarding and the intake gone from the back stack.
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

}
