/*
 * Drives the home screen through the real launcher path, with profiles stored beforehand through
 * the repository. The first test starts a user with one finished breast screening and checks the
 * card order and completion descriptions, and that the card clicks and profiles button start the
 * right activities. It also checks that the menu disclaimer keeps its links and that Back does not
 * finish home. The other tests check that a male user gets two cards and a checklist without a
 * dismiss button, and that a dismissed checklist stays hidden in a fresh MainActivity. Started
 * intents are read back from Robolectric in the order they were started.
 */
package gov.pelraro.brca.start

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import gov.pelraro.brca.MainActivity
import gov.pelraro.brca.R
import gov.pelraro.brca.model.CancerScreeningType
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.model.Relationship
import gov.pelraro.brca.start.AppDriver.nextStarted
import gov.pelraro.brca.start.AppDriver.profile
import gov.pelraro.brca.start.AppDriver.startApp
import gov.pelraro.brca.start.AppDriver.store
import gov.pelraro.brca.ui.profiles.HealthProfilesActivity
import gov.pelraro.brca.ui.profiles.addedit.AddEditHealthProfileActivity
import gov.pelraro.brca.ui.screenings.CancerScreeningActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Runs both before and after, so each test starts with an empty database and preferences and
     * leaves none behind.
     */
    @Before @After fun cleanState() = AppDriver.reset()

    /**
     * The list is measured and laid out at 1080 px each try, so its card views exist to inspect.
     * takeIf turns an empty list into null so waitFor keeps polling, and !! fails the test if no
     * card appears within the default 5 seconds. An UNSPECIFIED height lets every row be laid out,
     * not just those that would fit on screen.
     */
    private fun cards(home: Activity): List<View> =
        AppDriver.waitFor {
            val rv = home.findViewById<RecyclerView>(R.id.screenings_recycler_view)
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
            rv.layout(0, 0, 1080, rv.measuredHeight)
            (0 until rv.childCount).map { rv.getChildAt(it) }.takeIf { it.isNotEmpty() }
        }!!

    private fun text(card: View, id: Int) = card.findViewById<TextView>(id)

    @Test
    fun femaleHomeShowsOwnCardAndThreeScreeningsThatOpenTheirScreens() {
        // Only BREAST is marked as run, so the first card reads completed and the second does not.
        store(profile(Gender.FEMALE).apply { addScreeningTypeRun(CancerScreeningType.BREAST) })
        val home = startApp()
        assertTrue(home is MainActivity)

        val cards = cards(home)
        assertEquals(listOf("Breast Cancer", "Ovarian Cancer", "Colorectal Cancer"), cards.map { text(it, R.id.name_text_view).text.toString() })
        assertEquals("You have completed the Breast Cancer risk assessment", text(cards[0], R.id.complete_status_text_view).contentDescription)
        assertEquals("You have not completed the Ovarian Cancer risk assessment", text(cards[1], R.id.complete_status_text_view).contentDescription)

        // The second card is ovarian, so its click must start CancerScreeningActivity with OVARIAN
        // as the screening type extra.
        cards[1].performClick()
        val screening = nextStarted()!!
        assertEquals(CancerScreeningActivity::class.java.name, screening.component!!.className)
        assertEquals(CancerScreeningType.OVARIAN, screening.getSerializableExtra("EXTRA_SCREENING_TYPE"))

        // the own profile card opens the edit screen for SELF
        home.findViewById<RecyclerView>(R.id.my_profile_recycler_view).getChildAt(0).performClick()
        // Each click is checked right after it, since nextStarted hands back started intents one
        // at a time in order.
        val edit = nextStarted()!!
        assertEquals(AddEditHealthProfileActivity::class.java.name, edit.component!!.className)
        // The extra defaults to false, so this passes only when the intent carries it as true.
        assertTrue(edit.getBooleanExtra("EXTRA_IS_EDITING", false))
        assertEquals("SELF", edit.getStringExtra("EXTRA_RELATIONSHIP_CATEGORY"))

        home.findViewById<View>(R.id.profiles_button).performClick()
        assertEquals(HealthProfilesActivity::class.java.name, nextStarted()!!.component!!.className)

        // the menu's disclaimer keeps its link markup; Back stays home
        shadowOf(home).clickMenuItem(R.id.action_disclaimer)
        // Lets the dialog the menu item asks for be created before it is looked up.
        AppDriver.idle()
        val disclaimer = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.disclaimer_text_view)
        // The cast fails if the text lost its spans, and at least one URLSpan shows the link
        // markup survived.
        assertTrue((disclaimer.text as android.text.Spanned).getSpans(0, disclaimer.text.length, android.text.style.URLSpan::class.java).isNotEmpty())
        home.onBackPressed()
        // Back on home must not finish the activity.
        assertFalse(home.isFinishing)
    }

    @Test
    fun maleHomeShowsBreastAndColorectalAndTheChecklistCannotBeDismissedYet() {
        // With no screening run and no relative stored, the checklist shows and its dismiss button
        // stays gone.
        store(profile(Gender.MALE, name = "Luis Lopez"))
        val home = startApp()
        assertEquals(listOf("Breast Cancer", "Colorectal Cancer"), cards(home).map { text(it, R.id.name_text_view).text.toString() })
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.getting_started_view).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.dismiss_button).visibility)
    }

    @Test
    fun checklistDismissedOnceStaysDismissed() {
        // With one screening run and a brother stored, the dismiss button is expected to become
        // visible, so it is waited for rather than read at once.
        store(profile(Gender.FEMALE).apply { addScreeningTypeRun(CancerScreeningType.COLORECTAL) },
            profile(Gender.MALE, Relationship.BROTHER, "Luis Lopez"))
        val home = startApp()
        val dismiss = AppDriver.waitFor { home.findViewById<View>(R.id.dismiss_button).takeIf { it.visibility == View.VISIBLE } }!!
        dismiss.performClick()
        assertEquals(View.GONE, home.findViewById<View>(R.id.getting_started_view).visibility)

        // A second MainActivity is built directly rather than through the launcher; the checklist
        // staying gone there shows the dismissal was kept outside the first activity instance.
        val again = AppDriver.launch(Intent(AppDriver.app, MainActivity::class.java))
        assertEquals(View.GONE, again.findViewById<View>(R.id.getting_started_view).visibility)
    }
}
