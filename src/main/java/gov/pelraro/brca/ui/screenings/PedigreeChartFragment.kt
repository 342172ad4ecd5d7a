/*
 * Draws the family pedigree chart for one screening type and opens detail sheets when parts of it
 * are tapped. The screening type arrives as an enum name in the arguments and is turned back into
 * the enum when the view is made. An observer on the activity-scoped family profile list rebuilds
 * a PedigreeModel from all profiles and that type on every change and hands it to the chart view.
 * A tap listener attached in onViewCreated opens one of three bottom sheets for a person, a
 * partner or a missing relative, all shown on the child fragment manager.
 */
package gov.pelraro.brca.ui.screenings

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import gov.pelraro.brca.R
import gov.pelraro.brca.model.CancerScreeningType
import gov.pelraro.brca.model.FamilyProfileViewModel
import gov.pelraro.brca.model.Relationship
import gov.pelraro.brca.ui.pedigreechart.BasicPedigreeChartView
import gov.pelraro.brca.ui.pedigreechart.MissingPersonBottomSheet
import gov.pelraro.brca.ui.pedigreechart.PartnerBottomSheet
import gov.pelraro.brca.ui.pedigreechart.PedigreeChartOnTouchListener
import gov.pelraro.brca.ui.pedigreechart.PedigreeModel
import gov.pelraro.brca.ui.pedigreechart.Person
import gov.pelraro.brca.ui.pedigreechart.PersonDetailsBottomSheet
import gov.pelraro.brca.ui.profiles.RelationshipUtils

class PedigreeChartFragment : Fragment() {
  /**
   * Scoped to the activity, so this fragment shares one view model instance with the other screens
   * of that activity.
   */
  private val familyProfileViewModel: FamilyProfileViewModel by activityViewModels()

  companion object {
    private const val TAG = "PedigreeChartFragment"
    private const val ARG_SCREENING_TYPE = "screening_type"

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @param cancerScreeningType type of cancer being screened
     * @return A new instance of fragment PedigreeChartFragment.
     */
    @JvmStatic
    fun newInstance(cancerScreeningType: CancerScreeningType) = PedigreeChartFragment().apply {
      arguments = Bundle().apply {
        // Stored as the constant's name and read back with valueOf in onCreateView, so both sides
        // must use the same key and form.
        putString(ARG_SCREENING_TYPE, cancerScreeningType.name)
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Kept across configuration changes, which is why the view-bound observer and listener must be
    // set again for each new view.
    retainInstance = true
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val view = inflater.inflate(R.layout.fragment_pedigree_chart, container, false)

    // The cast fails if the key is absent, so this fragment must be created through newInstance.
    val screeningTypeString = arguments?.getString(ARG_SCREENING_TYPE) as String
    // valueOf throws IllegalArgumentException for a string that names no constant.
    val cancerScreeningType = CancerScreeningType.valueOf(screeningTypeString)

    // Tied to viewLifecycleOwner so each recreated view registers one observer, which is dropped
    // with that view; with retainInstance the fragment outlives its views.
    familyProfileViewModel.getAllFamilyProfiles.observe(viewLifecycleOwner, Observer { familyProfiles ->
      if (familyProfiles == null) return@Observer
      // A whole new model is built from every profile on each emission and replaces the chart's
      // previous one.
      val model = PedigreeModel.from(familyProfiles, cancerScreeningType)
      // requireView is usable here because LiveData only delivers once the view lifecycle has
      // started, which is after onCreateView has returned.
      requireView()
        .findViewById<BasicPedigreeChartView>(R.id.basic_pedeigree_chart_view)
        .model = model
    })

    return view
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Set again on every new view, because the chart view from the previous view is gone.
    requireView().findViewById<BasicPedigreeChartView>(R.id.basic_pedeigree_chart_view).onTouchListener = object :
        PedigreeChartOnTouchListener {
      override fun onPersonTapped(person: Person) {
        Log.i(TAG, "Person tapped: $person")

        val title = person.fullName()
        // ArrayList(...) copies these lists, so the sheet holds its own lists and not the
        // person's.
        val badgeResIds = ArrayList(person.riskFactorResIds)
        val relatedCancerHistory = ArrayList(person.cancerHistory)
        // The relationship is turned into display text with the fragment's resources before it is
        // passed to the sheet.
        val relationshipDescription = RelationshipUtils.getDescription(resources, person.relationshipToMe)
        PersonDetailsBottomSheet.newInstance(title, badgeResIds, relatedCancerHistory, relationshipDescription)
            .show(childFragmentManager, "person_details_bottom_sheet")
      }

      override fun onPartnerTapped(myProfileName: String?) {
        Log.i(TAG, "Partner tapped")
        // myProfileName may be null and is passed to the sheet unchanged.
        PartnerBottomSheet.newInstance(myProfileName).show(childFragmentManager, "partner_bottom_sheet")
      }

      override fun onMissingPersonTapped(relationship: Relationship) {
        Log.i(TAG, "Missing Person tapped with relationship: $relationship")
        // A missing person has only a relationship slot, so the sheet receives just that
        // description.
        val relationshipDescription = RelationshipUtils.getDescription(resources, relationship)
        MissingPersonBottomSheet.newInstance(relationshipDescription).show(childFragmentManager, "missing_person_bottom_sheet")
      }
    }
  }
}
