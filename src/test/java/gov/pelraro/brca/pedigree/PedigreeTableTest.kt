/*
 * Hosts the pedigree table fragment for the colorectal screening over four stored profiles and
 * reads its rows by name. It checks that the user's own profile gets no row and that each row
 * lists only the cancers relevant to the screening, with a spoken description. It also checks that
 * relationships show both as text and as a spoken phrase, and that row backgrounds alternate.
 */
package gov.pelraro.brca.pedigree

import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import gov.pelraro.brca.R
import gov.pelraro.brca.model.CancerScreeningType
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.model.Relationship
import gov.pelraro.brca.ui.screenings.PedigreeTableFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PedigreeTableTest {

    @Test
    fun tableListsEveryRelativeWithTheCancersRelevantToTheScreening() {
        val activity = hostFragment(
            PedigreeTableFragment.newInstance(CancerScreeningType.COLORECTAL),
            profile("Ann", "Lee", Relationship.SELF, Gender.FEMALE) { hasHistoryColonCancer = true },
            // breast is not a colorectal cancer; colon and stomach are
            profile("Mary", "Lee", Relationship.MOTHER, Gender.FEMALE) {
                hasHistoryBreastCancer = true
                hasHistoryColonCancer = true
                hasHistoryStomachCancer = true
            },
            profile("Bob", "Lee", Relationship.PATERNAL_UNCLE, Gender.MALE) { hasHistoryLungCancer = true },
            profile("Sam", "Lee", Relationship.BROTHER, Gender.MALE),
        )
        val res = activity.resources
        val list = activity.findViewById<RecyclerView>(R.id.pedigree_table_recycler_view)
        // Rows are read as attached children, so both a nonzero adapter count and a laid-out child
        // are needed before reading.
        waitUntil("the table rows") { (list.adapter?.itemCount ?: 0) > 0 && list.childCount > 0 }

        // one row per relative, the user's own profile left out
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // Rows are keyed by name; the names here are distinct, so no row is lost.
        val byName = rows.associateBy { it.findViewById<TextView>(R.id.profile_name_text_view).text.toString() }
        assertEquals(setOf("Mary Lee", "Bob Lee", "Sam Lee"), byName.keys)
        // The adapter count confirms that no row exists beyond those attached.
        assertEquals(3, list.adapter!!.itemCount)

        fun status(name: String) = byName.getValue(name).findViewById<TextView>(R.id.cancer_status_text_view)
        fun relationship(name: String) = byName.getValue(name).findViewById<TextView>(R.id.relationship_to_you_text_view)

        val colon = res.getString(R.string.colon_cancer)
        val stomach = res.getString(R.string.stomach_cancer)
        // Relevant cancers are joined with newlines, and the mother's breast cancer is left out.
        assertEquals("$colon\n$stomach", status("Mary Lee").text.toString())
        assertEquals("Has history of $colon\n$stomach", status("Mary Lee").contentDescription)
        // Lung cancer is not relevant to this screening, so the uncle's text is empty and his
        // description reads as no history.
        assertEquals("", status("Bob Lee").text.toString())
        assertEquals("Has no history of cancer", status("Bob Lee").contentDescription)
        assertEquals("Has no history of cancer", status("Sam Lee").contentDescription)

        assertEquals(res.getString(R.string.mother), relationship("Mary Lee").text.toString())
        // The spoken relationship puts "Your" before the relationship name.
        assertEquals("Your ${res.getString(R.string.paternal_uncle)}", relationship("Bob Lee").contentDescription)
        assertEquals(res.getString(R.string.brother), relationship("Sam Lee").text.toString())

        // rows shaded alternately
        val shades = rows.map { (it.background as ColorDrawable).color }
        val even = res.getColor(R.color.colorPedigreeChartEvenRows, null)
        val odd = res.getColor(R.color.colorPedigreeChartOddRows, null)
        // Position 0 takes the even colour, so three rows shade even, odd, even.
        assertEquals(listOf(even, odd, even), shades)
    }
}
