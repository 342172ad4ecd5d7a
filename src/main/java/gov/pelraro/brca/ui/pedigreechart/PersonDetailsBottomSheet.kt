/*
 * Shows a pedigree chart person's name, risk factors, cancer history and relationship in a bottom
 * sheet that opens fully expanded. Callers build it through newInstance, which packs the four
 * values into the fragment arguments. onCreate copies them into fields, and onViewCreated later
 * reads those fields to fill three lists that do not scroll vertically. Each list falls back to a
 * single "none" or "unknown" bullet when it has no data. An explanation panel appears only if at
 * least one cancer is marked relevant to the analysis.
 */
package gov.pelraro.brca.ui.pedigreechart

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import gov.pelraro.brca.R
import gov.pelraro.brca.ui.profiles.CancerUtils
import gov.pelraro.brca.ui.screenings.BulletItem
import gov.pelraro.brca.ui.screenings.BulletedTextAdapter

/**
 * Bottom sheet dialog fragment showing the details of a person in the pedigree chart.
 */
class PersonDetailsBottomSheet : BottomSheetDialogFragment() {

    /**
     * These stay null until onCreate reads the arguments, and they also stay null if no arguments
     * were set; onViewCreated treats null the same as an empty list.
     */
    private var profileName: String? = null
    private var riskFactorResIds: List<Int>? = null
    private var cancerHistory: List<CancerHistoryItem>? = null
    private var relationshipToMe: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        profileName = arguments?.getString(ARG_PROFILE_NAME)
        riskFactorResIds = arguments?.getIntegerArrayList(ARG_RISK_FACTORS)
        // The items come back from the Bundle as the Parcelable CancerHistoryItem objects that
        // newInstance stored.
        cancerHistory = arguments?.getParcelableArrayList(ARG_CANCER_HISTORY)
        relationshipToMe = arguments?.getString(ARG_RELATIONSHIP_TO_ME)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.person_details_bottom_sheet, container, false)

    // Expand the bottom sheet to max height
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            // The state is set on the dialog's behavior before the dialog is shown, so the sheet
            // opens at full height rather than at its peek height.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Update text of person name.
        requireView().findViewById<TextView>(R.id.profile_name).text = profileName

        // Load risk factors to recyclerview.
        val riskFactors = mutableListOf<BulletItem>()

        // Each id is resolved here as a string resource; an id that is not a string resource makes
        // getString throw Resources.NotFoundException.
        riskFactorResIds?.forEach { resId ->
            riskFactors.add(BulletItem(resources.getString(resId)))
        }

        // If the ids are null or empty, the list holds one "none" bullet, so the section never
        // renders blank.
        if (riskFactors.size == 0) {
            riskFactors.add(BulletItem(resources.getString(R.string.none)))
        }

        requireView().findViewById<RecyclerView>(R.id.risk_factors_recycler_view).apply {
            // Use a linear manager so that the recycler view acts like a basic linear list.
            layoutManager = object : LinearLayoutManager(context) {
                // With vertical scrolling disabled, this list never scrolls or takes vertical
                // drags itself.
                override fun canScrollVertically() = false
            }
        }

        requireView().findViewById<RecyclerView>(R.id.risk_factors_recycler_view).adapter = BulletedTextAdapter(riskFactors)

        // Load cancer history to recycler view.
        val cancers = mutableListOf<BulletItem>()
        // Set to true once any cancer is relevant to the analysis; this flag alone decides whether
        // the explanation panel below is shown.
        var cancersAnalyzed = false

        cancerHistory?.forEach {
            // Every entry is given the highlight color; the relevantToAnalysis flag, passed twice,
            // is the only value that differs between items.
            cancers.add(
                BulletItem(
                    CancerUtils.getCancerDescription(resources, it.cancer, it.otherCancerDescription),
                    it.relevantToAnalysis,
                    it.relevantToAnalysis,
                    // Highlight color for cancers used in the analysis.
                    resources.getColor(R.color.colorIncreasedRisk, null)
                )
            )

            if (it.relevantToAnalysis) {
                cancersAnalyzed = true
            }
        }

        // The "none" fallback is built with the one-argument BulletItem, so it gets no flags and
        // no color.
        if (cancers.size == 0) {
            cancers.add(BulletItem(resources.getString(R.string.none)))
        }

        requireView().findViewById<RecyclerView>(R.id.cancer_history_recycler_view).apply {
            // Use a linear manager so that the recycler view acts like a basic linear list.
            layoutManager = object : LinearLayoutManager(this@PersonDetailsBottomSheet.context) {
                override fun canScrollVertically() = false
            }
            // Of the three lists, only this one is marked as having a fixed size.
            setHasFixedSize(true)
        }

        requireView().findViewById<RecyclerView>(R.id.cancer_history_recycler_view).adapter = BulletedTextAdapter(cancers)

        // Load patient descriptor.
        requireView().findViewById<RecyclerView>(R.id.relationship_recycler_view).apply {
            // Use a linear manager so that the recycler view acts like a basic linear list.
            layoutManager = object : LinearLayoutManager(this@PersonDetailsBottomSheet.context) {
                override fun canScrollVertically() = false
            }
        }

        // This list always holds exactly one bullet; a null relationship shows the "unknown"
        // string instead.
        requireView().findViewById<RecyclerView>(R.id.relationship_recycler_view).adapter = BulletedTextAdapter(
            listOf(BulletItem(relationshipToMe?: resources.getString(R.string.unknown)))
        )

        // Show the cancers reference descriptor if any cancers were included in the risk analysis.
        requireView().findViewById<ConstraintLayout>(R.id.cancers_referenced_explanation_view).visibility =
            if (cancersAnalyzed) View.VISIBLE else View.GONE

        // Close the dialogue when tapping the close button.
        requireView().findViewById<MaterialButton>(R.id.close_button).setOnClickListener {
            dismiss()
        }
    }

    companion object {
        private const val ARG_PROFILE_NAME = "profile_name"
        private const val ARG_RISK_FACTORS = "risk_factors"
        private const val ARG_CANCER_HISTORY = "cancer_history"
        private const val ARG_RELATIONSHIP_TO_ME = "relationship_to_me"

        @JvmStatic
        fun newInstance(
            profileName: String,
            riskFactorResIds: ArrayList<Int>,
            cancerHistory: ArrayList<CancerHistoryItem>,
            relationshipToMe: String
        ): PersonDetailsBottomSheet = PersonDetailsBottomSheet().apply {
            // Values kept in the arguments Bundle are restored when the system recreates the
            // fragment, so onCreate can read them again. Plain fields set here would be lost on
            // recreation. For example, passing an empty riskFactorResIds makes the sheet show a
            // single "none" risk factor.
            arguments = Bundle().apply {
                putString(ARG_PROFILE_NAME, profileName)
                putIntegerArrayList(ARG_RISK_FACTORS, riskFactorResIds)
                putParcelableArrayList(ARG_CANCER_HISTORY, cancerHistory)
                putString(ARG_RELATIONSHIP_TO_ME, relationshipToMe)
            }
        }
    }
}
