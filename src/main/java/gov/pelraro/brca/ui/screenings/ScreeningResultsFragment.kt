/*
 * Shows the results of one cancer screening. The screening type comes from the fragment arguments
 * and sets the heading, the image and the title used in onResume. The rest of the screen is filled
 * from LiveData in a ResultsViewModel shared with the activity. Risk factors first show as a short
 * slice, with a button that reveals the full list, and their count sets the risk level text and
 * colour. Doctor items become a bulleted spannable, and the link texts report taps through
 * analyticsLinkHandler. Each view creation also sends one screening-run action to MobileCore.
 */
package gov.pelraro.brca.ui.screenings

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BulletSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.adobe.marketing.mobile.MobileCore
import com.google.android.material.button.MaterialButton
import de.hdodenhof.circleimageview.CircleImageView
import gov.pelraro.brca.R
import gov.pelraro.brca.model.CancerScreeningType
import gov.pelraro.brca.utils.HandleLinkClickInsideTextView
import gov.pelraro.brca.utils.linkify
import kotlin.math.min

/**
 * Create it through newInstance so the screening type argument is present, because onViewCreated
 * cannot read the type without it.
 */
class ScreeningResultsFragment : Fragment() {
    /**
     * Set in onViewCreated and read in onResume, which runs later in the lifecycle, so it holds
     * the title by the time it is used.
     */
    private var screeningTitle: String? = null
    private var riskFactorsAdapter: RiskFactorsAdapter? = null
    private val resultsViewModel: ResultsViewModel by activityViewModels()

    /**
     * Keeps the latest full list, so the view-all click can show every factor and not just the
     * first slice shown.
     */
    private var allRiskFactors: MutableList<String> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance and its fields across activity re-creation, but the views are still
        // inflated again and the observers are registered again.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_screening_results, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the argument is missing, because of the !!, or if the stored text is not the
        // name of an enum constant, because of valueOf.
        val screeningType = CancerScreeningType.valueOf(arguments?.getString(ARG_SCREENING_TYPE)!!)
        screeningTitle = when (screeningType) {
            CancerScreeningType.BREAST ->  resources.getString(R.string.title_breast_cancer)
            CancerScreeningType.OVARIAN ->  resources.getString(R.string.title_ovarian_cancer)
            CancerScreeningType.COLORECTAL ->  resources.getString(R.string.title_colorectal_cancer)
        }

        requireView().findViewById<TextView>(R.id.screening_type_title).text =
            when (screeningType) {
                CancerScreeningType.BREAST -> resources.getString(R.string.your_breast_cancer_analysis)
                CancerScreeningType.OVARIAN -> resources.getString(R.string.your_ovarian_cancer_analysis)
                CancerScreeningType.COLORECTAL -> resources.getString(R.string.your_colorectal_cancer_analysis)
            }

        requireView().findViewById<CircleImageView>(R.id.screening_type_image_view).setImageResource(
            when (screeningType) {
                CancerScreeningType.BREAST -> R.drawable.ic_breast
                CancerScreeningType.OVARIAN -> R.drawable.ic_ovaries
                CancerScreeningType.COLORECTAL -> R.drawable.ic_colon
            }
        )

        // Tying the observer to viewLifecycleOwner stops updates once the view is destroyed, so
        // requireView() inside the callback has a view to act on.
        resultsViewModel.riskFactors.observe(viewLifecycleOwner, Observer { riskFactorList ->
            allRiskFactors = riskFactorList.toMutableList()
            // min keeps subList in range. For example, 5 factors give indices 0 to 2, and 2
            // factors give both items. The slice is a view onto allRiskFactors.
            showRiskFactors(allRiskFactors.subList(0, min(allRiskFactors.size, NUM_INITIAL_SHOWN_RISK_FACTORS)))

            // Any risk factor at all marks the risk as increased, and an empty list means average
            // risk.
            val isIncreased = allRiskFactors.size >= 1
            requireView().findViewById<TextView>(R.id.risk_level_text_view).text =
                if (isIncreased) resources.getString(R.string.increased_risk) else resources.getString(R.string.average_risk)
            requireView().findViewById<TextView>(R.id.risk_level_text_view).setTextColor(
                if (isIncreased) resources.getColor(R.color.colorIncreasedRisk, null) else resources.getColor(R.color.colorTitle, null)
            )

            requireView().findViewById<TextView>(R.id.num_risks_text_view).text =
                allRiskFactors.size.toString()
            // Uses the singular label only for exactly one factor. Zero factors and two or more
            // use the plural.
            val riskFactorsString = if (allRiskFactors.size == 1) resources.getString(R.string.risk_factor) else resources.getString(R.string.risk_factors)
            requireView().findViewById<AppCompatTextView>(R.id.risk_factors_label_text_view).text =
                riskFactorsString
            // Joins the count and the label into one description, such as "4 risk factors", so
            // screen readers speak them together.
            requireView().findViewById<LinearLayout>(R.id.risk_factors_combined_layout).contentDescription = "${allRiskFactors.size} $riskFactorsString"

            // The button shows only when some factors are hidden. With the limit of three, 3
            // factors hide the button and 4 factors show it.
            requireView().findViewById<MaterialButton>(R.id.view_all_button).visibility =
                if (allRiskFactors.size <= NUM_INITIAL_SHOWN_RISK_FACTORS) View.GONE else View.VISIBLE

            // The listener is set again on every emission. It reads allRiskFactors when clicked,
            // so it expands the newest list.
            requireView().findViewById<MaterialButton>(R.id.view_all_button)
                .setOnClickListener {
                    showRiskFactors(allRiskFactors)
                    requireView().findViewById<MaterialButton>(R.id.view_all_button).visibility =
                        View.GONE
                    // After expanding, this moves focus and accessibility focus to the first row.
                    // getChildAt returns null when no row is laid out, so the step is then
                    // skipped.
                    requireView().findViewById<RecyclerView>(R.id.risk_factors_recycler_view).getChildAt(0)?.let {
                        it.requestFocus()
                        it.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                    }
                }
        })

        resultsViewModel.talkToYourDoctorList.observe(
            viewLifecycleOwner,
            Observer { talkToYourDoctorList ->
                if (talkToYourDoctorList.isNotEmpty()) {
                    // Bulleted list with appended hanging indent/padding
                    val bullets = SpannableStringBuilder()
                    // Each item gets its own BulletSpan with a 20 px gap and a 10 px radius in the
                    // title colour. A newline follows every item except the last, so no empty
                    // bullet line is left at the end.
                    talkToYourDoctorList.forEachIndexed { index, item ->
                        bullets.append(
                            if (index < talkToYourDoctorList.lastIndex) "$item\n" else item,
                            BulletSpan(
                                20, resources.getColor(R.color.colorTitle, null), 10
                            ),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    // The SPANNABLE buffer type keeps the bullet spans on the text.
                    requireView().findViewById<TextView>(R.id.bulleted_text_view_2).setText(
                        bullets,
                        TextView.BufferType.SPANNABLE
                    )
                    requireView().findViewById<TextView>(R.id.bulleted_text_view_2).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.bulleted_text_view_2).visibility =
                        View.GONE
                }
            })

        resultsViewModel.item1Text.observe(
            viewLifecycleOwner,
            Observer { requireView().findViewById<TextView>(R.id.text_view_1).text = it })

        resultsViewModel.item2Text.observe(
            viewLifecycleOwner,
            Observer { requireView().findViewById<TextView>(R.id.text_view_2).text = it })

        resultsViewModel.item3Link.observe(
            viewLifecycleOwner,
            Observer {
                // Passes the link text and analyticsLinkHandler to linkify. Text 4 below is
                // handled the same way.
                requireView().findViewById<TextView>(R.id.text_view_3).linkify(
                    it, analyticsLinkHandler
                )
            }
        )
        resultsViewModel.item4Link.observe(
            viewLifecycleOwner,
            Observer {
                requireView().findViewById<TextView>(R.id.text_view_4).linkify(
                    it, analyticsLinkHandler
                )
            })

        // Each new list replaces the references adapter through showReferences.
        resultsViewModel.referencesList.observe(viewLifecycleOwner, Observer { referencesList ->
            showReferences(referencesList)
        })

        // The risk factor list gets its manager and adapter here, after its observer is already
        // registered.
        requireView().findViewById<RecyclerView>(R.id.risk_factors_recycler_view).layoutManager =
            LinearLayoutManager(context)
        riskFactorsAdapter = RiskFactorsAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.risk_factors_recycler_view).adapter =
            riskFactorsAdapter

        requireView().findViewById<RecyclerView>(R.id.references_recycler_view).layoutManager =
            LinearLayoutManager(context)

        // The action name depends on the screening type. It is sent once per onViewCreated, so it
        // is sent again whenever the view is re-created.
        MobileCore.trackAction(
            "Screening Run - ${
                when (screeningType) {
                    CancerScreeningType.BREAST -> "Breast Cancer"
                    CancerScreeningType.OVARIAN -> "Ovarian Cancer"
                    CancerScreeningType.COLORECTAL -> "Colorectal Cancer"
                }
            }",
            mapOf("gov.pelraro.appname" to "MFHP Cancer - Android")
        )
    }

    /**
     * Created along with the fragment and shared by both linkified text views. A null url shows up
     * as "null" inside the action name.
     */
    private val analyticsLinkHandler = object : HandleLinkClickInsideTextView {
        override fun onLinkClicked(url: String?) {
            MobileCore.trackAction(
                "Link tapped - $url",
                mapOf("gov.pelraro.appname" to "MFHP Cancer - Android")
            )
        }
    }

    private fun showRiskFactors(shownRiskFactors: List<String>) {
        // The safe call means nothing happens while no adapter has been set yet.
        riskFactorsAdapter?.setRiskFactors(shownRiskFactors)
    }

    private fun showReferences(references: List<String>) {
        // Builds a new adapter on every update instead of changing the existing one.
        requireView().findViewById<RecyclerView>(R.id.references_recycler_view).adapter =
            ReferencesAdapter(requireContext(), references)
    }


    override fun onResume() {
        super.onResume()
        // screeningTitle fills the format argument of the title string.
        activity?.title = resources.getString(
            R.string.screening_results_title, screeningTitle
        )
    }

    companion object {
        private const val ARG_SCREENING_TYPE = "screening_type"

        /**
         * Sets both the size of the first slice and the point at which the view-all button
         * appears.
         */
        private const val NUM_INITIAL_SHOWN_RISK_FACTORS = 3

        @JvmStatic
        fun newInstance(
            screeningType: CancerScreeningType
        ): ScreeningResultsFragment {
            // Stores the enum by name, which onViewCreated turns back into the type with valueOf.
            val fragment = ScreeningResultsFragment()
            val args = Bundle()
            args.putString(ARG_SCREENING_TYPE, screeningType.name)
            fragment.arguments = args
            return fragment
        }
    }
}
