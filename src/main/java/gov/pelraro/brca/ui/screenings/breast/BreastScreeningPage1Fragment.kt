/*
 * Shows the first breast screening page: a bulleted list of relatives with cancer history, a
 * question about whether anyone was missed, and a reminder card. The list and the card are driven
 * by LiveData from the activity-scoped FamilyProfileViewModel, so this page shares profile state
 * with page 2. All observers are tied to viewLifecycleOwner and stop when the view is destroyed.
 */
package gov.pelraro.brca.ui.screenings.breast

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

class BreastScreeningPage1Fragment : Fragment() {

    /**
     * Scoped to the activity, so page 2 reads and updates the same profile data.
     */
    private val familyProfileViewModel: FamilyProfileViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Retain this fragment when screen orientation changes.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_breast_screening_1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.next_button).setOnClickListener {
            findNavController().navigate(R.id.action_BreastScreeningPage1Fragment_to_BreastScreeningPage2Fragment)
        }

        // The disclaimer is visible only while the missed option is checked; any other choice
        // hides it, including a cleared group, which reports -1.
        this.view!!.findViewById<RadioGroup>(R.id.miss_anyone_radio_group).setOnCheckedChangeListener { _, checkedId ->
            this.view!!.findViewById<TextView>(R.id.missing_family_disclaimer_text_view).visibility =
                if (checkedId == R.id.missed_radio_button) View.VISIBLE
                else View.GONE
        }

        // The safe call skips the list when no LiveData is exposed; each emission builds a fresh
        // adapter from the full current list.
        this.familyProfileViewModel.familyProfilesWithCancerHistory?.observe(viewLifecycleOwner) { familyProfiles ->
            val recyclerViewItems = mutableListOf<BulletItem>()

            for (familyProfile in familyProfiles) {
                recyclerViewItems.add(BulletItem(familyProfile.fullName))
            }

            // An empty result shows one placeholder bullet rather than a blank list.
            if (recyclerViewItems.size == 0) recyclerViewItems.add(BulletItem("None"))

            this.view!!.findViewById<RecyclerView>(R.id.family_with_cancer_recycler_view).layoutManager =
                LinearLayoutManager(context)

            this.view!!.findViewById<RecyclerView>(R.id.family_with_cancer_recycler_view).adapter =
                BulletedTextAdapter(recyclerViewItems)
        }

        // The card appears once the profile records a breast screening run, which page 2 adds when
        // it saves.
        familyProfileViewModel.myProfile?.observe(viewLifecycleOwner) { myProfile ->
            val requiresUpdate = myProfile.isScreeningTypeRun(CancerScreeningType.BREAST)

            this.view!!.findViewById<CardView>(R.id.update_profiles_reminder_view).visibility =
                if (requiresUpdate) View.VISIBLE
                else View.GONE
        }
    }

    override fun onResume() {
        super.onResume()

        // Setting the title in onResume restores it each time this page returns, after page 2 has
        // set its own title.
        activity?.let {
            it.title = resources.getString(R.string.start_analysis)
        }
    }
}
