/*
 * Shows five checkboxes for preexisting conditions and copies their states between the screen and
 * the FamilyProfile held by the activity-scoped PageViewModel. When the view is created, it fills
 * the boxes from familyProfileInEdit if that is set, and again from each non-null value of the
 * loaded familyProfile. On pause it writes the box states back into the familyProfileInEdit
 * instance in place. The pager adapter can trigger the same write through MutableNotifier.
 */
package gov.pelraro.brca.ui.profiles.addedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.google.android.material.checkbox.MaterialCheckBox
import gov.pelraro.brca.R
import gov.pelraro.brca.model.FamilyProfile

class PreexistingConditionsFragment : Fragment(),
    MutableNotifier {

    /**
     * activityViewModels shares this PageViewModel with any other fragment of the same activity
     * that obtains it the same way, which is how the checkbox states reach the other tabs.
     */
    private val pageViewModel: PageViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment object across configuration changes, but the view is still
        // recreated, so onViewCreated must fill the boxes again each time.
        retainInstance = true
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_preexisting_conditions, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observing with viewLifecycleOwner ends the subscription when this view is destroyed, so
        // callbacks stop arriving for a view that no longer exists.
        pageViewModel.familyProfile.observe(viewLifecycleOwner, Observer {
            if (it != null) initUIFromProfile(it)
        })

        // Fills the boxes at once from the instance being edited. The observer above only delivers
        // once the view lifecycle reaches STARTED, so a loaded profile is applied after this and
        // overwrites these states.
        pageViewModel.familyProfileInEdit?.let { initUIFromProfile(it) }
    }

    override fun onPause() {
        // Runs whenever the fragment leaves RESUMED, for example when the pager moves to another
        // tab, so the edits reach the shared profile before another tab reads it.
        updateViewModelFromUI()
        super.onPause()
    }

    private fun initUIFromProfile(familyProfile: FamilyProfile) {
        view!!.findViewById<MaterialCheckBox>(R.id.conditions_polyps).isChecked = familyProfile.hasPolyps
        view!!.findViewById<MaterialCheckBox>(R.id.conditions_fap).isChecked = familyProfile.hasFAP
        view!!.findViewById<MaterialCheckBox>(R.id.conditions_inflammatory_bowel_disease).isChecked = familyProfile.hasInflammatoryBowelDisease
        view!!.findViewById<MaterialCheckBox>(R.id.condition_hnpcc).isChecked = familyProfile.hasHNPCC
        view!!.findViewById<MaterialCheckBox>(R.id.conditions_brca).isChecked = familyProfile.hasBRCA1BRCA2OrRelatedGene
    }

    override fun updateViewModelFromUI() {
        val familyProfile = pageViewModel.familyProfileInEdit
        // With no profile in edit there is nothing to write to, and the checkbox states are
        // dropped.
        if (familyProfile == null) return

        // Mutates the shared instance without reassigning familyProfileInEdit, so observers of
        // getLiveFamilyProfileInEdit are not notified of these changes.
        familyProfile.hasPolyps = view!!.findViewById<MaterialCheckBox>(R.id.conditions_polyps).isChecked
        familyProfile.hasFAP = view!!.findViewById<MaterialCheckBox>(R.id.conditions_fap).isChecked
        familyProfile.hasInflammatoryBowelDisease = view!!.findViewById<MaterialCheckBox>(R.id.conditions_inflammatory_bowel_disease).isChecked
        familyProfile.hasHNPCC = view!!.findViewById<MaterialCheckBox>(R.id.condition_hnpcc).isChecked
        familyProfile.hasBRCA1BRCA2OrRelatedGene = view!!.findViewById<MaterialCheckBox>(R.id.conditions_brca).isChecked
    }

    companion object {

        @JvmStatic
        fun newInstance(): PreexistingConditionsFragment {
            return PreexistingConditionsFragment()
        }
    }
}
