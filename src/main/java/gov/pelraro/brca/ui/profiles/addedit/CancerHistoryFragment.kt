/*
 * Shows a checklist of cancers for one family profile, fills each box and its age or follow-up
 * questions from that profile, and copies the screen back into the profile being edited. Data
 * comes from the activity-scoped PageViewModel in two ways: from familyProfileInEdit when the view
 * is created, and from the familyProfile LiveData whenever it emits. Both paths go through
 * initUIFromProfile, which uses setupItem to pair each box with the view it shows or hides. The
 * reverse path is updateViewModelFromUI, which runs from onPause and is also reachable through
 * MutableNotifier. Each restore rewrites every control, so a later emission replaces what the user
 * has changed on screen but not yet copied back.
 */
package gov.pelraro.brca.ui.profiles.addedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import com.google.android.material.checkbox.MaterialCheckBox

import gov.pelraro.brca.R
import gov.pelraro.brca.model.FamilyProfile
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.model.Relationship

import kotlinx.android.synthetic.main.fragment_cancer_history.view.*

/**
 * Fragment that prompts user for a person's cancer history
 */
class CancerHistoryFragment : Fragment(), MutableNotifier {
    // The factory takes no arguments and no Bundle is set, because the fragment reads everything
    // it shows from the shared PageViewModel.
    companion object {
        @JvmStatic
        fun newInstance() = CancerHistoryFragment()

    }

    // activityViewModels scopes this model to the hosting activity, so every page that uses the
    // same delegate shares one familyProfileInEdit. The delegate resolves lazily, so the first
    // access must come after the fragment is attached.
    private val pageViewModel: PageViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this Fragment object across configuration changes. The view is still destroyed and
        // rebuilt, so onViewCreated runs again and restores the UI from the view model.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_cancer_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The observer is bound to viewLifecycleOwner, so it is removed when the view is destroyed
        // and is not stacked when the view is rebuilt. LiveData only delivers once that owner is
        // STARTED. A value the LiveData already holds therefore arrives after the direct restore
        // below and overwrites what that restore set. Null emissions are skipped.
        pageViewModel.familyProfile.observe(viewLifecycleOwner, { profile ->
            profile?.let {
                initUIFromProfile(profile)
            }
        })

        // With no profile in edit, initUIFromProfile(null) still runs. Every box then gets a
        // default state from a fresh FamilyProfile and gets its visibility listener.
        pageViewModel.familyProfileInEdit?.let {
            initUIFromProfile(it)
        } ?: initUIFromProfile(null)

    }

    // Rewrites every control on the page from profile and reinstalls the listeners. It needs a
    // live view, because each requireView() call throws otherwise. The gender block runs last so
    // that it can hide items that setupItem and the triple-negative lines have just made visible.
    private fun initUIFromProfile(profile: FamilyProfile?) {
        val nullSafeProfile = profile ?: FamilyProfile()
        // The SELF relationship takes precedence over a name. Otherwise the full name is used, and
        // "this person" is used when the name is empty. A new FamilyProfile has no relationship
        // yet, so only a given profile can be SELF.
        if (profile?.relationship == Relationship.SELF) {
            // The instruction string takes no argument for SELF. The other two branches pass a
            // name into the same format string, with "this person" as the fallback when fullName
            // is empty.
            requireView().select_the_cancers_text_view.text =
                resources.getString(R.string.select_self_cancers_instructions)

        } else if (nullSafeProfile.fullName.isNotEmpty()) {
            requireView().select_the_cancers_text_view.text =
                resources.getString(
                    R.string.select_other_cancers_instructions,
                    nullSafeProfile.fullName
                )
        } else {
            requireView().select_the_cancers_text_view.text =
                resources.getString(R.string.select_other_cancers_instructions, "this person")
        }

        // The reminder uses the same three-way precedence as the instructions, with "you" filling
        // the format argument for SELF. For example, a profile with fullName "Ann" and no SELF
        // relationship gets the reminder formatted with "Ann".
        if (profile?.relationship == Relationship.SELF) {
            requireView().cancer_history_more_info_reminder_text_view.text =
                resources.getString(R.string.cancer_history_more_info_reminder, "you")
        } else if (nullSafeProfile.fullName.isNotEmpty()) {
            requireView().cancer_history_more_info_reminder_text_view.text =
                resources.getString(
                    R.string.cancer_history_more_info_reminder,
                    nullSafeProfile.fullName
                )
        } else {
            requireView().cancer_history_more_info_reminder_text_view.text =
                resources.getString(R.string.cancer_history_more_info_reminder, "this person")
        }
        // Each setupItem call restores one cancer. It sets the box, sets the age view when the
        // stored age is above 0, sets that view's visibility from the box, and adds a listener
        // that keeps the view visible only while the box is checked.
        setupItem(
            requireView().history_anal_cancer,
            requireView().anal_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryAnalCancer,
            nullSafeProfile.analCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_bladder_cancer,
            requireView().bladder_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryBladderCancer,
            nullSafeProfile.bladderCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_bone_cancer,
            requireView().bone_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryBoneCancer,
            nullSafeProfile.boneCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_brain_tumor,
            requireView().brain_tumor_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryBrainTumor,
            nullSafeProfile.brainTumorAgeOfDiagnosis
        )
        // Breast cancer toggles a questions container rather than an age view. The 0 passed here
        // fails the age > 0 test in setupItem, so setupItem sets no age, and the age and breast
        // count are restored separately below.
        setupItem(
            requireView().history_breast_cancer,
            requireView().breast_cancer_questions_view,
            nullSafeProfile.hasHistoryBreastCancer,
            0
        )
        // An age of 0 or less means none is stored, so the age view is left untouched.
        if (nullSafeProfile.breastCancerAgeOfDiagnosis > 0) {
            requireView().breast_cancer_age_of_diagnosis_view.age =
                nullSafeProfile.breastCancerAgeOfDiagnosis
        }

        // Any stored count other than 1 selects both breasts. Saving maps the selection back as
        // one → 1 and anything else → 2, so a stored 0 is shown as both breasts and saved as 2.
        requireView().breast_cancer_radio_group.check(
            if (nullSafeProfile.breastCancerNumBreasts == 1) R.id.one_breast_radio_button else R.id.both_breasts_radio_button
        )
        // Skips the radio button's check animation, so the restored selection appears at once
        // instead of animating in.
        requireView().breast_cancer_radio_group.jumpDrawablesToCurrentState()

        // This box has no sub-view, so it is set directly and gets no visibility listener. Like
        // the boxes in setupItem, it is made visible again, undoing an earlier hide.
        requireView().history_triple_negative_breast_cancer.isChecked  = nullSafeProfile.hasHistoryTripleNegativeBreastCancer
        requireView().history_triple_negative_breast_cancer.visibility = View.VISIBLE
        requireView().history_triple_negative_breast_cancer.jumpDrawablesToCurrentState()

        setupItem(
            requireView().history_cervical_cancer,
            requireView().cervical_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryCervicalCancer,
            nullSafeProfile.cervicalCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_colon_cancer,
            requireView().colon_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryColonCancer,
            nullSafeProfile.colonCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_colorectal_cancer,
            requireView().colorectal_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryColorectalCancer,
            nullSafeProfile.colorectalCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_esophageal_cancer,
            requireView().esophageal_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryEsophagealCancer,
            nullSafeProfile.esophagealCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_eye_cancer,
            requireView().eye_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryEyeCancer,
            nullSafeProfile.eyeCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_fallopian_tube_cancer,
            requireView().fallopian_tube_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryFallopianTubeCancer,
            nullSafeProfile.fallopianTubeCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_gallbladder_cancer,
            requireView().gallbladder_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryGallbladderCancer,
            nullSafeProfile.gallbladderCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_head_neck_cancer,
            requireView().head_neck_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryHeadNeckCancer,
            nullSafeProfile.headNeckCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_kidney_cancer,
            requireView().kidney_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryKidneyCancer,
            nullSafeProfile.kidneyCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_leukemia,
            requireView().leukemia_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryLeukemia,
            nullSafeProfile.leukemiaAgeOfDiagnosis
        )
        setupItem(
            requireView().history_liver_cancer,
            requireView().liver_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryLiverCancer,
            nullSafeProfile.liverCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_lung_cancer,
            requireView().lung_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryLungCancer,
            nullSafeProfile.lungCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_lymphoma_cancer,
            requireView().lymphoma_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryLymphomaCancer,
            nullSafeProfile.lymphomaCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_melanoma_cancer,
            requireView().melanoma_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryMelanomaCancer,
            nullSafeProfile.melanomaCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_myeloma_cancer,
            requireView().myeloma_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryMyelomaCancer,
            nullSafeProfile.myelomaCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_oral_cancer,
            requireView().oral_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryOralCancer,
            nullSafeProfile.oralCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_other_skin_cancer,
            requireView().other_skin_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryOtherSkinCancer,
            nullSafeProfile.otherSkinCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_ovarian_cancer,
            requireView().ovarian_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryOvarianCancer,
            nullSafeProfile.ovarianCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_pancreatic_cancer,
            requireView().pancreatic_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryPancreaticCancer,
            nullSafeProfile.pancreaticCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_penile_cancer,
            requireView().penile_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryPenileCancer,
            nullSafeProfile.penileCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_peritoneal_cancer,
            requireView().peritoneal_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryPeritonealCancer,
            nullSafeProfile.peritonealCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_pharyngeal_cancer,
            requireView().pharyngeal_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryPharyngealCancer,
            nullSafeProfile.pharyngealCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_prostate_cancer,
            requireView().prostate_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryProstateCancer,
            nullSafeProfile.prostateCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_stomach_cancer,
            requireView().stomach_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryStomachCancer,
            nullSafeProfile.stomachCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_testicular_cancer,
            requireView().testicular_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryTesticularCancer,
            nullSafeProfile.testicularCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_thyroid_cancer,
            requireView().thyroid_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryThyroidCancer,
            nullSafeProfile.thyroidCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_uterine_cancer,
            requireView().uterine_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryUterineCancer,
            nullSafeProfile.uterineCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_vaginal_cancer,
            requireView().vaginal_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryVaginalCancer,
            nullSafeProfile.vaginalCancerAgeOfDiagnosis
        )
        setupItem(
            requireView().history_vulvar_cancer,
            requireView().vulvar_cancer_age_of_diagnosis_view,
            nullSafeProfile.hasHistoryVulvarCancer,
            nullSafeProfile.vulvarCancerAgeOfDiagnosis
        )

        // Like breast cancer, "other" toggles a container. Its description and age are restored on
        // the lines below, and the 0 here keeps setupItem from setting any age.
        setupItem(
            requireView().history_other_cancer,
            requireView().other_cancer_questions_view,
            nullSafeProfile.hasHistoryOtherCancer,
            0
        )
        // setText replaces whatever the field held, including text typed before this restore.
        requireView().other_cancer_description.setText(nullSafeProfile.otherCancerDescription)
        // The same age > 0 rule as the other restores applies, so a stored 0 leaves the age view
        // as it is.
        if(nullSafeProfile.otherCancerAgeOfDiagnosis > 0) {
            requireView().other_cancer_age_of_diagnosis_view.age = nullSafeProfile.otherCancerAgeOfDiagnosis
        }
        requireView().breast_cancer_radio_group.check(
                         if (nullSafeProfile.breastCancerNumBreasts == 1) R.id.one_breast_radio_button else R.id.both_breasts_radio_button
        )
        requireView().breast_cancer_radio_group.jumpDrawablesToCurrentState()

        // The box is set before its listener is reattached below, and the reminder is then synced
        // with animated = false. Restoring a checked box therefore shows the reminder without
        // scrolling.
        requireView().unsure_has_history_cancer.isChecked = nullSafeProfile.unsureHasHistoryCancer

        // show the reminder view if the box is checked
        updateCancerHistoryReminder(requireView().unsure_has_history_cancer.isChecked, false)

        // Taps by the user use the default animated = true, so checking the box also scrolls the
        // reminder into view.
        requireView().unsure_has_history_cancer.setOnCheckedChangeListener { _, isChecked ->
            updateCancerHistoryReminder(isChecked)
        }
        // Skips the check animation for the restored state, as is done for the other restored
        // boxes.
        requireView().unsure_has_history_cancer.jumpDrawablesToCurrentState()

        // Only FEMALE keeps the female-specific items. Any other value hides them and keeps the
        // male-specific ones. A hidden box keeps its restored checked state, and
        // updateViewModelFromUI still copies that state back.
        if (nullSafeProfile.sexAssignedAtBirth == Gender.FEMALE) {
            // hide male specific items
            requireView().history_penile_cancer.visibility = View.GONE
            // The age views are hidden too, because setupItem has already made them visible when
            // the restored box was checked.
            requireView().penile_cancer_age_of_diagnosis_view.visibility = View.GONE
            requireView().history_prostate_cancer.visibility = View.GONE
            requireView().prostate_cancer_age_of_diagnosis_view.visibility = View.GONE
            requireView().history_testicular_cancer.visibility = View.GONE
            requireView().testicular_cancer_age_of_diagnosis_view.visibility = View.GONE


        } else {
            // hide female specific items
            requireView().history_uterine_cancer.visibility = View.GONE
            requireView().uterine_cancer_age_of_diagnosis_view.visibility = View.GONE
            requireView().history_ovarian_cancer.visibility = View.GONE
            requireView().ovarian_cancer_age_of_diagnosis_view.visibility = View.GONE
            requireView().history_fallopian_tube_cancer.visibility = View.GONE
            requireView().fallopian_tube_cancer_age_of_diagnosis_view.visibility = View.GONE
            requireView().history_cervical_cancer.visibility = View.GONE
            requireView().cervical_cancer_age_of_diagnosis_view.visibility = View.GONE
            requireView().history_vaginal_cancer.visibility = View.GONE
            requireView().vaginal_cancer_age_of_diagnosis_view.visibility = View.GONE
            requireView().history_vulvar_cancer.visibility = View.GONE
            requireView().vulvar_cancer_age_of_diagnosis_view.visibility = View.GONE
            // The triple-negative box was set VISIBLE above on this same restore, so a non-female
            // profile hides it again here. A later restore for a female profile shows it again.
            requireView().history_triple_negative_breast_cancer.visibility = View.GONE
        }
    }

    // A CompoundButton holds one change listener, so each call replaces the listener that an
    // earlier restore set on this box. The box is set before the new listener is attached, so only
    // the earlier listener, if any, sees this change, and it targets the same subView.
    private fun setupItem(
        checkbox: MaterialCheckBox,
        subView: View,
        initialState: Boolean,
        initialAgeOfDiagnosis: Int
    ) {
        checkbox.isChecked = initialState
        // Forces the box visible, which undoes a hide from an earlier restore whose profile had
        // the other sex. The gender block at the end of initUIFromProfile hides it again when
        // needed.
        checkbox.visibility  = View.VISIBLE
        // Only an AgeOfDiagnosisView receives the age. Containers, which the breast and other
        // items pass in, are filled by the caller. An age of 0 or less leaves the view as it is.
        if (subView is AgeOfDiagnosisView && initialAgeOfDiagnosis > 0) {
            subView.age = initialAgeOfDiagnosis
        }
        // Sets the sub-view's visibility directly rather than through the listener, because the
        // listener is only attached on the next line.
        subView.visibility = if(initialState) View.VISIBLE else View.GONE
        checkbox.setOnCheckedChangeListener { compoundButton, isChecked ->
            subView.visibility = if(isChecked) View.VISIBLE else View.GONE
        }
        // Skips the check animation, so a restored box shows its final state at once.
        checkbox.jumpDrawablesToCurrentState()
    }

    // Copies the UI into the profile in edit before the superclass pauses. Whatever reads
    // familyProfileInEdit after this page pauses therefore sees the current screen.
    override fun onPause() {
        updateViewModelFromUI()
        super.onPause()
    }


    // Copies every control into familyProfileInEdit and does nothing when it is null. Ages are
    // read even for unchecked boxes, and hidden boxes are copied too, so the profile keeps
    // whatever those views hold. It calls requireView(), so it must only run while the view
    // exists.
    override fun updateViewModelFromUI() {
        pageViewModel.familyProfileInEdit?.let { familyProfileInEdit ->
            familyProfileInEdit.hasHistoryAnalCancer  = requireView().history_anal_cancer.isChecked
            familyProfileInEdit.analCancerAgeOfDiagnosis =
                requireView().anal_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryBladderCancer =
                requireView().history_bladder_cancer.isChecked
            familyProfileInEdit.bladderCancerAgeOfDiagnosis =
                requireView().bladder_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryBoneCancer =
                requireView().history_bone_cancer.isChecked
            familyProfileInEdit.boneCancerAgeOfDiagnosis =
                requireView().bone_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryBrainTumor =
                requireView().history_brain_tumor.isChecked
            familyProfileInEdit.brainTumorAgeOfDiagnosis =
                requireView().brain_tumor_age_of_diagnosis_view.age
            // The breast cancer flag, age and breast count are saved separately, matching how they
            // are restored from separate views.
            familyProfileInEdit.hasHistoryBreastCancer =
                requireView().history_breast_cancer.isChecked
            familyProfileInEdit.breastCancerAgeOfDiagnosis =
                requireView().breast_cancer_age_of_diagnosis_view.age
            // checkedRadioButtonId is -1 when no button is selected. That, like the both-breasts
            // button, saves 2, and only the one-breast button saves 1.
            familyProfileInEdit.breastCancerNumBreasts =
                if (requireView().breast_cancer_radio_group.checkedRadioButtonId == R.id.one_breast_radio_button) 1 else 2
            // The triple-negative box has no age, so only its checked state is saved.
            familyProfileInEdit.hasHistoryTripleNegativeBreastCancer =
                requireView().history_triple_negative_breast_cancer.isChecked
            familyProfileInEdit.hasHistoryCervicalCancer =
                requireView().history_cervical_cancer.isChecked
            familyProfileInEdit.cervicalCancerAgeOfDiagnosis =
                requireView().cervical_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryColonCancer =
                requireView().history_colon_cancer.isChecked
            familyProfileInEdit.colonCancerAgeOfDiagnosis =
                requireView().colon_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryColorectalCancer =
                requireView().history_colorectal_cancer.isChecked
            familyProfileInEdit.colorectalCancerAgeOfDiagnosis =
                requireView().colorectal_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryEsophagealCancer =
                requireView().history_esophageal_cancer.isChecked
            familyProfileInEdit.esophagealCancerAgeOfDiagnosis =
                requireView().esophageal_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryEyeCancer =
                requireView().history_eye_cancer.isChecked
            familyProfileInEdit.eyeCancerAgeOfDiagnosis =
                requireView().eye_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryFallopianTubeCancer =
                requireView().history_fallopian_tube_cancer.isChecked
            familyProfileInEdit.fallopianTubeCancerAgeOfDiagnosis =
                requireView().fallopian_tube_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryGallbladderCancer =
                requireView().history_gallbladder_cancer.isChecked
            familyProfileInEdit.gallbladderCancerAgeOfDiagnosis =
                requireView().gallbladder_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryHeadNeckCancer =
                requireView().history_head_neck_cancer.isChecked
            familyProfileInEdit.headNeckCancerAgeOfDiagnosis =
                requireView().head_neck_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryKidneyCancer =
                requireView().history_kidney_cancer.isChecked
            familyProfileInEdit.kidneyCancerAgeOfDiagnosis =
                requireView().kidney_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryLeukemia =
                requireView().history_leukemia.isChecked
            familyProfileInEdit.leukemiaAgeOfDiagnosis =
                requireView().leukemia_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryLiverCancer =
                requireView().history_liver_cancer.isChecked
            familyProfileInEdit.liverCancerAgeOfDiagnosis =
                requireView().liver_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryLungCancer =
                requireView().history_lung_cancer.isChecked
            familyProfileInEdit.lungCancerAgeOfDiagnosis =
                requireView().lung_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryLymphomaCancer =
                requireView().history_lymphoma_cancer.isChecked
            familyProfileInEdit.lymphomaCancerAgeOfDiagnosis =
                requireView().lymphoma_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryMelanomaCancer =
                requireView().history_melanoma_cancer.isChecked
            familyProfileInEdit.melanomaCancerAgeOfDiagnosis =
                requireView().melanoma_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryMyelomaCancer =
                requireView().history_myeloma_cancer.isChecked
            familyProfileInEdit.myelomaCancerAgeOfDiagnosis =
                requireView().myeloma_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryOralCancer =
                requireView().history_oral_cancer.isChecked
            familyProfileInEdit.oralCancerAgeOfDiagnosis =
                requireView().oral_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryOtherSkinCancer =
                requireView().history_other_skin_cancer.isChecked
            familyProfileInEdit.otherSkinCancerAgeOfDiagnosis =
                requireView().other_skin_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryOvarianCancer =
                requireView().history_ovarian_cancer.isChecked
            familyProfileInEdit.ovarianCancerAgeOfDiagnosis =
                requireView().ovarian_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryPenileCancer =
                requireView().history_penile_cancer.isChecked
            familyProfileInEdit.penileCancerAgeOfDiagnosis =
                requireView().penile_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryPeritonealCancer =
                requireView().history_peritoneal_cancer.isChecked
            familyProfileInEdit.peritonealCancerAgeOfDiagnosis =
                requireView().peritoneal_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryPharyngealCancer =
                requireView().history_pharyngeal_cancer.isChecked
            familyProfileInEdit.pharyngealCancerAgeOfDiagnosis =
                requireView().pharyngeal_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryPancreaticCancer =
                requireView().history_pancreatic_cancer.isChecked
            familyProfileInEdit.pancreaticCancerAgeOfDiagnosis =
                requireView().pancreatic_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryProstateCancer =
                requireView().history_prostate_cancer.isChecked
            familyProfileInEdit.prostateCancerAgeOfDiagnosis =
                requireView().prostate_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryStomachCancer =
                requireView().history_stomach_cancer.isChecked
            familyProfileInEdit.stomachCancerAgeOfDiagnosis =
                requireView().stomach_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryTesticularCancer =
                requireView().history_testicular_cancer.isChecked
            familyProfileInEdit.testicularCancerAgeOfDiagnosis =
                requireView().testicular_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryThyroidCancer =
                requireView().history_thyroid_cancer.isChecked
            familyProfileInEdit.thyroidCancerAgeOfDiagnosis =
                requireView().thyroid_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryUterineCancer =
                requireView().history_uterine_cancer.isChecked
            familyProfileInEdit.uterineCancerAgeOfDiagnosis =
                requireView().uterine_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryVaginalCancer =
                requireView().history_vaginal_cancer.isChecked
            familyProfileInEdit.vaginalCancerAgeOfDiagnosis =
                requireView().vaginal_cancer_age_of_diagnosis_view.age
            familyProfileInEdit.hasHistoryVulvarCancer =
                requireView().history_vulvar_cancer.isChecked
            familyProfileInEdit.vulvarCancerAgeOfDiagnosis =
                requireView().vulvar_cancer_age_of_diagnosis_view.age
            // The other-cancer flag, description and age come from three separate views, as they
            // are restored in initUIFromProfile.
            familyProfileInEdit.hasHistoryOtherCancer =
                requireView().history_other_cancer.isChecked
            // An empty field saves an empty string, and the text is stored as typed.
            familyProfileInEdit.otherCancerDescription =
                requireView().other_cancer_description.text.toString()
            familyProfileInEdit.otherCancerAgeOfDiagnosis =
                requireView().other_cancer_age_of_diagnosis_view.age
            // The unsure flag is saved like the cancer boxes. Its reminder's visibility is not
            // saved; the next restore recomputes it from this flag.
            familyProfileInEdit.unsureHasHistoryCancer = requireView().unsure_has_history_cancer.isChecked
        }
    }

    // The reminder is shown while the unsure box is checked. When animated, the scroll view jumps
    // to the bottom 300 ms later, which gives the newly visible reminder time to be laid out so
    // that fullScroll reaches it. If the page's view is gone by then, nothing scrolls. Restoring
    // from a profile passes false, so opening the page does not scroll.
    private fun updateCancerHistoryReminder(isChecked: Boolean, animated: Boolean = true) {
        // The reminder's visibility follows isChecked on every call. Only the scroll depends on
        // animated.
        if (isChecked) {
            requireView().cancer_history_more_info_reminder_view.visibility = View.VISIBLE
            if (animated) {
                // postDelayed on the scroll view queues the scroll behind the layout pass that the
                // visibility change requests.
                requireView().scroll_view.postDelayed({
                    // This uses the nullable view rather than requireView(), because the delayed
                    // block may run after the view has been destroyed, and requireView() would
                    // throw there.
                    view?.scroll_view?.fullScroll(View.FOCUS_DOWN)
                }, 300)
            }
        } else {
            // Unchecking hides the reminder at once, and no scroll is scheduled in this case.
            requireView().cancer_history_more_info_reminder_view.visibility = View.GONE
        }
    }
}
