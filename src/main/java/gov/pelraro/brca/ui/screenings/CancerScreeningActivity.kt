/*
 * Shows one cancer screening analysis, chosen by the screening type passed in the launch intent,
 * which also picks the title, image, result fragment and ScreeningProcessor. Each non-null
 * emission of the family profile list records the SELF profile's name, keeps the other relatives,
 * builds a pedigree model and runs the processor's analysis into resultsViewModel. Sharing builds
 * a PDF from those results and opens a share chooser, and it does nothing until the first emission
 * has produced a pedigree model. A non-cancelable progress dialog shows during PDF creation, and
 * its Cancel button sets a flag that stops the chooser from opening.
 */
package gov.pelraro.brca.ui.screenings

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.adobe.marketing.mobile.MobileCore
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.hdodenhof.circleimageview.CircleImageView
import gov.pelraro.brca.R
import gov.pelraro.brca.model.CancerScreeningType
import gov.pelraro.brca.model.CancerScreeningType.BREAST
import gov.pelraro.brca.model.CancerScreeningType.COLORECTAL
import gov.pelraro.brca.model.CancerScreeningType.OVARIAN
import gov.pelraro.brca.model.FamilyProfile
import gov.pelraro.brca.model.FamilyProfileViewModel
import gov.pelraro.brca.model.Relationship
import gov.pelraro.brca.share.ShareResults
import gov.pelraro.brca.ui.pedigreechart.PedigreeModel
import gov.pelraro.brca.ui.screenings.algorithms.BreastScreening
import gov.pelraro.brca.ui.screenings.algorithms.ColorectalScreening
import gov.pelraro.brca.ui.screenings.algorithms.OvarianScreening
import gov.pelraro.brca.ui.screenings.algorithms.ScreeningProcessor
import gov.pelraro.brca.ui.screenings.breast.BreastScreeningFragment
import gov.pelraro.brca.ui.screenings.colorectal.ColorectalScreeningFragment
import gov.pelraro.brca.ui.screenings.ovarian.OvarianScreeningFragment
import java.time.LocalDateTime

/**
 * Activity to display cancer screening results.
 * Three different cancer screening types are handled:
 * Colorectal, Breast and Ovarian
 */
class CancerScreeningActivity : AppCompatActivity() {
    /**
     * Both view models are scoped to this activity through viewModels(), so they outlive
     * configuration changes.
     */
    private val familyProfileViewModel: FamilyProfileViewModel by viewModels()
    private val resultsViewModel: ResultsViewModel by viewModels()

    /**
     * Assigned in onCreate before the profile observer is registered, because that observer calls
     * it.
     */
    private lateinit var screeningProcessor: ScreeningProcessor
    /**
     * Stays null until the first non-null profile list arrives, and shareResults returns without
     * doing anything while it is null.
     */
    private var pedigreeModel: PedigreeModel? = null
    private var screeningTitle = ""
    /**
     * Stays empty if no profile has the SELF relationship.
     */
    private var myProfileName = ""
    private lateinit var screeningType: CancerScreeningType
    private var familyProfiles = listOf<FamilyProfile>()

    private var pdfAlertDialog: AlertDialog? = null
    /**
     * Reset at the start of each share and set only by the dialog's Cancel button.
     */
    private var generatePdfCancelled = false

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_cancer_screening)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The cast throws if the extra is missing or is not a CancerScreeningType, so callers must
        // always supply it.
        screeningType = intent.extras?.get("EXTRA_SCREENING_TYPE") as CancerScreeningType

        title = when (screeningType) {
            COLORECTAL -> resources.getString(R.string.title_colorectal_cancer)
            BREAST -> resources.getString(R.string.title_breast_cancer)
            OVARIAN -> resources.getString(R.string.title_ovarian_cancer)
        }

        screeningProcessor = when (screeningType) {
            COLORECTAL -> ColorectalScreening(resources)
            BREAST -> BreastScreening(resources)
            OVARIAN -> OvarianScreening(resources)
        }

        screeningTitle = when (screeningType) {
            COLORECTAL -> resources.getString(R.string.your_colorectal_cancer_analysis)
            BREAST -> resources.getString(R.string.your_breast_cancer_analysis)
            OVARIAN -> resources.getString(R.string.your_ovarian_cancer_analysis)
        }
        findViewById<TextView>(R.id.screening_type_title).text = screeningTitle

        findViewById<CircleImageView>(R.id.screening_type_image_view).setImageResource(
            when (screeningType) {
                COLORECTAL -> R.drawable.ic_colon
                BREAST -> R.drawable.ic_breast
                OVARIAN -> R.drawable.ic_ovaries
            }
        )

        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container_view)
        // Adds a fragment when the container is empty, but keeps a restored fragment that is not
        // yet visible instead of replacing it.
        if (fragment == null || fragment.isVisible) {
            supportFragmentManager.beginTransaction().also { transaction ->
                when (screeningType) {
                    COLORECTAL -> transaction.replace(
                        R.id.fragment_container_view,
                        ColorectalScreeningFragment(),
                    )

                    BREAST -> transaction.replace(
                        R.id.fragment_container_view,
                        BreastScreeningFragment(),
                    )

                    OVARIAN -> transaction.replace(
                        R.id.fragment_container_view,
                        OvarianScreeningFragment(),
                    )
                }
                transaction.commit()
            }
        }

        // Runs again on every change to the profile list, so the name, relatives, pedigree and
        // analysis are all recomputed from the latest data.
        familyProfileViewModel.getAllFamilyProfiles.observe(this) { family ->
            if (family == null) return@observe

            // If no SELF profile is found, myProfileName keeps its previous value.
            family.find { it.relationship == Relationship.SELF }?.also {
                myProfileName = it.fullName
            }
            // Only the relatives go to the PDF, while the pedigree and the analysis below receive
            // the full list including SELF.
            familyProfiles = family.filter { it.relationship != Relationship.SELF }
            pedigreeModel = PedigreeModel.from(family, screeningType)
            screeningProcessor.runScreeningAnalysis(family, resultsViewModel)
        }

        // Built once here and reused for every share.
        pdfAlertDialog = MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialogTheme).apply {
            val pdfDialogView = layoutInflater.inflate(R.layout.dialog_generating_pdf, null)

            setTitle(resources.getString(R.string.generating_pdf))
            setView(pdfDialogView)
            // Cancel only sets the flag, so PDF creation keeps running and its result is ignored
            // when it completes.
            setNegativeButton(android.R.string.cancel) { dialog, id ->
                generatePdfCancelled = true
                dialog.dismiss()
            }
            // Back presses and outside touches cannot dismiss it, which leaves Cancel as the only
            // way to close it early.
            setCancelable(false)
        }.create()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_screening_results, menu)
        // The share item is hidden whenever the menu is created.
        menu.findItem(R.id.action_share).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_share -> {
                shareResults()
                MobileCore.trackAction(
                    "Share Results",
                    mapOf(
                        "gov.pelraro.appname" to "MFHP Cancer - Android"
                    )
                )
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Up simply finishes this activity instead of navigating to a declared parent.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun shareResults() {
        // Cleared so that a cancel from an earlier share does not suppress this one.
        generatePdfCancelled = false
        pedigreeModel?.also {
            pdfAlertDialog?.show()
            val shareResults = ShareResults(this, resources)
            // Combines the activity title with the current local date and time, which gives each
            // share a different file name.
            val fileName = "${title}-${LocalDateTime.now()}.pdf"

            val screeningAnalysis = when (screeningType) {
                COLORECTAL -> resources.getString(R.string.colorectal_cancer_analysis)
                BREAST -> resources.getString(R.string.breast_cancer_analysis)
                OVARIAN -> resources.getString(R.string.ovarian_cancer_analysis)
            }

            val bodyPlainText = resources.getString(
                R.string.shared_pdf_body_text,
                myProfileName,
                screeningAnalysis
            )

            shareResults.createPdfInCacheDir(
                fileName,
                myProfileName,
                screeningType,
                resultsViewModel,
                it,
                familyProfiles,
                object : ShareResults.OnPdfCreatedListener {
                    override fun onComplete(cacheFilePath: String) {
                        // Dismissed even after a cancel, and dismissing a dialog that is no longer
                        // showing has no effect.
                        pdfAlertDialog?.dismiss()

                        if (!generatePdfCancelled) {
                            // runOnUiThread runs the block at once on the main thread, or posts it
                            // there from any other thread.
                            runOnUiThread {
                                try {
                                    val shareIntent = shareResults.buildIntent(
                                        cacheFilePath,
                                        screeningTitle,
                                        bodyPlainText,
                                        "text/plain"
                                    )
                                    startActivity(Intent.createChooser(shareIntent, null))
                                } catch (e: Exception) {
                                    // Failures are only printed, so the user sees the dialog close
                                    // with no chooser.
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
            )
        }
    }
}
