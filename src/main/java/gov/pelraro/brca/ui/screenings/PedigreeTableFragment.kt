/*
 * Shows a table of the user's relatives for one cancer screening type, listing the cancers in each
 * relative's history that count for that screening. The screening type is stored in the fragment
 * arguments as an enum name. newInstance writes it and onCreateView reads it back, so the fragment
 * must be built through newInstance or be given that argument some other way. Each time the
 * activity-scoped view model emits the family profiles, the row list is rebuilt and a new
 * PedigreeTableAdapter is attached.
 */
package gov.pelraro.brca.ui.screenings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import gov.pelraro.brca.R
import gov.pelraro.brca.model.CancerScreeningType
import gov.pelraro.brca.model.FamilyProfileViewModel
import gov.pelraro.brca.model.Relationship
import gov.pelraro.brca.ui.profiles.CancerUtils

class PedigreeTableFragment : Fragment() {
    private val familyProfileViewModel by activityViewModels<FamilyProfileViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_pedigree_table, container, false)
        // Throws if the argument is missing or is not a CancerScreeningType name.
        val screeningType = CancerScreeningType.valueOf(arguments?.getString(ARG_SCREENING_TYPE)!!)

        // Because the observer is tied to viewLifecycleOwner, it only runs while the view exists,
        // so requireView inside it does not fail.
        familyProfileViewModel.getAllFamilyProfiles.observe(viewLifecycleOwner) { familyProfiles ->
            val pedigreeTableFamilyMembers = ArrayList<PedigreeFamilyMember>()
            // The user's own profile is left out. Every other relative gets a row even when
            // nothing matches; that row then has an empty status.
            familyProfiles
                .filter { it.relationship !== Relationship.SELF }
                .forEach { familyProfile ->
                    val familyProfileCancers = familyProfile.getCancerHistoryTypes()

                    screeningType.let {
                        val screeningCancers = familyProfile.getRelevantCancers(it)
                        // Only cancers that are both in the relative's history and relevant to
                        // this screening are kept, one description per line. For example, history
                        // {A, B} with relevant [B, C] gives just B's description.
                        val screeningCancerHistory = familyProfileCancers
                            .intersect(screeningCancers.toSet())
                            .joinToString("\n") { cancer ->
                                CancerUtils.getCancerDescription(
                                    resources,
                                    cancer,
                                    familyProfile
                                )
                            }

                        pedigreeTableFamilyMembers.add(
                            PedigreeFamilyMember(
                                familyProfile.fullName,
                                screeningCancerHistory,
                                familyProfile.relationship
                            )
                        )
                    }
                }
            // The layout manager and adapter are replaced on every emission rather than updated in
            // place.
            val recyclerView: RecyclerView = requireView().findViewById(R.id.pedigree_table_recycler_view)
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = PedigreeTableAdapter(resources, pedigreeTableFamilyMembers)
        }

        return view
    }

    companion object {
        private const val ARG_SCREENING_TYPE = "screening_type"

        @JvmStatic
        fun newInstance(cancerScreeningType: CancerScreeningType) =
            PedigreeTableFragment().apply {
                arguments = Bundle().apply {
                    // Saved by enum name so that valueOf in onCreateView can restore it.
                    putString(ARG_SCREENING_TYPE, cancerScreeningType.name)
                }
            }
    }
}
