/*
 * Shows the second colorectal screening page: four condition checkboxes bound to the user's own
 * FamilyProfile, and a bulleted list of relatives with colorectal conditions, both fed by LiveData
 * from FamilyProfileViewModel. The profile observer fills the checkboxes and caches the profile in
 * myProfile. updateFields later copies the checkbox states back into that cached object and hands
 * it to the view model. That write-back runs when the page pauses and before either navigation
 * button moves on.
 */
package gov.pelraro.brca.ui.screenings.colorectal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.checkbox.MaterialCheckBox
import gov.pelraro.brca.R
import gov.pelraro.brca.model.CancerScreeningType
import gov.pelraro.brca.model.FamilyProfile
import gov.pelraro.brca.model.FamilyProfileViewModel
import gov.pelraro.brca.ui.screenings.BulletItem
import gov.pelraro.brca.ui.screenings.BulletedTextAdapter
import gov.pelraro.brca.utils.collapseUp

class ColorectalScreeningPage2Fragment : Fragment() {
    /**
     * Scoped to the host activity rather than this fragment, so the same view model instance and
     * its data outlive navigation between pages in that activity.
     */
    private val familyProfileViewModel: FamilyProfileViewModel by activityViewModels()

    /**
     * Last non-null profile the observer delivered; until one arrives it stays null and
     * updateFields writes nothing.
     */
    private var myProfile: FamilyProfile? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps this fragment instance, and so the cached myProfile, across configuration changes
        // instead of recreating it.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_colorectal_screening_2, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Saving on pause keeps checkbox edits even when the user leaves without pressing Previous
        // or Next.
        updateFields()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.btn_previous).setOnClickListener {
            // Saves first, while requireView() still finds this page's checkboxes.
            updateFields()
            findNavController().navigate(R.id.action_ColorectalScreeningPage2Fragment_to_ColorectalScreeningPage1Fragment)
        }

        view.findViewById<Button>(R.id.btn_next).setOnClickListener {
            updateFields()
            // After navigating, the activity's header view is collapsed; the cast requires that
            // view to exist in the activity layout.
            findNavController().navigate(R.id.action_ColorectalScreeningPage2Fragment_to_ColorectalScreeningResultsFragment)
            (activity?.findViewById<View>(R.id.screening_header_view) as View).collapseUp()
        }

        // If the myProfile LiveData itself is null, nothing is observed and the checkboxes keep
        // their layout defaults.
        familyProfileViewModel.myProfile?.observe(viewLifecycleOwner) { profile ->
            if (profile == null) return@observe
            // Cached so updateFields can write the checkbox states back into this same object.
            myProfile = profile
            profile.let { myProfile ->
                requireView().findViewById<MaterialCheckBox>(R.id.conditions_polyps).isChecked =
                    myProfile.hasPolyps
                requireView().findViewById<MaterialCheckBox>(R.id.conditions_fap).isChecked =
                    myProfile.hasFAP
                requireView().findViewById<MaterialCheckBox>(R.id.conditions_inflammatory_bowel_disease).isChecked =
                    myProfile.hasInflammatoryBowelDisease
                requireView().findViewById<MaterialCheckBox>(R.id.condition_hnpcc).isChecked =
                    myProfile.hasHNPCC
            }
        }
        // Rebuilds the list and adapter on each emission, e.g. two matching relatives give two
        // bullets with their full names.
        familyProfileViewModel.familyProfilesWithColorectalConditions?.observe(viewLifecycleOwner) { profiles ->
            var conditionsItems = mutableListOf<BulletItem>()
            profiles.forEach { profile ->
                conditionsItems.add(BulletItem(profile.fullName))
            }
            // An empty result still shows one "None" bullet rather than a blank list.
            if (conditionsItems.size == 0) {
                conditionsItems.add(BulletItem("None"))
            }
            requireView().findViewById<RecyclerView>(R.id.family_with_conditions_recycler_view).layoutManager =
                LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.family_with_conditions_recycler_view).adapter =
                BulletedTextAdapter(conditionsItems)
        }

    }

    /**
     * Copies the four checkbox states into the cached profile, records a colorectal screening run
     * on it, then passes it to the view model. It needs the view to exist, since requireView
     * throws otherwise.
     */
    private fun updateFields() {
        myProfile?.let { profile ->
            profile.hasPolyps =
                requireView().findViewById<MaterialCheckBox>(R.id.conditions_polyps).isChecked
            profile.hasFAP = requireView().findViewById<MaterialCheckBox>(R.id.conditions_fap).isChecked
            profile.hasInflammatoryBowelDisease = requireView().findViewById<MaterialCheckBox>(R.id.conditions_inflammatory_bowel_disease).isChecked
            profile.hasHNPCC = requireView().findViewById<MaterialCheckBox>(R.id.condition_hnpcc).isChecked
            // Runs on every save, so each pause and each button press records the run again.
            profile.addScreeningTypeRun(CancerScreeningType.COLORECTAL)

            familyProfileViewModel.update(profile)
        }
    }

    override fun onResume() {
        super.onResume()
        // Set on resume so the title is restored each time this page returns to the foreground.
        activity?.title = resources.getString(R.string.check_risk_factors)
    }
}
