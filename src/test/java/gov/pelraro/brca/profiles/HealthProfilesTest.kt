/*
 * Drives the health profiles list screen and the add or edit profile activity against the app's
 * Room database under Robolectric. Each test starts from empty tables and resets the database
 * afterwards. Rows are written and read through the repositories, and because that work finishes
 * off the main thread, checks poll with waitFor for up to fifteen seconds. The list screen starts
 * the editor for a result from a section row or from the Add dialog; startRequested takes that
 * recorded intent and builds a real editor from it. Most helpers idle the main looper after
 * acting, so posted work, pickers and dialogs appear before the next step.
 */
package gov.pelraro.brca.profiles

import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.tabs.TabLayout
import gov.pelraro.brca.R
import gov.pelraro.brca.TestDatabase
import gov.pelraro.brca.model.BrcaRoomDatabase
import gov.pelraro.brca.model.FamilyProfile
import gov.pelraro.brca.model.FamilyProfileRepository
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.model.PendingRequest
import gov.pelraro.brca.model.PendingRequestRepository
import gov.pelraro.brca.model.Relationship
import gov.pelraro.brca.model.RelationshipCategory
import gov.pelraro.brca.ui.profiles.FamilyProfileSectionView
import gov.pelraro.brca.ui.profiles.HealthProfilesActivity
import gov.pelraro.brca.ui.profiles.addedit.AddEditHealthProfileActivity
import gov.pelraro.brca.ui.profiles.addedit.BasicProfileFragment
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneOffset
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class HealthProfilesTest {

    @Before
    fun emptyDatabase() {
        // the database file outlives a test: start each one with no rows (off the main thread, as Room wants)
        thread { BrcaRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables() }.join()
    }

    /**
     * Passes the database to TestDatabase.reset after each test, the same call storeProfiles makes
     * before writing.
     */
    @After
    fun closeDatabase() = TestDatabase.reset()

    // ---- the jobs ----

    @Test
    fun relativeAddedByManualEntryIsSavedAndListedInItsSection() {
        val profiles = startProfiles()
        // Opening from the parents section is all that sets the relationship; the row is later
        // saved as MOTHER with female sex.
        val edit = openManualEntry(profiles, R.id.parents_profile_section_view)
        assertEquals("Add Profile", edit.get().title)
        // the tabs sit on the primary colour: the current and the other labels are drawn light
        val tabColors = edit.view<TabLayout>(R.id.tabs).tabTextColors!!
        for (state in listOf(intArrayOf(android.R.attr.state_selected), intArrayOf()))
            // A luminance above 0.5 counts as light.
            assertTrue(Color.luminance(tabColors.getColorForState(state, 0)) > 0.5f)

        // basic tab
        edit.type(R.id.profile_name_text_view, "Ann Marie Lee")
        edit.view<View>(R.id.race_asian_checkbox).performClick()
        edit.view<View>(R.id.ethnicity_ashkenazi_jewish_checkbox).performClick()
        edit.view<View>(R.id.is_twin_radio_button).performClick()
        edit.view<View>(R.id.is_adopted_radio_button).performClick()
        // adopting pops the reminder, which only its OK button closes
        val reminder = latestDialog()
        assertTrue(reminder.findViewById<TextView>(android.R.id.message)!!.text.contains("this family member is adopted"))
        reminder.press(AlertDialog.BUTTON_POSITIVE)
        // After OK, the reminder stays on the form.
        assertEquals(View.VISIBLE, edit.view<View>(R.id.adopted_reminder_view).visibility)
        edit.view<View>(R.id.parents_biologically_related_checkbox).performClick()
        // Leaves the form on the basic tab with today as the date of birth.
        pickTodayAsDateOfBirth(edit)

        // preexisting conditions tab
        edit.showTab(1)
        // This condition is what sets the BRCA gene flag checked below.
        edit.view<View>(R.id.conditions_brca).performClick()

        // cancer history tab: breast with its extras, other with a description, not sure
        edit.showTab(2)
        // The prompt uses the name typed on the basic tab.
        assertEquals("Select any cancers Ann Marie Lee has had.", edit.view<TextView>(R.id.select_the_cancers_text_view).text.toString())
        // a woman's list has no male-specific cancers
        assertEquals(View.GONE, edit.view<View>(R.id.history_prostate_cancer).visibility)
        assertEquals(View.VISIBLE, edit.view<View>(R.id.history_ovarian_cancer).visibility)
        edit.view<View>(R.id.history_breast_cancer).performClick()
        assertEquals(View.VISIBLE, edit.view<View>(R.id.breast_cancer_questions_view).visibility)
        // The age lives in an edit text inside the compound age view, which typeAge reaches.
        edit.typeAge(R.id.breast_cancer_age_of_diagnosis_view, "45")
        // One breast is stored as breastCancerNumBreasts 1.
        edit.view<View>(R.id.one_breast_radio_button).performClick()
        edit.view<View>(R.id.history_triple_negative_breast_cancer).performClick()
        edit.view<View>(R.id.history_other_cancer).performClick()
        edit.type(R.id.other_cancer_description, "Sarcoma")
        edit.typeAge(R.id.other_cancer_age_of_diagnosis_view, "50")
        edit.view<View>(R.id.unsure_has_history_cancer).performClick()
        // Choosing not sure shows a reminder and posts a later scroll to it.
        assertEquals(View.VISIBLE, edit.view<View>(R.id.cancer_history_more_info_reminder_view).visibility)
        // leaving the tab before its scroll to the reminder (300 ms later) is harmless
        edit.showTab(0)
        // Idling a second of looper time lets the posted scroll run while another tab is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        edit.menu(R.id.action_save)
        // Saving a valid form finishes the editor; the write lands asynchronously, so the row is
        // awaited next.
        assertTrue(edit.get().isFinishing)

        val saved = waitForRows(1).single()
        assertEquals("Ann Marie Lee", saved.fullName)
        // The full name splits at its last space: the first name keeps both leading words and the
        // last name takes the final one.
        assertEquals("Ann Marie", saved.firstName)
        assertEquals("Lee", saved.lastName)
        assertEquals(Relationship.MOTHER, saved.relationship)
        assertEquals(Gender.FEMALE, saved.sexAssignedAtBirth)
        // The picker's today is taken in UTC, so the stored date is compared with today in UTC.
        assertEquals(LocalDate.now(ZoneOffset.UTC), saved.dateOfBirth)
        assertTrue(saved.raceAsian && saved.ethnicityAshkenaziJewish && saved.isTwin && saved.isAdopted)
        assertTrue(saved.parentsBiologicallyRelated && saved.hasBRCA1BRCA2OrRelatedGene)
        // Boxes left unticked are stored as false.
        assertFalse(saved.raceWhite || saved.hasPolyps)
        assertTrue(saved.hasHistoryBreastCancer && saved.hasHistoryTripleNegativeBreastCancer)
        assertEquals(45, saved.breastCancerAgeOfDiagnosis)
        assertEquals(1, saved.breastCancerNumBreasts)
        assertTrue(saved.hasHistoryOtherCancer && saved.unsureHasHistoryCancer)
        assertEquals("Sarcoma", saved.otherCancerDescription)
        assertEquals(50, saved.otherCancerAgeOfDiagnosis)

        // the screen below lists the relative in the parents section and counts it
        val parents = profiles.get().findViewById<FamilyProfileSectionView>(R.id.parents_profile_section_view)!!
        // rows() lays the list out before each read, so findViewByPosition below finds the row.
        waitFor("the parents list") { parents.rows().adapter!!.itemCount == 1 }
        // The parents total counts this one profile, and the siblings total stays at zero.
        assertEquals("1", profiles.total(R.id.parents_total_view))
        assertEquals("0", profiles.total(R.id.siblings_total_view))
        val row = parents.rows().layoutManager!!.findViewByPosition(0)!!
        assertEquals("Your Mother", row.findViewById<TextView>(R.id.title_text_view)!!.text.toString())
        assertEquals("Ann Marie", row.findViewById<TextView>(R.id.first_name_text_view)!!.text.toString())
        // A three-word name yields two initials.
        assertEquals("AL", row.findViewById<TextView>(R.id.profile_initials_text_view)!!.text.toString())
        // The add instructions hide once the section has a row.
        assertEquals(View.GONE, parents.findViewById<View>(R.id.add_instructions_text_view)!!.visibility)
    }

    @Test
    fun editingARelativeChangesItsStoredRow() {
        // store returns the new row's id, which is used below to show the edit updated that same
        // row.
        val id = store(relative("Bo Smith", Relationship.PATERNAL_UNCLE, Gender.MALE))
        val profiles = startProfiles()
        // A paternal uncle is listed in the others section.
        val others = profiles.get().findViewById<FamilyProfileSectionView>(R.id.others_profile_section_view)!!
        waitFor("the others list") { others.rows().adapter!!.itemCount == 1 }
        assertEquals("1", profiles.total(R.id.others_total_view))

        val edit = openRow(profiles, others)
        assertEquals("Edit Profile", edit.get().title)
        assertEquals("Bo Smith", edit.view<EditText>(R.id.profile_name_text_view).text.toString())
        // The side radio is set from the stored relationship.
        assertTrue(edit.view<RadioButton>(R.id.paternal_radio).isChecked)
        edit.type(R.id.profile_name_text_view, "Robert Smith")
        // Switching the side turns the stored relationship into a maternal uncle.
        edit.view<View>(R.id.maternal_radio).performClick()
        edit.showTab(2)
        // a man's list has no female-specific cancers
        assertEquals(View.GONE, edit.view<View>(R.id.history_uterine_cancer).visibility)
        assertEquals(View.VISIBLE, edit.view<View>(R.id.history_prostate_cancer).visibility)
        edit.view<View>(R.id.history_lung_cancer).performClick()
        edit.typeAge(R.id.lung_cancer_age_of_diagnosis_view, "61")

        // Back saves, like Save and Up
        edit.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(edit.get().isFinishing)
        // Back saves asynchronously, so the test waits for the new name.
        waitFor("the update") { rows().single().fullName == "Robert Smith" }
        val updated = rows().single()
        // The id is unchanged, so the row was updated in place rather than inserted again.
        assertEquals(id, updated.profileId)
        assertEquals(Relationship.MATERNAL_UNCLE, updated.relationship)
        assertEquals(Gender.MALE, updated.sexAssignedAtBirth)
        assertTrue(updated.hasHistoryLungCancer)
        assertEquals(61, updated.lungCancerAgeOfDiagnosis)
        // Fields the form left alone keep their stored values, including the date of birth.
        assertEquals(LocalDate.of(1950, 4, 2), updated.dateOfBirth)
    }

    @Test
    fun removingARelativeAfterConfirmingDeletesIt() {
        // A sister is listed in the siblings section.
        store(relative("Cy Doe", Relationship.SISTER, Gender.FEMALE))
        val profiles = startProfiles()
        val siblings = profiles.get().findViewById<FamilyProfileSectionView>(R.id.siblings_profile_section_view)!!
        waitFor("the siblings list") { siblings.rows().adapter!!.itemCount == 1 }

        val edit = openRow(profiles, siblings)
        // back from the background after the system ended the app, on the cancer tab: once her
        // profile loads, her list offers the female-only triple negative breast cancer
        edit.showTab(2)
        // The editor's state is saved into a bundle, and a second editor is built from the same
        // intent with that state, as after the system ends the app.
        val state = Bundle().also { edit.saveInstanceState(it) }
        val restored = Robolectric.buildActivity(AddEditHealthProfileActivity::class.java, edit.get().intent).setup(state)
        // The ovarian option shows once the female profile has loaded into the restored editor.
        waitFor("her loaded profile") { restored.view<View>(R.id.history_ovarian_cancer).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, restored.view<View>(R.id.history_triple_negative_breast_cancer).visibility)
        // Removal is requested from the first editor; the restored one is only checked for its
        // cancer list.
        edit.menu(R.id.action_remove)
        // Remove asks for confirmation first, in an alert.
        val confirm = latestDialog()
        // cancelling keeps it
        confirm.press(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(edit.get().isFinishing)
        edit.menu(R.id.action_remove)
        // Confirming deletes the row and finishes the editor.
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(edit.get().isFinishing)

        waitFor("the removal") { rows().isEmpty() }
        // The list screen follows the database, so the section empties after the removal.
        waitFor("the emptied section") { siblings.rows().adapter!!.itemCount == 0 }
        assertEquals("0", profiles.total(R.id.siblings_total_view))
        // An empty section shows its add instructions, naming the section.
        assertEquals("You have not added any siblings yet. Tap Add to add one.",
            siblings.findViewById<TextView>(R.id.add_instructions_text_view)!!.text.toString())
    }

    // ---- the rules the jobs rest on ----

    @Test
    fun editingKeepsTheStoredSexWhereTheRelationshipSuggestsAnother() {
        // a child's relationship suggests no sex (the radio shows female for it)
        store(relative("Sam Son", Relationship.CHILD, Gender.MALE))
        val profiles = startProfiles()
        val children = profiles.get().findViewById<FamilyProfileSectionView>(R.id.children_profile_section_view)!!
        waitFor("the children list") { children.rows().adapter!!.itemCount == 1 }
        // The stored sex, not the relationship, sets the sex radio when the form loads.
        val edit = openRow(profiles, children)
        assertTrue(edit.view<RadioButton>(R.id.gender_male_radio).isChecked)
        edit.type(R.id.profile_name_text_view, "Sam Lee")
        edit.menu(R.id.action_save)
        waitFor("the update") { rows().single().fullName == "Sam Lee" }
        // Saving after a name change keeps the stored male sex.
        assertEquals(Gender.MALE, rows().single().sexAssignedAtBirth)
        // picking another relationship still suggests its sex
        val again = openRow(profiles, children)
        // Choosing another relationship counts as a new choice, so the form suggests that
        // relationship's sex.
        again.view<AppCompatSpinner>(R.id.relationship_spinner).setSelection(2) // sister
        // Idling lets any posted selection callback run before the radio is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(again.view<RadioButton>(R.id.gender_female_radio).isChecked)
    }

    @Test
    fun anEmptyNameOrNoDateOfBirthIsRefusedAndNothingIsStored() {
        val profiles = startProfiles()
        val edit = openManualEntry(profiles, R.id.children_profile_section_view)

        // Save with neither: both lines
        edit.menu(R.id.action_save)
        // Each missing field adds its own line, with the name line before the date line.
        var refusal = latestDialog()
        assertEquals("Profile Name can not be left empty.\nDate of Birth can not be left empty.", refusal.message())
        refusal.press(AlertDialog.BUTTON_POSITIVE)
        // OK only closes the alert; the editor stays open.
        assertFalse(edit.get().isFinishing)

        // Up with a name but no date: only the date line, and Up does not leave
        edit.type(R.id.profile_name_text_view, "Dee")
        // Up returns false while refusing, so the editor is not left.
        assertFalse(edit.get().onSupportNavigateUp())
        refusal = latestDialog()
        assertEquals("Date of Birth can not be left empty.", refusal.message())
        refusal.press(AlertDialog.BUTTON_POSITIVE)

        // Back with a date but the name cleared: only the name line; Leave goes without saving
        pickTodayAsDateOfBirth(edit)
        edit.type(R.id.profile_name_text_view, "")
        edit.get().onBackPressedDispatcher.onBackPressed()
        refusal = latestDialog()
        assertEquals("Profile Name can not be left empty.", refusal.message())
        // The negative button leaves without saving.
        refusal.press(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(edit.get().isFinishing)

        // There is no condition to wait on for a row that must never appear, so a fixed pause lets
        // any pending write land first.
        Thread.sleep(200)
        // Rows are mapped to text so that a failure shows what was stored.
        assertEquals(emptyList<String>(), rows().map { "${it.fullName} ${it.relationship}" })
        assertEquals("0", profiles.total(R.id.children_total_view))
    }

    @Test
    fun sectionsGroupRelationshipsAndTotalsCountOnlySavedProfiles() {
        // Eight profiles are stored one at a time, each store waiting for i + 1 rows since each
        // adds one to those before. Father goes to parents, half brother to siblings, grandmother
        // to grandparents, and child to children. UNKNOWN and the aunt go to others, while
        // grandchild and self go to no section.
        listOf(Relationship.FATHER, Relationship.MATERNAL_HALF_BROTHER, Relationship.PATERNAL_GRANDMOTHER,
            Relationship.CHILD, Relationship.UNKNOWN, Relationship.MATERNAL_AUNT, Relationship.GRANDCHILD, Relationship.SELF)
            .forEachIndexed { i, relationship -> store(relative("P$i Q", relationship, Gender.FEMALE), i + 1) }
        // A pending request with an unknown expected relationship appears in the others section's
        // pending list.
        PendingRequestRepository(RuntimeEnvironment.getApplication()).insert(PendingRequest().apply {
            requestId = "r1"
            recipientName = "Pat Pending"
            recipientEmailAddress = "pat@example.org"
            dateLastSent = LocalDate.of(2026, 3, 5)
            expectedRelationship = RelationshipCategory.UNKNOWN
        })
        val profiles = startProfiles()
        val others = profiles.get().findViewById<FamilyProfileSectionView>(R.id.others_profile_section_view)!!
        val pending = others.findViewById<RecyclerView>(R.id.pending_requests_recycler_view)!!
        waitFor("the pending request") { pending.adapter!!.itemCount == 1 }
        // half siblings are siblings; UNKNOWN sits with aunts and uncles; no section shows a grandchild or oneself
        assertEquals(listOf("1", "1", "1", "1", "2"), listOf(R.id.parents_total_view, R.id.siblings_total_view,
            R.id.grandparents_total_view, R.id.children_total_view, R.id.others_total_view).map { profiles.total(it) })
        // The others total is 2 while the pending request is shown, so both the total and the rows
        // count saved profiles only.
        assertEquals(2, others.rows().adapter!!.itemCount)
        // The pending list is measured 1000 px wide with any height and then laid out, so its
        // first row exists to be read.
        pending.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        pending.layout(0, 0, 1000, pending.measuredHeight)
        val row = pending.layoutManager!!.findViewByPosition(0)!!
        // The row shows the word Sent followed by a short month and day.
        assertEquals("Sent Mar 5", row.findViewById<TextView>(R.id.sent_date_text_view)!!.text.toString())
        assertEquals("Pat Pending", row.findViewById<TextView>(R.id.name_text_view)!!.text.toString())
    }

    @Test
    fun tappingOwnCardOpensTheSelfEditorAndATotalScrollsToItsSection() {
        store(relative("Me Myself", Relationship.SELF, Gender.FEMALE))
        val profiles = startProfiles()
        val mine = profiles.get().findViewById<RecyclerView>(R.id.my_profile_recycler_view)!!
        waitFor("my profile") { mine.adapter!!.itemCount == 1 }
        // Tapping the own card starts the editor with a plain start, not for a result as section
        // rows do, so nextStartedActivity reads it.
        mine.layoutManager!!.findViewByPosition(0)!!.performClick()
        val intent = shadowOf(profiles.get()).nextStartedActivity
        // The relationship category travels in the intent extra as its name.
        assertEquals("SELF", intent.getStringExtra("EXTRA_RELATIONSHIP_CATEGORY"))
        val edit = Robolectric.buildActivity(AddEditHealthProfileActivity::class.java, intent).setup()
        // The form shows once the profile has loaded.
        waitFor("the loaded form") { edit.view<View>(R.id.constraint_layout).visibility == View.VISIBLE }
        // editing oneself hides the relationship and offers no removal
        assertEquals(View.GONE, edit.view<View>(R.id.relationship_spinner).visibility)
        val menu = edit.get().findViewById<Toolbar>(R.id.toolbar)!!.menu
        // When editing oneself, Save is offered and Remove is absent.
        assertTrue(menu.findItem(R.id.action_save) != null && menu.findItem(R.id.action_remove) == null)
        edit.showTab(2)
        // The prompt addresses the user instead of naming a relative.
        assertEquals("Select any cancers you have had.", edit.view<TextView>(R.id.select_the_cancers_text_view).text.toString())

        val scroll = profiles.get().findViewById<View>(R.id.scroll_view)!!
        // Tapping a total smooth-scrolls to its section.
        profiles.get().findViewById<View>(R.id.others_total_view)!!.performClick()
        // the smooth scroll runs on frames: let its time pass, then draw the frame that ends it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // computeScroll moves scrollY to where the scroller has reached.
        scroll.computeScroll()
        val others = profiles.get().findViewById<View>(R.id.others_profile_section_view)!!
        // The section should stop 90 dp below the top, converted to pixels: at density 1 that is
        // 90 px, and at density 2 it is 180.5, truncated to 180.
        val offset = (90 * profiles.get().resources.displayMetrics.density + 0.5f).toInt()
        // The largest possible scroll is the content's height minus the viewport's.
        val maxScroll = (scroll as ViewGroup).getChildAt(0).height - scroll.height
        assertTrue(maxScroll > 0)
        // Near the end of the content the scroll stops at its maximum, so the expected value is
        // whichever is smaller.
        assertEquals(minOf(others.top - offset, maxScroll), scroll.scrollY)
    }

    // ---- helpers ----

    private fun startProfiles(): ActivityController<HealthProfilesActivity> =
        Robolectric.buildActivity(HealthProfilesActivity::class.java).setup().also { idle() }

    /** A section's Add button, then "manual entry" in its dialog; starts the activity it asked for. */
    private fun openManualEntry(profiles: ActivityController<HealthProfilesActivity>, sectionId: Int): ActivityController<AddEditHealthProfileActivity> {
        // The section's own Add button opens a dialog listing ways to add a profile.
        profiles.get().findViewById<View>(sectionId)!!.findViewById<View>(R.id.add_button)!!.performClick()
        val dialog = latestDialog()
        // The dialog offers exactly two choices, and index 1 is taken.
        assertEquals(2, dialog.listView.adapter.count)
        shadowOf(dialog.listView).performItemClick(1)
        return startRequested(profiles)
    }

    private fun openRow(profiles: ActivityController<HealthProfilesActivity>, section: FamilyProfileSectionView): ActivityController<AddEditHealthProfileActivity> {
        // Position 0 is the section's first row, which rows() has already laid out.
        section.rows().layoutManager!!.findViewByPosition(0)!!.performClick()
        return startRequested(profiles).also { edit ->
            waitFor("the loaded form") { edit.view<View>(R.id.constraint_layout).visibility == View.VISIBLE }
        }
    }

    /**
     * nextStartedActivityForResult consumes the recorded start, so each call sees a new one. The
     * target must be the editor, which is then built from that intent and idled.
     */
    private fun startRequested(profiles: ActivityController<HealthProfilesActivity>): ActivityController<AddEditHealthProfileActivity> {
        val started = shadowOf(profiles.get()).nextStartedActivityForResult
        assertEquals(AddEditHealthProfileActivity::class.java.name, started.intent.component!!.className)
        return Robolectric.buildActivity(AddEditHealthProfileActivity::class.java, started.intent).setup().also { idle() }
    }

    /** The date of birth field opens the picker; its confirm button takes the day it opens on (today). */
    private fun pickTodayAsDateOfBirth(edit: ActivityController<AddEditHealthProfileActivity>) {
        // The date field is on the basic tab, so that tab is shown first.
        edit.showTab(0)
        edit.view<View>(R.id.dob_edit_text).performClick()
        // Idling lets the picker fragment be added before it is looked up.
        idle()
        // The picker sits in the basic fragment's child manager under the tag "tag".
        val basic = edit.get().supportFragmentManager.fragments.first { it is BasicProfileFragment }
        val picker = basic.childFragmentManager.findFragmentByTag("tag") as MaterialDatePicker<*>
        picker.requireView().findViewById<View>(R.id.confirm_button)!!.performClick()
        idle()
        // The field is compared with today in UTC, the day the picker opens on.
        val today = LocalDate.now(ZoneOffset.UTC)
        // The expected text is the month and day, each zero-padded to two digits, and the full
        // year, joined by slashes.
        assertEquals("%02d/%02d/%d".format(today.monthValue, today.dayOfMonth, today.year),
            edit.view<EditText>(R.id.dob_edit_text).text.toString())
    }

    /**
     * Setting the pager item and then idling lets the pager create the page and its neighbours
     * before their views are looked up.
     */
    private fun ActivityController<AddEditHealthProfileActivity>.showTab(position: Int) {
        get().findViewById<ViewPager>(R.id.view_pager)!!.currentItem = position
        idle()
    }

    /** Page ids are unique across the three tabs; a tab's views exist while it or a neighbour is shown. */
    private fun <T : View> ActivityController<AddEditHealthProfileActivity>.view(id: Int): T = get().findViewById<T>(id)!!

    /** Taps a toolbar menu item the way the overflow or action button does. */
    private fun ActivityController<AddEditHealthProfileActivity>.menu(id: Int) {
        // performIdentifierAction returns false when no item handles the id, so a missing menu
        // item fails the test.
        assertTrue(get().findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(id, 0))
        // Idling lets any alert or finish that the action posts take effect.
        idle()
    }

    private fun ActivityController<AddEditHealthProfileActivity>.type(id: Int, text: String) {
        // setText stands in for typing; no key events are sent.
        view<EditText>(id).setText(text)
    }

    private fun ActivityController<AddEditHealthProfileActivity>.typeAge(id: Int, age: String) {
        // Reaches the age edit text inside the compound view with the given id.
        view<View>(id).findViewById<EditText>(R.id.age_of_diagnosis_edit_text)!!.setText(age)
    }

    private fun ActivityController<HealthProfilesActivity>.total(id: Int): String =
        get().findViewById<View>(id)!!.findViewById<TextView>(R.id.total_text_view)!!.text.toString()

    /**
     * Measures the list 1000 px wide with unbounded height and lays it out, so every row is bound
     * and findViewByPosition can return it.
     */
    private fun FamilyProfileSectionView.rows(): RecyclerView = findViewById<RecyclerView>(R.id.family_recycler_view)!!.also {
        it.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        it.layout(0, 0, 1000, it.measuredHeight)
    }

    private fun AlertDialog.press(which: Int) {
        // The click is followed by an idle so its result shows before the caller checks it.
        getButton(which).performClick()
        idle()
    }

    private fun latestDialog(): AlertDialog {
        // Idling first lets a dialog posted by the last action be shown before the latest one is
        // fetched; the cast fails if that dialog is not an AlertDialog.
        idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * Splits the name at its first space, so a two-word name gives the first and last names; every
     * relative gets the same fixed date of birth.
     */
    private fun relative(name: String, relationship: Relationship, gender: Gender) = FamilyProfile().apply {
        fullName = name
        firstName = name.substringBefore(' ')
        lastName = name.substringAfter(' ')
        this.relationship = relationship
        sexAssignedAtBirth = gender
        dateOfBirth = LocalDate.of(1950, 4, 2)
    }

    /**
     * Inserts through the repository, waits until expectedRows rows exist, and returns the first
     * row's id, which belongs to this profile only while it is the sole row.
     */
    private fun store(profile: FamilyProfile, expectedRows: Int = 1): Int {
        FamilyProfileRepository(RuntimeEnvironment.getApplication()).insert(profile)
        return waitForRows(expectedRows).first().profileId
    }

    private fun waitForRows(count: Int): List<FamilyProfile> {
        // Polls until exactly count rows are stored, then reads them once more for the caller.
        waitFor("$count stored profiles") { rows().size == count }
        return rows()
    }

    /** The stored profiles, read through the app's repository. */
    private fun rows(): List<FamilyProfile> =
        TestDatabase.valueOf(FamilyProfileRepository(RuntimeEnvironment.getApplication()).getAllFamilyProfiles, 15_000)

    /**
     * Runs every task due now on the main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Waits up to fifteen seconds, longer than the ten the chart tests use.
     */
    private fun waitFor(what: String, condition: () -> Boolean) = TestDatabase.waitFor(15_000, what, condition)
}
