/*
 * Checks the pedigree chart view as a user and a screen reader meet it. The first test hosts the
 * chart fragment over stored profiles and draws one frame. It reads the accessibility nodes the
 * view exposes for every drawn person and placeholder, taps their centres to open the matching
 * bottom sheets, then pans and hovers to check touch exploration. The second test builds a model
 * by hand, draws it with the scaler off onto a canvas that records connector strokes, and compares
 * stroke ends with node centres. Both tests draw before reading nodes, and the node bounds serve
 * both as tap targets and as expected positions.
 */
package gov.pelraro.brca.pedigree

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import gov.pelraro.brca.R
import gov.pelraro.brca.model.Cancer
import gov.pelraro.brca.model.CancerScreeningType
import gov.pelraro.brca.model.CarrierStatus
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.model.Relationship
import gov.pelraro.brca.ui.pedigreechart.BasicPedigreeChartView
import gov.pelraro.brca.ui.pedigreechart.ParentPair
import gov.pelraro.brca.ui.pedigreechart.PedigreeChartOnTouchListener
import gov.pelraro.brca.ui.pedigreechart.PedigreeModel
import gov.pelraro.brca.ui.pedigreechart.Person
import gov.pelraro.brca.ui.profiles.CancerUtils
import gov.pelraro.brca.ui.profiles.RelationshipUtils
import gov.pelraro.brca.ui.screenings.PedigreeChartFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import kotlin.math.abs

/**
 * Robolectric supplies views, fragments and a shadow accessibility manager in a JVM test; the
 * second test switches to native graphics for its drawing.
 */
@RunWith(RobolectricTestRunner::class)
class PedigreeChartTest {

    /** A finger down at the middle of [bounds], moved by [dx], [dy] (none: a tap), and up. */
    private fun tap(view: View, bounds: Rect, dx: Float = 0f, dy: Float = 0f) {
        // One timestamp serves as both down time and event time for all three events.
        val time = SystemClock.uptimeMillis()
        val x = bounds.exactCenterX()
        val y = bounds.exactCenterY()
        // Each action carries a weight on the offset: DOWN sits at the centre, MOVE and UP at the
        // centre plus (dx, dy). With dx = 0 and dy = 150 the finger goes down at (cx, cy) and
        // lifts at (cx, cy + 150), a vertical drag. With no offset all three land on the centre,
        // which makes a tap.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f).forEach { (action, moved) ->
            MotionEvent.obtain(time, time, action, x + moved * dx, y + moved * dy, 0).apply {
                // Dispatching through the view runs its own touch handling, including the chart's
                // tap listener.
                view.dispatchTouchEvent(this)
                // Each event is recycled right after dispatch, so nothing may hold on to it.
                recycle()
            }
        }
    }

    /** Each accessibility node's description and bounds, in drawing order. */
    private fun BasicPedigreeChartView.nodes(): List<Pair<String, Rect>> {
        // The node for View.NO_ID is the host, and its child count is the number of virtual nodes.
        // Those are fetched by ids 0 to count minus one, so this relies on consecutive virtual ids
        // from zero. The !! fails the test if the provider returns no node.
        val provider = accessibilityNodeProvider
        // getBoundsInParent gives each node's rectangle in the chart's own coordinates, the same
        // ones the events dispatched to the view use.
        return (0 until provider.createAccessibilityNodeInfo(View.NO_ID)!!.childCount).map { provider.createAccessibilityNodeInfo(it)!! }
            .map { node -> node.contentDescription.toString() to Rect().also { node.getBoundsInParent(it) } }
    }

    /** Records the bounds of each connector (the round-capped strokes) the chart draws. */
    private class ConnectorCanvas : Canvas(Bitmap.createBitmap(2000, 1200, Bitmap.Config.ARGB_8888)) {
        /**
         * Bounds of each recorded connector, in the order they are drawn.
         */
        val connectors = mutableListOf<RectF>()
        override fun drawPath(path: Path, paint: Paint) {
            // Only stroked, round-capped paths are recorded, so filled shapes and other strokes
            // are left out. computeBounds with exact set measures the path itself, without the
            // stroke width.
            if (paint.style == Paint.Style.STROKE && paint.strokeCap == Paint.Cap.ROUND) connectors += RectF().also { path.computeBounds(it, true) }
            // The path is still drawn onto the bitmap, so drawing goes on as on a plain canvas.
            super.drawPath(path, paint)
        }
    }

    /**
     * Reads the text view of each attached child in child order; rows not yet laid out are not
     * seen.
     */
    private fun RecyclerView.texts() = (0 until childCount).map {
        getChildAt(it).findViewById<TextView>(R.id.text_view).text.toString()
    }

    @Test
    fun chartPlacesTheFamilyAndTapsOpenTheMatchingSheets() {
        // The breast screening type decides which of the mother's cancers count for this chart:
        // the breast cancer does, the lung cancer does not.
        val fragment = PedigreeChartFragment.newInstance(CancerScreeningType.BREAST)
        // hostFragment stores the three profiles before adding the fragment, so the chart loads
        // them from the database.
        val activity = hostFragment(
            fragment,
            profile("Ann", "Lee", Relationship.SELF, Gender.FEMALE),
            profile("Mary", "Lee", Relationship.MOTHER, Gender.FEMALE) {
                hasHistoryBreastCancer = true
                hasHistoryLungCancer = true
                // The gene flag is what fills the sheet's risk factor list checked below.
                hasBRCA1BRCA2OrRelatedGene = true
            },
            profile("Tom", "Lee", Relationship.CHILD, Gender.MALE),
        )
        val res = activity.resources
        val chart = activity.findViewById<BasicPedigreeChartView>(R.id.basic_pedeigree_chart_view)
        // The model arrives from the database after the fragment is added; waitUntil polls for up
        // to ten seconds.
        waitUntil("the chart's model") { chart.model != null }
        // Robolectric lays views out but draws no frames: draw one as the screen would
        chart.draw(Canvas(Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888)))

        // every drawn object is an accessibility node, row by row
        val nodes = chart.nodes()
        // Placeholder descriptions are built from the app's own relationship descriptions, so the
        // expectation follows the string resources.
        fun missing(relationship: Relationship) =
            "We are missing a profile for your ${RelationshipUtils.getDescription(res, relationship)}"
        val partner = "This partner does not affect the risk analysis"
        // Nine nodes, top row first: the four grandparent placeholders (maternal pair, then
        // paternal), the mother and a placeholder father, the user beside a placeholder partner,
        // and the son.
        assertEquals(
            listOf(
                missing(Relationship.MATERNAL_GRANDMOTHER), missing(Relationship.MATERNAL_GRANDFATHER),
                missing(Relationship.PATERNAL_GRANDMOTHER), missing(Relationship.PATERNAL_GRANDFATHER),
                "Mary Lee", missing(Relationship.FATHER),
                "Ann Lee", partner,
                "Tom Lee",
            ),
            nodes.map { it.first }
        )
        // Every description here is distinct, so the map keeps all nine bounds; two nodes sharing
        // one description would keep only the last.
        val bounds = nodes.toMap()

        // a known person: her details
        tap(chart, bounds.getValue("Mary Lee"))
        // The sheet is shown through a fragment transaction, so the test waits for its view rather
        // than reading it straight after the tap.
        waitUntil("the person sheet") { fragment.childFragmentManager.findFragmentByTag("person_details_bottom_sheet")?.view != null }
        val person = fragment.childFragmentManager.findFragmentByTag("person_details_bottom_sheet") as DialogFragment
        val sheet = person.requireView()
        assertEquals("Mary Lee", sheet.findViewById<TextView>(R.id.profile_name).text.toString())
        // Waiting for two cancer rows also gives the other lists time to fill before they are
        // read.
        waitUntil("the sheet's lists") { sheet.findViewById<RecyclerView>(R.id.cancer_history_recycler_view).childCount == 2 }
        // The relationship list holds only the mother's relationship.
        assertEquals(listOf(res.getString(R.string.mother)), sheet.findViewById<RecyclerView>(R.id.relationship_recycler_view).texts())
        assertEquals(listOf(res.getString(R.string.has_brca1_brca2_or_related_gene)),
            sheet.findViewById<RecyclerView>(R.id.risk_factors_recycler_view).texts())
        // the breast cancer counts for this screening and is starred, the lung cancer does not
        assertEquals(
            listOf(CancerUtils.getCancerDescription(res, Cancer.BREAST) + "*",
                CancerUtils.getCancerDescription(res, Cancer.LUNG)),
            sheet.findViewById<RecyclerView>(R.id.cancer_history_recycler_view).texts()
        )
        // The explanation view shows here, where a listed cancer carries the star.
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.cancers_referenced_explanation_view).visibility)
        sheet.findViewById<MaterialButton>(R.id.close_button).performClick()
        // Waiting for the tag to clear keeps the next lookups from finding this closed sheet.
        waitUntil("the person sheet to close") { fragment.childFragmentManager.findFragmentByTag("person_details_bottom_sheet") == null }

        // the missing father
        tap(chart, bounds.getValue(missing(Relationship.FATHER)))
        // A placeholder opens a different sheet under its own tag, whose text matches the node's
        // description.
        waitUntil("the missing person sheet") { fragment.childFragmentManager.findFragmentByTag("missing_person_bottom_sheet")?.view != null }
        val missingSheet = fragment.childFragmentManager.findFragmentByTag("missing_person_bottom_sheet")!!.requireView()
        assertEquals(missing(Relationship.FATHER), missingSheet.findViewById<TextView>(R.id.missing_person_description).text.toString())

        // the partner beside the user
        tap(chart, bounds.getValue(partner))
        waitUntil("the partner sheet") { fragment.childFragmentManager.findFragmentByTag("partner_bottom_sheet")?.view != null }
        val partnerSheet = fragment.childFragmentManager.findFragmentByTag("partner_bottom_sheet")!!.requireView()
        assertEquals(partner, partnerSheet.findViewById<TextView>(R.id.partner_description).text.toString())
        // The partner sheet names whose analysis it belongs to, which is the user's full name.
        assertTrue(partnerSheet.findViewById<TextView>(R.id.partner_analysis_for).text.contains("Ann Lee"))

        // after a pan, touch exploration finds the person under the finger
        tap(chart, Rect(0, 0, 20, 20), 0f, 150f)
        val am = activity.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // The shadow manager reports accessibility and touch exploration as on before any hover is
        // sent, the state a screen reader sets.
        shadowOf(am).setEnabled(true)
        shadowOf(am).setTouchExplorationEnabled(true)
        // Bounds are read again after the pan rather than taken from the earlier map.
        val mary = chart.nodes().toMap().getValue("Mary Lee")
        val time = SystemClock.uptimeMillis()
        // The hover enters at the mother's current centre and is marked as coming from a
        // touchscreen, as touch exploration sends it.
        chart.dispatchGenericMotionEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_HOVER_ENTER, mary.exactCenterX(), mary.exactCenterY(), 0)
            .apply { source = InputDevice.SOURCE_TOUCHSCREEN })
        // The last hover-enter event sent must carry her description, so the view mapped the hover
        // point to her node after the pan.
        assertEquals("Mary Lee", shadowOf(am).sentAccessibilityEvents.last { it.eventType == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER }.contentDescription)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun couplesOfAuntsUnclesAndGrandchildrenJoinOnlyTheirOwnFamilyAndTapsWorkWithoutTheScaler() {
        // Every person here shares one last name, so each node's description is the first name
        // followed by it. The other arguments give no carrier status and empty lists.
        fun person(first: String, relationship: Relationship, gender: Gender) =
            Person(first, "Lee", relationship, gender, CarrierStatus.NONE, emptyList(), false, emptyList())
        val me = person("Ann", Relationship.SELF, Gender.FEMALE)
        val mother = person("Mary", Relationship.MOTHER, Gender.FEMALE)
        val father = person("Jim", Relationship.FATHER, Gender.MALE)
        val aunt = person("Sue", Relationship.MATERNAL_AUNT, Gender.FEMALE)
        val uncle = person("Bob", Relationship.PATERNAL_UNCLE, Gender.MALE)
        val son = person("Tom", Relationship.CHILD, Gender.MALE)
        // One couple object is added to both parents, so both point at the same couple holding the
        // user.
        ParentPair(mother, father, mutableListOf(me)).let { mother.parentPairs += it; father.parentPairs += it }
        // The aunt's husband and the uncle's wife are UNKNOWN outsiders in childless couples. Each
        // sibling sits in the slot for their sex, with the female slot first.
        aunt.parentPairs += ParentPair(aunt, person("Ned", Relationship.UNKNOWN, Gender.MALE), mutableListOf())
        uncle.parentPairs += ParentPair(person("Liz", Relationship.UNKNOWN, Gender.FEMALE), uncle, mutableListOf())
        // A null partner leaves the user's couple with a partner placeholder, whose node is used
        // below.
        me.parentPairs += ParentPair(me, null, mutableListOf(son))
        // The son's own couple puts a further couple below the user's.
        son.parentPairs += ParentPair(son, person("Eve", Relationship.UNKNOWN, Gender.FEMALE), mutableListOf())
        // Grandparents are made with the two-argument Person constructor and carry the given
        // children, with the parent first.
        fun grandparents(grandmother: Relationship, grandfather: Relationship, vararg children: Person) =
            ParentPair(Person(grandmother, Gender.FEMALE), Person(grandfather, Gender.MALE), children.toMutableList())

        // This host is started without any fragment, and the chart becomes its whole content.
        val activity = Robolectric.buildActivity(PedigreeHostActivity::class.java).setup().get()
        // the chart as the PDF draws it: no pan or zoom
        val chart = BasicPedigreeChartView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.enableScaler, "false").build())
        // The model takes the user's name, then the paternal couple, then the maternal one.
        chart.model = PedigreeModel("Ann Lee",
            grandparents(Relationship.PATERNAL_GRANDMOTHER, Relationship.PATERNAL_GRANDFATHER, father, uncle),
            grandparents(Relationship.MATERNAL_GRANDMOTHER, Relationship.MATERNAL_GRANDFATHER, mother, aunt))
        activity.setContentView(chart)
        val canvas = ConnectorCanvas()
        // Drawing onto the recording canvas fills its connector list, which is checked below.
        chart.draw(canvas)
        val drawn = chart.nodes()
        val nodes = drawn.toMap()

        // the son is drawn once, in his own couple
        assertEquals(listOf("Tom Lee", "Eve Lee"), drawn.map { it.first }.filter { it == "Tom Lee" || it == "Eve Lee" })
        // a line from grandparents ends only at their own children: the aunt's husband and the
        // uncle's wife hang from neither side, the parents from both
        val centers = nodes.mapValues { it.value.exactCenterX() }
        // The four placeholder descriptions come in drawing order, maternal pair then paternal
        // pair, so chunking by two and averaging gives each couple's midpoint. For example,
        // centres at 100 and 300 give 200.
        val (maternal, paternal) = nodes.keys.filter { it.startsWith("We are missing") }.map { centers.getValue(it) }
            .chunked(2).map { (it[0] + it[1]) / 2 }
        // A connector matches when its left and right edges each lie within 1 px of the two x
        // positions, taken in either order. Heights are not compared.
        fun joined(from: Float, to: String) = canvas.connectors.any { line ->
            abs(line.left - minOf(from, centers.getValue(to))) < 1 && abs(line.right - maxOf(from, centers.getValue(to))) < 1
        }
        assertTrue(joined(maternal, "Sue Lee") && joined(paternal, "Bob Lee") && joined(maternal, "Mary Lee") && joined(paternal, "Jim Lee"))
        // The aunt's husband is tested against the paternal midpoint, and the uncle's wife against
        // the maternal one.
        assertFalse(joined(paternal, "Ned Lee"))
        assertFalse(joined(maternal, "Liz Lee"))
        // and the son's couple hangs from his parents' couple
        assertTrue(joined((centers.getValue("Ann Lee") + centers.getValue("This partner does not affect the risk analysis")) / 2, "Tom Lee"))

        var tapped: Person? = null
        // The replacement listener records only person taps; the other two callbacks do nothing.
        chart.onTouchListener = object : PedigreeChartOnTouchListener {
            override fun onPersonTapped(person: Person) { tapped = person }
            override fun onMissingPersonTapped(relationship: Relationship) {}
            override fun onPartnerTapped(myProfileName: String?) {}
        }
        // With the scaler off, the tap lands at the node's centre in view coordinates, with no pan
        // or zoom to undo.
        tap(chart, nodes.getValue("Sue Lee"))
        // assertEquals compares by Person's equals, so the person passed back must equal the aunt
        // built above.
        assertEquals(aunt, tapped)
    }
}
