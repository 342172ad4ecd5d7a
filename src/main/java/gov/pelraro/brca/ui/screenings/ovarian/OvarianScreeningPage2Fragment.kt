/*
 * Runs the second page of the ovarian screening flow: a BRCA checkbox bound to the user's profile
 * and a list of relatives with breast conditions. The observed profile is cached in myProfile. On
 * Previous, on Done and on every pause, updateFields writes the checkbox back, marks the ovarian
 * screening as run and passes the profile to the view model. Done also opens the results page and
 * collapses the activity's screening header.
 */
package gov.pelraro.brca.ui.screenings.ovarian

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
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

class OvarianScreeningPage2Fragment : Fragment() {
    private val familyProfileViewModel: FamilyProfileViewModel by activityViewModels()
    /**
     * Null until the observer delivers a profile; updateFields skips all writes while it is null.
     */
    private var myProfile: FamilyProfile? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ovarian_screening_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saves before leaving so the checkbox state is not lost on the way back to page one.
        view.findViewById<Button>(R.id.previous_button).setOnClickListener {
            updateFields()
            findNavController().navigate(
                R.id.action_OvarianScreeningPage2Fragment_to_OvarianScreeningPage1Fragment
            )
        }
        view.findViewById<Button>(R.id.done_button).setOnClickListener {
            updateFields()
            findNavController().navigate(
                R.id.action_OvarianScreeningPage2Fragment_to_OvarianScreeningResultsFragment
            )
            (activity?.findViewById<View>(R.id.screening_header_view) as View).collapseUp()
        }
        familyProfileViewModel.myProfile?.observe(viewLifecycleOwner, Observer{
            myProfileFromDB ->
            if (myProfileFromDB == null) return@Observer
            myProfile = myProfileFromDB
            myProfileFromDB.let {
                // Each emission overwrites the checkbox with the stored flag, discarding any
                // unsaved change.
                requireView().findViewById<MaterialCheckBox>(R.id.history_brca).isChecked = it.hasBRCA1BRCA2OrRelatedGene

            }
        })

        familyProfileViewModel.familyProfilesWithBreastConditions?.observe(
            viewLifecycleOwner, Observer{ familyWithBreastConditions ->
                val contents: MutableList<BulletItem> = mutableListOf()
                familyWithBreastConditions.forEach { contents.add(BulletItem(it.fullName)) }
                // Same placeholder rule as page one: no matching relatives yields a single None
                // row.
                if (contents.size == 0) {
                    contents.add(BulletItem("None"))
                }
                requireView().findViewById<RecyclerView>(
                    R.id.family_with_conditions_recycler_view
                ).layoutManager = LinearLayoutManager(context)
                requireView().findViewById<RecyclerView>(
                    R.id.family_with_conditions_recycler_view
                ).adapter = BulletedTextAdapter(contents)
            }
        )
    }
    override fun onPause() {
        super.onPause()
        // Saving here too means leaving the page any other way still stores the checkbox; a button
        // press followed by this pause writes the profile twice with the same values.
        updateFields()
    }

    private fun updateFields() {
        myProfile?.let {
            it.hasBRCA1BRCA2OrRelatedGene =
                requireView().findViewById<MaterialCheckBox>(R.id.history_brca).isChecked
            // Recorded on every save, which is what makes page one show its reminder card next
            // time.
            it.addScreeningTypeRun(CancerScreeningType.OVARIAN)
            familyProfileViewModel.update(it)
        }
    }
    override fun onResume() {
        super.onResume()
        activity?.title = resources.getString(R.string.check_risk_factors)
    }
}
