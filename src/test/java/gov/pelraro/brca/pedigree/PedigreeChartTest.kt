package gov.pelraro.brca.pedigree

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import gov.pelraro.brca.R
import gov.pelraro.brca.model.Cancer
import gov.pelraro.brca.model.CancerScreeningType
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.model.Relationship
import gov.pelraro.brca.ui.pedigreechart.BasicPedigreeChartView
import gov.pelraro.brca.ui.profiles.CancerUtils
import gov.pelraro.brca.ui.profiles.RelationshipUtils
import gov.pelraro.brca.ui.screenings.PedigreeChartFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PedigreeChartTest {

    private fun tap(view: View, bounds: Rect) {
        val time = SystemClock.uptimeMillis()
        val x = bounds.exactCenterX()
        val y = bounds.exactCenterY()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            MotionEvent.obtain(time, time, action, x, y, 0).apply {
                view.dispatchTouchEvent(this)
                recycle()
            }
        }
    }

    private fun RecyclerView.texts() = (0 until childCount).map {
        getChildAt(it).findViewById<TextView>(R.id.text_view).text.toString()
    }

    @Test
    fun chartPlacesTheFamilyAndTapsOpenTheMatchingSheets() {
        val fragment = PedigreeChartFragment.newInstance(CancerScreeningType.BREAST)
        val activity = hostFragment(
            fragment,
            profile("Ann", "Lee", Relationship.SELF, Gender.FEMALE),
            profile("Mary", "Lee", Relationship.MOTHER, Gender.FEMALE) {
                hasHistoryBreastCancer = true
                hasHistoryLungCancer = true
                hasBRCA1BRCA2OrRelatedGene = true
            },
            profile("Tom", "Lee", Relationship.CHILD, Gender.MALE),
        )
        val res = activity.resources
        val chart = activity.findViewById<BasicPedigreeChartView>(R.id.basic_pedeigree_chart_view)
        waitUntil("the chart's model") { chart.model != null }
        // Robolectric lays views out but draws no frames: draw one as the screen would
        chart.draw(Canvas(Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888)))
        val provider = chart.accessibilityNodeProvider

        // every drawn object is an accessibility node, row by row
        val nodes = (0 until provider.createAccessibilityNodeInfo(View.NO_ID)!!.childCount)
            .map { provider.createAccessibilityNodeInfo(it)!! }
        fun missing(relationship: Relationship) =
            "We are missing a profile for your ${RelationshipUtils.getDescription(res, relationship)}"
        val partner = "This partner does not affect the risk analysis"
        assertEquals(
            listOf(
                missing(Relationship.MATERNAL_GRANDMOTHER), missing(Relationship.MATERNAL_GRANDFATHER),
                missing(Relationship.PATERNAL_GRANDMOTHER), missing(Relationship.PATERNAL_GRANDFATHER),
                "Mary Lee", missing(Relationship.FATHER),
                "Ann Lee", partner,
                "Tom Lee",
            ),
            nodes.map { it.contentDescription.toString() }
        )
        val bounds = nodes.associate { node -> node.contentDescription.toString() to Rect().also { node.getBoundsInParent(it) } }

        // a known person: her details
        tap(chart, bounds.getValue("Mary Lee"))
        waitUntil("the person sheet") { fragment.childFragmentManager.findFragmentByTag("person_details_bottom_sheet")?.view != null }
        val person = fragment.childFragmentManager.findFragmentByTag("person_details_bottom_sheet") as DialogFragment
        val sheet = person.requireView()
        assertEquals("Mary Lee", sheet.findViewById<TextView>(R.id.profile_name).text.toString())
        waitUntil("the sheet's lists") { sheet.findViewById<RecyclerView>(R.id.cancer_history_recycler_view).childCount == 2 }
        assertEquals(listOf(res.getString(R.string.mother)), sheet.findViewById<RecyclerView>(R.id.relationship_recycler_view).texts())
        assertEquals(listOf(res.getString(R.string.has_brca1_brca2_or_related_gene)),
            sheet.findViewById<RecyclerView>(R.id.risk_factors_recycler_view).texts())
        // the breast cancer counts for this screening and is starred, the lung cancer does not
        assertEquals(
            listOf(CancerUtils.getCancerDescription(res, Cancer.BREAST) + "*",
                CancerUtils.getCancerDescription(res, Cancer.LUNG)),
            sheet.findViewById<RecyclerView>(R.id.cancer_history_recycler_view).texts()
        )
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.cancers_referenced_explanation_view).visibility)
        sheet.findViewById<MaterialButton>(R.id.close_button).performClick()
        waitUntil("the person sheet to close") { fragment.childFragmentManager.findFragmentByTag("person_details_bottom_sheet") == null }

        // the missing father
        tap(chart, bounds.getValue(missing(Relationship.FATHER)))
        waitUntil("the missing person sheet") { fragment.childFragmentManager.findFragmentByTag("missing_person_bottom_sheet")?.view != null }
        val missingSheet = fragment.childFragmentManager.findFragmentByTag("missing_person_bottom_sheet")!!.requireView()
        assertEquals(missing(Relationship.FATHER), missingSheet.findViewById<TextView>(R.id.missing_person_description).text.toString())

        // the partner beside the user
        tap(chart, bounds.getValue(partner))
        waitUntil("the partner sheet") { fragment.childFragmentManager.findFragmentByTag("partner_bottom_sheet")?.view != null }
        val partnerSheet = fragment.childFragmentManager.findFragmentByTag("partner_bottom_sheet")!!.requireView()
        assertEquals(partner, partnerSheet.findViewById<TextView>(R.id.partner_description).text.toString())
        assertTrue(partnerSheet.findViewById<TextView>(R.id.partner_analysis_for).text.contains("Ann Lee"))
    }
}
