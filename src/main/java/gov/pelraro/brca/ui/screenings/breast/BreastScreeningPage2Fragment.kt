/*
 * Shows the second breast screening page, with a BRCA gene history checkbox and a list of
 * relatives with breast conditions. The profile observed from the shared FamilyProfileViewModel is
 * cached in myProfile and sets the checkbox. Later, updateFields copies the checkbox back into
 * that profile, marks a breast screening as run and saves the profile through the view model.
 * Saving happens on the back and next buttons and again in onPause, so leaving the page by any
 * route writes the current answer, possibly more than once.
 */
package gov.pelraro.brca.ui.screenings.breast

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

class BreastScreeningPage2Fragment : Fragment() {

    private val familyProfileViewModel: FamilyProfileViewModel by activityViewModels()

    /**
     * Holds the last non-null profile the observer delivered; until one arrives, updateFields
     * writes nothing.
     */
    private var myProfile: FamilyProfile? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Retain this fragment when screen orientation changes.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_breast_screening_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.back_button).setOnClickListener {
            updateFields()
            findNavController().navigate(R.id.action_BreastScreeningPage2Fragment_to_BreastScreeningPage1Fragment)
        }

        // Saves before navigating so the stored profile reflects the checkbox, then collapses the
        // activity's shared screening header view.
        view.findViewById<Button>(R.id.next_button).setOnClickListener {
            updateFields()
            findNavController().navigate(R.id.action_BreastScreeningPage2Fragment_to_BreastScreeningResultsFragment)
            (activity?.findViewById<View>(R.id.screening_header_view) as View).collapseUp()
        }

        //The shared view model provides the user's profile, which may be null
        familyProfileViewModel.myProfile?.observe(viewLifecycleOwner) { profile ->
            // Guard against being called with a null profile.
            if (profile == null) return@observe
                // Caching the profile lets updateFields change this same object later without
                // reading the LiveData again.
                myProfile = profile
            myProfile?.let {
                this.view!!.findViewById<MaterialCheckBox>(R.id.history_brca).isChecked =
                    it.hasBRCA1BRCA2OrRelatedGene
            }
        }

        //Update the list of family members with breast conditions
        this.familyProfileViewModel.familyProfilesWithBreastConditions?.observe(viewLifecycleOwner) { familyProfiles ->
            val recyclerViewItems = mutableListOf<BulletItem>()

            for (familyProfile in familyProfiles) {
                recyclerViewItems.add(BulletItem(familyProfile.fullName))
            }

            // An empty result shows one placeholder bullet rather than a blank list.
            if (recyclerViewItems.size == 0) recyclerViewItems.add(BulletItem("None"))

            this.view!!.findViewById<RecyclerView>(R.id.family_with_conditions_recycler_view).layoutManager =
                LinearLayoutManager(context)

            this.view!!.findViewById<RecyclerView>(R.id.family_with_conditions_recycler_view).adapter =
                BulletedTextAdapter(recyclerViewItems)
        }
    }


    /**
     * Covers leaving by system back or by backgrounding the app, when neither button handler runs.
     */
    override fun onPause() {
        super.onPause()
        updateFields()
    }

    private fun updateFields() {
        myProfile?.let {
            // Reads the checkbox when saving, so this needs a live view; onPause runs before the
            // view is destroyed.
            it.hasBRCA1BRCA2OrRelatedGene = view!!.findViewById<MaterialCheckBox>(R.id.history_brca).isChecked
            // Recording the run here makes page 1 show its update reminder on later visits.
            it.addScreeningTypeRun(CancerScreeningType.BREAST)
            familyProfileViewModel.update(it)
        }
    }

    override fun onResume() {
        super.onResume()

        activity?.let {
            // Set on every resume, so the title matches this page after returning from another
            // page.
            it.title = resources.getString(R.string.check_risk_factors)
        }
    }
}
