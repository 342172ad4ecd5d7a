/*
 * Runs the first colorectal screening page. It lists the family members who have a cancer history,
 * shows a disclaimer when the user says someone is missing, and shows a reminder card based on the
 * user's own profile. The Next button moves to page 2. The view model is scoped to the activity,
 * so the other screening pages share its data, and both observers are tied to the view lifecycle
 * so they stop when the view is destroyed.
 */
package gov.pelraro.brca.ui.screenings.colorectal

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
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import gov.pelraro.brca.R
import gov.pelraro.brca.model.CancerScreeningType
import gov.pelraro.brca.model.FamilyProfileViewModel
import gov.pelraro.brca.ui.screenings.BulletItem
import gov.pelraro.brca.ui.screenings.BulletedTextAdapter

class ColorectalScreeningPage1Fragment : Fragment() {

    private val familyProfileViewModel: FamilyProfileViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment instance across configuration changes instead of recreating it.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_colorectal_screening_1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.next).setOnClickListener {
            findNavController().navigate(R.id.action_ColorectalScreeningPage1Fragment_to_ColorectalScreeningPage2Fragment)
        }

        // The disclaimer is shown only while the "missed" button is checked; any other choice, or
        // a cleared group (id -1), hides it.
        requireView().findViewById<RadioGroup>(R.id.miss_anyone_radio_group).setOnCheckedChangeListener() { group, checked_button_id ->
            val missing_anyone = checked_button_id == R.id.missed_radio_button
            requireView().findViewById<TextView>(R.id.missing_family_disclaimer_text_view).visibility = if(missing_anyone) View.VISIBLE else View.GONE
        }

        // If this LiveData is null, no observer is attached and the list is never filled.
        familyProfileViewModel.familyProfilesWithCancerHistory?.observe(viewLifecycleOwner ) { familyProfilesWithCancerHistory ->
            val familyProfilesWithCancerHistoryItems: MutableList<BulletItem> = mutableListOf()
            for (profile in familyProfilesWithCancerHistory) {
                familyProfilesWithCancerHistoryItems.add(BulletItem(profile.fullName))
            }

            // An empty history becomes a single "None" row so the list is not blank; for example,
            // 0 profiles gives one row and 2 profiles give two name rows.
            if (familyProfilesWithCancerHistoryItems.size == 0) {
                familyProfilesWithCancerHistoryItems.add(BulletItem("None"))
            }

            // Every emission replaces both the layout manager and the adapter, rebuilding the list
            // from scratch.
            requireView().findViewById<RecyclerView>(R.id.family_with_cancer_recycler_view).layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.family_with_cancer_recycler_view).adapter =
                BulletedTextAdapter(familyProfilesWithCancerHistoryItems)

        }

        familyProfileViewModel.myProfile?.observe(viewLifecycleOwner ) { user ->
            val cardView = requireView().findViewById<CardView>(R.id.update_profiles_reminder_view)
            // The reminder card is visible only when the profile reports that a colorectal
            // screening has been run.
            val updateProfilesRecommended = user.isScreeningTypeRun(CancerScreeningType.COLORECTAL)
            cardView.visibility = if(updateProfilesRecommended) View.VISIBLE else View.GONE
        }

    }

    override fun onResume() {
        super.onResume()

        // Setting the title in onResume restores it each time this page returns to the foreground.
        activity?.title = getString(R.string.start_analysis)
    }

}
