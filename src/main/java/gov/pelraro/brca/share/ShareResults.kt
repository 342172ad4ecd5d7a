/*
 * Builds a shareable PDF of a cancer screening result and the share intent that sends it.
 * createPdfInCacheDir works on a background thread: it loads bundled fonts, turns the logo and a
 * drawn pedigree chart into base64 PNGs, and builds an HTML page from the view model and family
 * profiles. iText then converts that page into a file in the cache directory. The absolute path
 * goes to the listener, and the caller can pass it to buildIntent to attach the file through a
 * FileProvider content URI.
 */
package gov.pelraro.brca.share

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Base64
import android.util.Xml
import androidx.core.content.FileProvider
import com.itextpdf.html2pdf.ConverterProperties
import com.itextpdf.html2pdf.HtmlConverter
import com.itextpdf.html2pdf.resolver.font.DefaultFontProvider
import com.itextpdf.io.font.FontProgramFactory
import com.itextpdf.kernel.pdf.PdfWriter
import gov.pelraro.brca.R
import gov.pelraro.brca.model.CancerScreeningType
import gov.pelraro.brca.model.FamilyProfile
import gov.pelraro.brca.ui.pedigreechart.BasicPedigreeChartView
import gov.pelraro.brca.ui.pedigreechart.PedigreeModel
import gov.pelraro.brca.ui.profiles.CancerUtils
import gov.pelraro.brca.ui.profiles.RelationshipUtils
import gov.pelraro.brca.ui.screenings.ResultsViewModel
import gov.pelraro.brca.utils.getBitmapFromDrawable
import gov.pelraro.brca.utils.getMarkdownAsHtmlLinks
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.concurrent.thread
import org.apache.commons.io.IOUtils

/**
 * Holds the context and resources used for assets, strings, drawables, preferences and the
 * FileProvider lookup.
 */
class ShareResults(
    val context: Context,
    val resources: Resources
) {
    /**
     * Called from the worker thread started in createPdfInCacheDir, not from the caller's thread,
     * once the PDF has been written.
     */
    interface OnPdfCreatedListener {
        fun onComplete(cacheFileAbsolutePath: String)
    }

    fun createPdfInCacheDir(
        pdfFilename: String,
        myProfileName: String,
        screeningType: CancerScreeningType,
        resultsViewModel: ResultsViewModel,
        pedigreeModel: PedigreeModel,
        familyProfiles: List<FamilyProfile>,
        createdListener: OnPdfCreatedListener
    ) {
        // All file, bitmap and conversion work runs here, so the method returns at once and the
        // result arrives only through createdListener.
        thread {
            // If a file with this name already exists, createNewFile leaves it in place, and
            // PdfWriter below writes over its contents.
            val file = File(context.cacheDir, pdfFilename)
            file.createNewFile()
            val converterProperties = ConverterProperties()
            // The three false flags register no standard PDF fonts, no shipped fonts and no system
            // fonts, so the converter can only use the three asset fonts added below.
            val fontProvider = DefaultFontProvider(
                false,
                false,
                false
            )
            // These faces supply the families named in the CSS: Roboto Condensed at weight 300 for
            // h1, Roboto 700 for table headers and Roboto regular for body text.
            resources.assets.open("roboto_condensed_v19_latin_300.woff").use { stream ->
                val font = FontProgramFactory.createFont(IOUtils.toByteArray(stream))
                fontProvider.addFont(font)
            }
            resources.assets.open("roboto_v20_latin_700.woff").use { stream ->
                val font = FontProgramFactory.createFont(IOUtils.toByteArray(stream))
                fontProvider.addFont(font)
            }
            resources.assets.open("roboto_v20_latin_regular.woff").use { stream ->
                val font = FontProgramFactory.createFont(IOUtils.toByteArray(stream))
                fontProvider.addFont(font)
            }
            converterProperties.fontProvider = fontProvider
            // Lets the custom factory handle one element name during conversion; every other tag
            // uses iText's default workers.
            converterProperties.tagWorkerFactory = ShareResultsTagWorkerFactory()

            // The logo PNG is embedded as a data URI in the @page bottom-left margin box, so the
            // PDF needs no external image file.
            val cdcLogoBase64 =
                ByteArrayOutputStream().use { byteArrayOutputStream ->
                    context.getBitmapFromDrawable(R.drawable.cdc_logo_2)
                        ?.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
                    return@use Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
                }

            // The chart is drawn off-screen to a bitmap, and its base64 PNG is placed in the img
            // tag on the pedigree chart page.
            val pedigreeChartImage =
                ByteArrayOutputStream().use { byteArrayOutputStream ->
                    createPedigreeChart(pedigreeModel)
                        .compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
                    return@use Base64.encodeToString(
                        byteArrayOutputStream.toByteArray(),
                        Base64.DEFAULT
                    )
                }

            // The when covers all three screening types, and the chosen string fills the
            // shared_pdf_title heading.
            val title = resources.let {
                when (screeningType) {
                    CancerScreeningType.BREAST -> it.getString(R.string.your_breast_cancer_analysis)
                    CancerScreeningType.OVARIAN -> it.getString(R.string.your_ovarian_cancer_analysis)
                    CancerScreeningType.COLORECTAL -> it.getString(R.string.your_colorectal_cancer_analysis)
                }
            }
            // A null riskFactors value still yields an empty "<ul></ul>", so the template always
            // gets a well-formed list.
            val riskFactorsListTags = "<ul>".let {
                var str = it
                resultsViewModel.riskFactors.value?.forEach { riskFactor -> str += "<li>$riskFactor</li>"}
                str + "</ul>"
            }
            // This list is placed in the ordered list just after item1Text, so its bullets appear
            // under the first next step.
            val itemList1Tags = "<ul>".let {
                var str = it
                resultsViewModel.talkToYourDoctorList.value?.forEach { item -> str += "<li>$item</li>" }
                str + "</ul>"
            }
            // Starts with a header row of localized column names, and one row is added below for
            // each family profile.
            val pedigreeTableTags =
                StringBuilder("<table class=\"pedigree_table\">").let {
                    it.append("""
                <tr>
                    <th>${resources.getString(R.string.name)}</th>
                    <th>${resources.getString(R.string.relationship)}</th>
                    <th>${resources.getString(R.string.cancer_history)}</th>
                </tr>
                """.trimIndent())
                    // Rows keep the order of familyProfiles. A profile with no relevant cancers
                    // gets an empty history cell.
                    familyProfiles.forEach { profile ->
                        val relevantCancers = profile.getRelevantCancers(screeningType)
                        // Only the profile's cancers that matter for this screening type
                        val cancerHistory = profile.getCancerHistoryTypes()
                            .intersect(relevantCancers.toSet())
                            .joinToString("<br>") { type ->
                            CancerUtils.getCancerDescription(
                                resources,
                                type,
                                profile
                            )
                        }
                        it.append("""
                    <tr>
                        <td>${profile.fullName}</td>
                        <td>${RelationshipUtils.getDescription(resources, profile.relationship)}</td>
                        <td>$cancerHistory</td>
                    </tr>
                    """.trimIndent())
                    }
                    // Returns the StringBuilder itself, and the template interpolates it through
                    // toString.
                    return@let it.append("</table>")
            }
            // Each reference is markdown converted to HTML links before it is wrapped in a list
            // item.
            val references = "<ul>".let {
                var str = it
                resultsViewModel.referencesList.value?.forEach { link -> str += "<li>${link.getMarkdownAsHtmlLinks}</li>" }
                str + "</ul>"
            }
            // Page margin boxes put the profile name and the current time at the top, "page X of
            // Y" at the bottom right and the logo at the bottom left. Chart, table and references
            // each begin a new page. The risk line depends on the count: 0 factors gives
            // average_risk and "0" with the plural string, 1 gives increased_risk with the
            // singular, and 3 gives increased_risk with the plural.
            val htmlContent = StringBuilder("""
                <html>
                    <head>
                        <style>
                            body {
                                font-family: Roboto;
                            }
                            h1 {
                                font-family: Roboto Condensed;
                                font-weight: 300;
                                font-size: 38px;
                            }
                            li {
                                margin: 10px 0;
                            }
                            .pedigree_table {
                                border-collapse: collapse;
                                width: 80%;
                            }
                            .pedigree_table th {
                                font-weight: 700;
                            }
                            .pedigree_table th:nth-child(1) { width: 50%; }
                            .pedigree_table th, td {
                                text-align: left;
                                padding: 20px 10px;
                            }
                            .pedigree_table tr:nth-child(even) { background-color: #e5e2e5; }
                            @page {
                                font-family: Roboto;
                                @top-left {
                                    content: "$myProfileName";
                                }
                                @top-right {
                                    content: "${SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())}";
                                }
                                @bottom-right {
                                    content: "${resources.getString(R.string.page)} " counter(page) " ${resources.getString(R.string.of)} " counter(pages);
                                }
                                @bottom-left {
                                    content: url(data:image/png;base64,$cdcLogoBase64);
                                    margin-bottom:10px;
                                    max-width: 25%;
                                }
                            }
                        </style>
                    </head>
                    <body>
                    <h1>${resources.getString(R.string.shared_pdf_title, title)}</h1>
                        <h2>${resources.getString(R.string.today_s_results)}</h2>
                        <p>${resources.getString(if ((resultsViewModel.riskFactors.value?.size ?: 0) > 0) R.string.increased_risk else R.string.average_risk)} | ${resultsViewModel.riskFactors.value?.size ?: 0} ${
                            resources.getString(
                                if ((resultsViewModel.riskFactors.value?.size ?: 0) == 1) R.string.risk_factor else R.string.risk_factors
                            )}</p>
                        $riskFactorsListTags
                        <h2>${resources.getString(R.string.what_to_do_next)}</h2>
                        <ol>
                            <li>${resultsViewModel.item1Text.value}</li>
                            $itemList1Tags
                            <li>${resultsViewModel.item2Text.value}</li>
                            <li>${resultsViewModel.item3Link.value?.getMarkdownAsHtmlLinks}</li>
                            <li>${resultsViewModel.item4Link.value?.getMarkdownAsHtmlLinks}</li>
                        </ol>
                        <div style="page-break-before: always;">
                            <h2>${resources.getString(R.string.your_pedigree_chart)}</h2>
                            <img src="data:image/png;base64, $pedigreeChartImage" style="max-width:100%;"/>
                        </div>
                        <div style="page-break-before: always;">
                            <h2>${resources.getString(R.string.your_pedigree_table)}</h2>
                            $pedigreeTableTags
                        </div>
                        <div style="page-break-before: always;">
                            <h2>${resources.getString(R.string.references_title)}</h2>
                            $references
                        </div>
                    </body>
                </html>
            """.trimIndent())

            // Blocking call that parses the HTML, applies the fonts and tag workers, and writes
            // the finished PDF through PdfWriter into the cache file.
            HtmlConverter.convertToPdf(
                htmlContent.toString(),
                PdfWriter(file),
                converterProperties
            )
            // Runs only after convertToPdf returns, so the path refers to a complete file.
            createdListener.onComplete(file.absolutePath)
        }
    }

    /**
     * Measures the chart at full size, then draws it onto a bitmap exactly widthLimit pixels wide.
     */
    private fun createPedigreeChart(pedigreeModel: PedigreeModel): Bitmap {
        // next() moves past START_DOCUMENT and nextTag() lands on the root element, so
        // asAttributeSet reads that element's attributes; a parse error is printed and the parser
        // is used where it stopped.
        val xmlAttrs = resources.getXml(R.xml.attr_share_pedigree_chart).let { parser ->
            try {
                parser.next()
                parser.nextTag()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return@let Xml.asAttributeSet(parser)
        }
        val unclippedSizeBox = BasicPedigreeChartView.measureUnclippedSize(context, xmlAttrs, pedigreeModel)
        // With an unclipped width of 4000, scaleFactor is 2000/4000 = 0.5. With a width of 1500 it
        // is 1, and the chart is drawn unscaled on the 2000-wide bitmap, leaving the rest of the
        // width blank.
        val widthLimit = 2000
        // Shrink charts wider than the bitmap so they fit horizontally
        val scaleFactor = if (unclippedSizeBox.width > widthLimit) widthLimit.toFloat() / unclippedSizeBox.width.toFloat() else 1f
        val pedigreeChartView = BasicPedigreeChartView(context, xmlAttrs)
        // The width is always widthLimit, and the height is taken straight from the unclipped
        // measurement.
        val bitmap = Bitmap.createBitmap(widthLimit, unclippedSizeBox.height, Bitmap.Config.ARGB_8888)
        // The model and scale must be set before draw, because the view draws whatever state it
        // holds at that moment.
        Canvas(bitmap).let {
            pedigreeChartView.model = pedigreeModel
            pedigreeChartView.scaleFactor = scaleFactor
            pedigreeChartView.draw(it)
        }
        return bitmap
    }

    /**
     * Packs the PDF at filePath into an ACTION_SEND intent with a subject, body text and an
     * optional preset recipient.
     */
    fun buildIntent(filePath: String, title: String, plainText: String, type: String): Intent? {
        // Returns null when the preferences object is unavailable, so callers must handle a
        // missing intent.
        val sharedPreferences =
            context.getSharedPreferences("app_shared_prefs", Context.MODE_PRIVATE)
                ?: return null
        // A stored address, read with an empty default, is placed in EXTRA_EMAIL as a one-element
        // array.
        val recipientEmailOverride =
            sharedPreferences.getString(
                "email_address",
                ""
            )
        val intent = Intent(Intent.ACTION_SEND).also {
            it.type = type
            it.putExtra(Intent.EXTRA_EMAIL, arrayOf(recipientEmailOverride))
            it.putExtra(Intent.EXTRA_SUBJECT, "${resources.getString(R.string.app_name)}: $title")
            // A custom extra carrying only the file's name, without its directory.
            it.putExtra("EXTRA_FILENAME", File(filePath).name)
            it.putExtra(Intent.EXTRA_TEXT, plainText)
        }

        // The attachment is a content URI under the authority "<package>.provider"; getUriForFile
        // throws IllegalArgumentException if the file is outside the provider's configured roots.
        intent.putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(
                context,
                "${context.applicationContext.packageName}.provider",
                File(filePath)
            )
        )
        // NEW_TASK allows the intent to be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    /**
     * MIME type for sharing plain text, kept as a constant.
     */
    companion object {
        const val SHARE_TEXT_PLAIN_DATA_MIME_TYPE = "text/plain"
    }
}
