/*
 * Covers onboarding and the initial intake. The first test follows the splash's intent for a new
 * user to the onboarding pager and steps it from page 0 to page 3 with its three next buttons. It
 * then checks that both get started and skip open InitialIntakeActivity. The second test checks
 * that the intake refuses an empty form with a dialog and stores nothing. With a name, female and
 * a picked date it stores a SELF row and starts MainActivity with the task cleared.
 */
package gov.pelraro.brca.start

import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import gov.pelraro.brca.MainActivity
import gov.pelraro.brca.R
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.model.Relationship
import gov.pelraro.brca.start.AppDriver.launch
import gov.pelraro.brca.start.AppDriver.launcherIntent
import gov.pelraro.brca.start.AppDriver.nextStarted
import gov.pelraro.brca.ui.onboard.InitialIntakeActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import com.google.android.material.datepicker.MaterialDatePicker
import gov.pelraro.brca.ui.profiles.addedit.BasicProfileFragment

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @Before @After fun cleanState() = AppDriver.reset()

    @Test
    fun nextThroughThePagesThenGetStartedOrSkipOpensTheIntake() {
        // After reset the database has no own profile, so the splash started here routes to
        // onboarding, whose intent is then launched.
        launch(launcherIntent())
        val onboard = launch(nextStarted()!!)
        val pager = onboard.findViewById<ViewPager>(R.id.viewPager)
        // withIndex pairs each button with the page expected before its click: next button 1 on
        // page 0, button 2 on page 1, button 3 on page 2.
        for ((page, next) in listOf(R.id.next_button_1, R.id.next_button_2, R.id.next_button_3).withIndex()) {
            assertEquals(page, pager.currentItem)
            onboard.findViewById<View>(next).performClick()
        }
        assertEquals(3, pager.currentItem)

        onboard.findViewById<View>(R.id.getStartedButton).performClick()
        assertEquals(InitialIntakeActivity::class.java.name, nextStarted()!!.component!!.className)
        // Skip is pressed on the same activity, and it must open the intake just as get started
        // did.
        onboard.findViewById<View>(R.id.skipbutton).performClick()
        assertEquals(InitialIntakeActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun intakeSavesTheOwnProfileAndGoesHome() {
        val intake = launch(Intent(AppDriver.app, InitialIntakeActivity::class.java))
        // The count is taken first so the refused save can be shown to have stored nothing.
        val stored = AppDriver.countProfiles()
        val save = intake.findViewById<View>(R.id.save_button)

        // nothing entered yet: refused, nothing stored
        save.performClick()
        AppDriver.idle()
        // A showing dialog is the only sign of refusal checked; it is dismissed so the later steps
        // start clean.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        assertEquals(stored, AppDriver.countProfiles())

        intake.findViewById<android.widget.EditText>(R.id.profile_name_text_view).setText("Ana Maria Lopez")
        intake.findViewById<View>(R.id.gender_female_radio).performClick()
        // The date field opens a MaterialDatePicker tagged "tag" in BasicProfileFragment's child
        // fragment manager. Confirming without picking a day accepts what the picker holds, and
        // only the presence of a stored date is checked.
        intake.findViewById<View>(R.id.dob_edit_text).performClick()
        AppDriver.idle()
        val basic = (intake as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
            .first { it is BasicProfileFragment }
        val picker = basic.childFragmentManager.findFragmentByTag("tag") as MaterialDatePicker<*>
        picker.requireDialog().findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
        AppDriver.idle()

        save.performClick()
        val home = nextStarted()!!
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // The flag test is a bitwise and, nonzero when FLAG_ACTIVITY_CLEAR_TASK is set.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // the stored row, looked up by the name typed
        val me = AppDriver.waitFor { AppDriver.profileRow("Ana Maria Lopez") }
        assertEquals(listOf("SELF", "FEMALE", true), me)
        assertTrue(intake.isFinishing)
    }
}
