/*
 * Drives CancerScreeningActivity under Robolectric through the breast, ovarian and colorectal
 * flows, with clicks and ticks as a user makes them. Family profiles are seeded into the Room
 * database before the activity is built. Because queries and results arrive asynchronously, every
 * step waits on visible text rather than on fixed delays. The helpers are meant to run in order:
 * start seeds the database and builds the activity, answer handles page 2, and assertResults
 * checks the results page, its bullets and the share action. The controller is set only by start,
 * so start must run before any helper that reads activity.
 */
package gov.pelraro.brca.screenings

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import gov.pelraro.brca.BrcaApplication
import gov.pelraro.brca.R
import gov.pelraro.brca.TestDatabase
import gov.pelraro.brca.model.BrcaRoomDatabase
import gov.pelraro.brca.model.CancerScreeningType
import gov.pelraro.brca.model.CancerScreeningType.*
import gov.pelraro.brca.model.FamilyProfile
import gov.pelraro.brca.model.Gender.MALE
import gov.pelraro.brca.model.Relationship.*
import gov.pelraro.brca.ui.screenings.CancerScreeningActivity
import gov.pelraro.brca.utils.HandleLinkClickInsideTextView
import gov.pelraro.brca.utils.linkify
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Each flow as a user runs it: the activity a screening card starts, page 1, page 2, results. */
@RunWith(RobolectricTestRunner::class)
class CancerScreeningFlowTest {
    /**
     * The Robolectric application, used both for resource strings and for opening the database.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Assigned in start; reading activity before start throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var controller: ActivityController<CancerScreeningActivity>
    /**
     * A getter rather than a stored value, so after controller.recreate() it returns the rebuilt
     * activity, not the destroyed one.
     */
    private val activity get() = controller.get()
    /**
     * Format arguments are passed through unchanged, so a list of profiles is formatted by
     * whatever placeholder the resource uses.
     */
    private fun s(id: Int, vararg args: Any): String = app.getString(id, *args)

    /**
     * Each test starts from an emptied database, so profiles from an earlier test never show on
     * page 1.
     */
    @Before
    fun freshDatabase() = TestDatabase.reset()

    private fun start(type: CancerScreeningType, vararg family: FamilyProfile) {
        val dao = BrcaRoomDatabase.getDatabase(app).familyProfileDao()
        // The profiles are inserted before the activity exists, so page 1's first query can
        // already find them.
        TestDatabase.onWorker { family.forEach { dao.insert(it) } }
        // The screening type goes in as an enum extra under the key the activity is started with.
        val intent = Intent(app, CancerScreeningActivity::class.java).putExtra("EXTRA_SCREENING_TYPE", type)
        // setup() moves the activity through create, start, postCreate, resume and visible, as a
        // real launch does.
        controller = Robolectric.buildActivity(CancerScreeningActivity::class.java, intent).setup()
    }

    /**
     * Returns TestDatabase.waitFor's result. On timeout it replaces the AssertionError with one
     * naming what was awaited and listing every shown text, so a failure shows which page was on
     * screen.
     */
    private fun waitFor(what: String, condition: () -> Boolean) = try {
        TestDatabase.waitFor(10_000, condition = condition)
    } catch (e: AssertionError) {
        throw AssertionError("waiting for $what; shown: ${shown()}")
    }

    /** The texts of every shown TextView. */
    private fun shown(v: View = activity.window.decorView): List<String> = when {
        // isShown is false when the view or any ancestor is hidden, so the texts of hidden pages
        // and collapsed rows are left out.
        !v.isShown -> emptyList()
        // Depth-first, in child order. Buttons and CheckBoxes are TextViews too, so their labels
        // appear in the list.
        v is ViewGroup -> (0 until v.childCount).flatMap { shown(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()
    private fun text(id: Int) = activity.findViewById<TextView>(id).text
    /**
     * Read from the toolbar menu: the tests expect it hidden on page 1 and visible on the results.
     */
    private fun shareShown() = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_share).isVisible

    /** Page 2: waits for the relatives and the saved answers, ticks [boxes], then goes on with [next]. */
    private fun answer(relative: String, next: Int, vararg boxes: Int) {
        // Both conditions are needed: the title can change before the relatives' list has filled.
        waitFor("page 2 listing $relative") { activity.title == s(R.string.check_risk_factors) && relative in shown() }
        // the user's own profile comes by its own query: let it arrive before answering
        repeat(5) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        // Setting isChecked fires any checked-change listener without a click, so page 2 sees the
        // tick as a user's.
        boxes.forEach { activity.findViewById<CheckBox>(it).isChecked = true }
        click(next)
    }

    private fun assertResults(type: String, factors: List<String>, item1: String, advice: List<String>) {
        // Only the first three factors are awaited: the colorectal run has four, and the fourth
        // stays hidden until "view all" is pressed.
        waitFor("results $factors") { shown().containsAll(factors.take(3)) && text(R.id.text_view_1) == item1 }
        assertEquals(s(R.string.screening_results_title, type), activity.title)
        assertEquals(s(R.string.increased_risk), text(R.id.risk_level_text_view).toString())
        // The count covers every factor, not just the shown ones. The colorectal run expects "4"
        // while listing only three.
        assertEquals(factors.size.toString(), text(R.id.num_risks_text_view).toString())
        assertEquals(advice.joinToString("\n"), text(R.id.bulleted_text_view_2).toString())
        // each advice bullet covers its own item only, so the indents don't add up
        val bullets = text(R.id.bulleted_text_view_2) as Spanned
        // Each BulletSpan is mapped to the text it covers, trimmed of its newline. A span
        // stretching over two items would come out as one joined entry and fail the comparison
        // with advice.
        val covered = bullets.getSpans(0, bullets.length, BulletSpan::class.java)
            .map { bullets.subSequence(bullets.getSpanStart(it), bullets.getSpanEnd(it)).toString().trim() }
        assertEquals(advice, covered)
        assertTrue(activity.findViewById<View>(R.id.bulleted_text_view_2).isShown)
        assertEquals(s(R.string.share_with_family_members), text(R.id.text_view_2).toString())
        // The page header is expected hidden on the results.
        assertFalse(activity.findViewById<View>(R.id.screening_header_view).isShown)
        // An application-wide flag that the results run is expected to have set.
        assertTrue(BrcaApplication.instance.justRanRiskAnalysis)
        assertTrue(shareShown())
    }

    @Test
    fun breastFlowShowsTheGeneAnsweredOnPage2() {
        // Only the user's own profile: the BRCA tick on page 2 is expected to be attributed to
        // this profile, listOf(me).
        val me = person(SELF, "Ann Me")
        // A diagnosis at 45 yields two factors from one relative: breast cancer, and breast cancer
        // under 50.
        val mom = person(MOTHER, "Bea Mom") { hasHistoryBreastCancer = true; breastCancerAgeOfDiagnosis = 45 }
        start(BREAST, me, mom)
        waitFor("page 1 listing the mother") { "Bea Mom" in shown() }
        assertEquals(s(R.string.your_breast_cancer_analysis), text(R.id.screening_type_title).toString())
        assertFalse(shareShown())
        click(R.id.next_button)
        // Page 2 goes on with the same next_button id that page 1 uses.
        answer("Bea Mom", R.id.next_button, R.id.history_brca)

        assertResults(
            s(R.string.title_breast_cancer),
            listOf(
                s(R.string.family_member_had_breast_cancer, listOf(mom)),
                s(R.string.family_member_breast_cancer_under_50, listOf(mom)),
                s(R.string.family_member_brca_gene, listOf(me))
            ),
            s(R.string.talk_with_your_healthcare_provider_about),
            listOf(
                s(R.string.your_risk_family_history_cancer), s(R.string.when_to_start_mammograms_if_not_already),
                s(R.string.if_genetic_counseling_right_for_you)
            )
        )
        // the links: items 3 and 4 are one clickable span each, each reference links its title
        for (id in listOf(R.id.text_view_3, R.id.text_view_4)) {
            val item = text(id) as Spanned
            assertTrue(item.getSpans(0, item.length, ClickableSpan::class.java).isNotEmpty())
            // Finding no "](" means the markdown-style link syntax was turned into a span rather
            // than shown raw.
            assertFalse(item.contains("]("))
        }
        // The first row of the references list, which is expected to hold a URLSpan.
        val ref = activity.findViewById<ViewGroup>(R.id.references_recycler_view).getChildAt(0) as TextView
        assertTrue((ref.text as Spanned).getSpans(0, ref.text.length, URLSpan::class.java).isNotEmpty())

        // linkify shows text without a link as it is; a tapped link with no handler still opens,
        // and one with no site in its address opens nothing
        val item = activity.findViewById<TextView>(R.id.text_view_3)
        item.linkify("No link here", null)
        assertEquals("No link here", item.text.toString())
        // single() fails unless the text holds exactly one clickable span.
        fun tapLink() = (item.text as Spanned).getSpans(0, item.length(), ClickableSpan::class.java).single().onClick(item)
        item.linkify("Read [the guide](https://example.org/guide)", null)
        tapLink()
        // With no handler, the tap starts an activity for the full URL, which Robolectric records
        // on the application's shadow.
        assertEquals("https://example.org/guide", shadowOf(app).nextStartedActivity.dataString)
        val tapped = mutableListOf<String?>()
        item.linkify("Read [the guide](/guide)", object : HandleLinkClickInsideTextView {
            override fun onLinkClicked(url: String?) { tapped += url }
        })
        // From here, starting an intent that resolves to no activity throws, so a tap on "/guide"
        // that tried to open it would fail the test.
        shadowOf(app).checkActivities(true)
        tapLink()
        // The handler receives the address exactly as written in the link.
        assertEquals(listOf("/guide"), tapped)

        // rebuilt (turned) with the pedigree chart picked, the tab shown is the content shown
        activity.findViewById<BottomNavigationView>(R.id.screening_bottom_navigation).selectedItemId = R.id.action_pedigree_chart
        // The id is spelled as it is declared in the layout.
        waitFor("the chart") { activity.findViewById<View>(R.id.basic_pedeigree_chart_view)?.isShown == true }
        // recreate() destroys the activity and builds a new one, as a rotation does.
        controller.recreate()
        waitFor("the rebuilt results") { text(R.id.text_view_1) == s(R.string.talk_with_your_healthcare_provider_about) }
        // The pedigree selection is not kept; the rebuilt activity shows the results, and the tab
        // agrees with that content.
        assertEquals(R.id.action_results, activity.findViewById<BottomNavigationView>(R.id.screening_bottom_navigation).selectedItemId)
    }

    @Test
    fun ovarianFlowGoesBackToPage1AndOnToResults() {
        val me = person(SELF, "Ann Me")
        // The sister's ovarian cancer is expected to be the only family-history factor; the aunt
        // is listed on both pages but adds none.
        val sis = person(SISTER, "Cat Sis") { hasHistoryOvarianCancer = true }
        val aunt = person(MATERNAL_AUNT, "Dot Aunt") { hasHistoryBreastCancer = true }
        start(OVARIAN, me, sis, aunt)
        waitFor("page 1 listing sister and aunt") { shown().containsAll(listOf("Cat Sis", "Dot Aunt")) }
        // There is no reminder before any analysis has run.
        assertFalse(activity.findViewById<View>(R.id.update_profiles_reminder_view).isShown)
        click(R.id.next_button)
        // No boxes are ticked; this goes back with previous_button instead of going on.
        answer("Dot Aunt", R.id.previous_button)
        // back on page 1, which now reminds of the run that page 2 saved
        waitFor("page 1 with its reminder") {
            activity.title == s(R.string.start_analysis) && activity.findViewById<View>(R.id.update_profiles_reminder_view)?.isShown == true
        }
        click(R.id.next_button)
        // one factor before this answer (no advice list), two after it
        answer("Dot Aunt", R.id.done_button, R.id.history_brca)

        assertResults(
            s(R.string.title_ovarian_cancer),
            listOf(
                s(R.string.family_member_has_ovarian_peritoneal_fallopian, listOf(sis)),
                s(R.string.family_member_brca_gene, listOf(me))
            ),
            s(R.string.talk_with_your_healthcare_provider_about),
            listOf(
                s(R.string.your_risk_family_history_cancer), s(R.string.appropriate_follow_up_care),
                s(R.string.if_genetic_counseling_right_for_you)
            )
        )
    }

    @Test
    fun colorectalFlowShowsThreeFactorsThenAll() {
        val me = person(SELF, "Al Me", MALE)
        val dad = person(FATHER, "Don Dad", MALE) { hasHistoryColorectalCancer = true; colorectalCancerAgeOfDiagnosis = 45 }
        start(COLORECTAL, me, dad)
        waitFor("page 1 listing the father") { "Don Dad" in shown() }
        // This flow's buttons have their own ids: next on page 1 and btn_next on page 2.
        click(R.id.next)
        // Polyps and FAP come from the user's own answers, so their "you have had" factors come
        // first.
        answer("Don Dad", R.id.btn_next, R.id.conditions_polyps, R.id.conditions_fap)

        // The father's colorectal cancer at 45 yields both the relatives factor and the
        // Lynch-syndrome-related under-50 factor: four factors in total.
        val factors = listOf(
            s(R.string.you_have_had_polyps), s(R.string.you_have_had_fap),
            s(R.string.relatives_with_colorectal_cancer, listOf(dad)),
            s(R.string.relatives_with_ls_related_cancer_under_50, listOf(dad))
        )
        assertResults(
            s(R.string.title_colorectal_cancer), factors, s(R.string.talk_with_your_healthcare_provider_about),
            listOf(
                s(R.string.your_risk_family_history_cancer), s(R.string.appropriate_follow_up_care),
                s(R.string.if_lynch_syndrome_screening_is_appropriate)
            )
        )
        // Before "view all", only three of the four factors are shown.
        assertFalse(factors[3] in shown())
        click(R.id.view_all_button)
        waitFor("all four factors") { factors[3] in shown() }
        // Once every factor is listed, the button hides itself.
        assertFalse(activity.findViewById<View>(R.id.view_all_button).isShown)
    }
}
