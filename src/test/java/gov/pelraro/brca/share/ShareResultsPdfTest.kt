/*
 * Checks the PDF that ShareResults writes into the app cache. The first test fills a results view
 * model with no risk factors, builds a two-person pedigree and passes a listener. It then blocks
 * on a latch until the listener reports the file path, and reopens the file with PDFBox to check
 * the page count, the header and footer text on each page, the embedded images and the link
 * annotations. The second test checks that the bitmap helper sizes the footer logo from dp by
 * screen density and returns null for a drawable with no intrinsic size.
 */
package gov.pelraro.brca.share

import android.os.Looper
import gov.pelraro.brca.R
import gov.pelraro.brca.model.CancerScreeningType
import gov.pelraro.brca.model.FamilyProfile
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.model.Relationship
import gov.pelraro.brca.ui.pedigreechart.PedigreeModel
import gov.pelraro.brca.ui.screenings.ResultsViewModel
import gov.pelraro.brca.utils.getBitmapFromDrawable
import java.io.File
import java.time.LocalDate
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The PDF ShareResults writes: its pages, running header and footer, and the parts it is built from. */
@RunWith(RobolectricTestRunner::class)
class ShareResultsPdfTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The last name is fixed, so fullName is the first name plus " Example": "Bob" gives "Bob
     * Example", which the page-three assertion looks for.
     */
    private fun person(first: String, relationship: Relationship, sex: Gender) = FamilyProfile().apply {
        firstName = first
        lastName = "Example"
        fullName = "$first Example"
        this.relationship = relationship
        sexAssignedAtBirth = sex
        dateOfBirth = LocalDate.of(1970, 1, 1)
    }

    @Test
    fun noRiskFactorsGivesAverageRiskOnFourPagesWithHeaderLogoFooterAndLinks() {
        val me = person("Ann", Relationship.SELF, Gender.FEMALE)
        val father = person("Bob", Relationship.FATHER, Gender.MALE)
        val results = ResultsViewModel().apply {
            setRiskFactors(emptySet())
            setTalkToYourDoctorList(emptyList())
            setItem1Text("Discuss screening options")
            setItem2Text("Update your family")
            setItem3Link("Read [about screening](https://example.org/screening)")
            setItem4Link("See [the guidelines](https://example.org/guidelines)")
            setReferencesList(listOf("[Reference one](https://example.org/reference-1)"))
        }
        // Runs anything the setters posted to the main looper, so the view model holds its values
        // before the PDF is built from it.
        shadowOf(Looper.getMainLooper()).idle()

        // onComplete may run on any thread; path is assigned before countDown, so once await
        // returns true the test thread sees the path.
        val written = CountDownLatch(1)
        var path = ""
        // The father is also passed alone in a list, and page three is expected to carry his name.
        ShareResults(context, context.resources).createPdfInCacheDir(
            "average.pdf", "Ann Example", CancerScreeningType.BREAST, results,
            PedigreeModel.from(listOf(me, father), CancerScreeningType.BREAST), listOf(father),
            object : ShareResults.OnPdfCreatedListener {
                override fun onComplete(cacheFileAbsolutePath: String) {
                    path = cacheFileAbsolutePath
                    written.countDown()
                }
            })
        // await gives false after 60 seconds instead of hanging, so a listener that is never
        // called fails with "PDF written".
        assertTrue("PDF written", written.await(60, TimeUnit.SECONDS))
        // The file name given is resolved inside context.cacheDir, and the listener reports that
        // absolute path.
        assertEquals(File(context.cacheDir, "average.pdf").absolutePath, path)

        // use closes the loaded document even when an assertion inside throws.
        Loader.loadPDF(File(path)).use { pdf ->
            // results, pedigree chart, pedigree table, references: each part starts a new page
            assertEquals(4, pdf.numberOfPages)
            // Setting startPage and endPage to the same 1-based n limits the stripper to that
            // page, so pages[0] holds page one's text only.
            val pages = (1..4).map { n ->
                PDFTextStripper().apply { startPage = n; endPage = n }.getText(pdf)
            }
            pages.forEachIndexed { i, text ->
                assertTrue(text, text.contains("Ann Example"))
                // i is zero-based, so the second page must read "Page 2 of 4".
                assertTrue(text, text.contains("Page ${i + 1} of 4"))
                // Only the shape of a yyyy-MM-dd HH:mm:ss timestamp is checked, not its value.
                assertTrue(text, Regex("""\d{4}-\d\d-\d\d \d\d:\d\d:\d\d""").containsMatchIn(text))
            }
            // The 0 between the two labels follows from the empty risk factor set passed above.
            assertTrue(pages[0], pages[0].contains(context.getString(R.string.average_risk) + " | 0 " +
                    context.getString(R.string.risk_factors)))
            assertTrue(pages[1], pages[1].contains(context.getString(R.string.your_pedigree_chart)))
            assertTrue(pages[2], pages[2].contains("Bob Example"))
            assertTrue(pages[3], pages[3].contains("Reference one"))

            // the footer's logo (cdc_logo_2, 160 x 48 dp) is on every page; the chart bitmap is
            // 2000 px wide
            val logo = context.getBitmapFromDrawable(R.drawable.cdc_logo_2)!!
            // Embedded images carry no resource id, so the logo is recognised on each page by
            // matching the bitmap's pixel width and height.
            pdf.pages.forEach { page ->
                assertTrue(images(page).any { it.width == logo.width && it.height == logo.height })
            }
            // getPage is zero-based, so index 1 is the second page, the pedigree chart.
            assertTrue(images(pdf.getPage(1)).any { it.width == 2000 })

            // Links are gathered page by page in order, and the cast fails the test if a link
            // carries a non-URI action. Only the markdown links from items 3 and 4 and the
            // reference are expected, in that order. Items 1 and 2 are plain text and add none.
            val links = pdf.pages.flatMap { page -> page.annotations.filterIsInstance<PDAnnotationLink>() }
                .map { (it.action as PDActionURI).uri }
            assertEquals(
                listOf("https://example.org/screening", "https://example.org/guidelines",
                    "https://example.org/reference-1"),
                links
            )
        }
    }

    /**
     * Only XObjects named directly in the page's own resources are searched, and non-image
     * XObjects such as forms are dropped.
     */
    private fun images(page: PDPage): List<PDImageXObject> =
        page.resources.xObjectNames.map { page.resources.getXObject(it) }.filterIsInstance<PDImageXObject>()

    @Test
    fun drawablesWithoutIntrinsicSizeGiveNoBitmap() {
        val logo = context.getBitmapFromDrawable(R.drawable.cdc_logo_2)!!
        // toInt truncates: density 2.625 gives 420 x 126 px, and density 1.0 gives 160 x 48.
        val density = context.resources.displayMetrics.density
        assertEquals((160 * density).toInt(), logo.width)
        assertEquals((48 * density).toInt(), logo.height)
        // a plain colour has no size to draw it at
        assertNull(context.getBitmapFromDrawable(android.R.drawable.screen_background_light))
    }
}
