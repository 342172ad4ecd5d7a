/*
 * Runs the first page of the ovarian screening flow, sharing the activity-scoped
 * FamilyProfileViewModel with the second page. It lists relatives with a cancer history and shows
 * a disclaimer when the user says someone was missed. It also shows a reminder card once the
 * user's profile records an ovarian screening run, which the second page writes.
 */
package gov.pelraro.brca.ui.screenings.ovarian

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import gov.pelraro.brca.R
import gov.pelraro.brca.model.CancerScreeningType
import gov.pelraro.brca.model.FamilyProfileViewModel
import gov.pelraro.brca.ui.screenings.BulletItem
import gov.pelraro.brca.ui.screenings.BulletedTextAdapter

class OvarianScreeningPage1Fragment : Fragment() {
    /**
     * Scoped to the activity, so both pages read and update the same profile data.
     */
    private val familyProfileViewModel: FamilyProfileViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment instance across configuration changes such as rotation.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ovarian_screening_1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Navigates by the raw action id, the same id that OvarianScreeningPage1FragmentDirections
        // wraps.
        view.findViewById<Button>(R.id.next_button).setOnClickListener {
            findNavController().navigate(
                R.id.action_OvarianScreeningPage1Fragment_to_OvarianScreeningPage2Fragment
            )
        }
        // Only missed_radio_button reveals the disclaimer; any other checked id, including -1 when
        // the group is cleared, hides it.
        view.findViewById<RadioGroup>(R.id.miss_anyone_radio_group).setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.missed_radio_button -> {
                    requireView().findViewById<TextView>(R.id.missing_family_disclaimer_text_view).visibility = View.VISIBLE
                }
                else -> {
                    requireView().findViewById<TextView>(R.id.missing_family_disclaimer_text_view).visibility = View.GONE
                }
            }
        }
        // Rebuilds the bullet list on each emission; with a null property nothing is observed.
        familyProfileViewModel.familyProfilesWithCancerHistory?.observe(
            viewLifecycleOwner, Observer{ familyWithCancer ->
                val contents: MutableList<BulletItem> = mutableListOf()
                familyWithCancer.forEach { contents.add(BulletItem(it.fullName)) }
                // An empty history still shows one row: zero relatives gives the single item None
                // rather than a blank list.
                if (contents.size == 0) {
                    contents.add(BulletItem("None"))
                }
                // A fresh layout manager and adapter are set on each emission, replacing the
                // previous list wholesale.
                requireView().findViewById<RecyclerView>(
                    R.id.family_with_cancer_recycler_view
                ).layoutManager = LinearLayoutManager(context)
                requireView().findViewById<RecyclerView>(
                    R.id.family_with_cancer_recycler_view
                ).adapter = BulletedTextAdapter(contents)

            }
        )
        // The card shows only when OVARIAN is already among the profile's runs, which the second
        // page's updateFields records, so a repeat visit shows the reminder.
        familyProfileViewModel.myProfile?.observe(viewLifecycleOwner) { myProfile ->
            val hasRunScreeningPreviously = myProfile.isScreeningTypeRun(CancerScreeningType.OVARIAN)
            requireView().findViewById<CardView>(R.id.update_profiles_reminder_view).visibility =
                if (hasRunScreeningPreviously) View.VISIBLE else View.GONE

        }
    }
    override fun onResume() {
        super.onResume()
        activity?.title = resources.getString(R.string.start_analysis)
    }
}
