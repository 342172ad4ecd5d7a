/*
 * Renders an onboarding checklist that follows the family profiles held in the view model. A tick
 * for adding family members appears when any profile's relationship isn't SELF. A tick for running
 * a risk assessment appears when the SELF profile has run any screening type. Each update also
 * rewrites the accessibility descriptions. The dismiss button is shown only once both items are
 * ticked, and a click on it is forwarded to the OnDismissListener. The Context passed in must be
 * an AppCompatActivity, because the view model comes from the delegated injector.
 */
package gov.pelraro.brca.ui.main

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.google.android.material.button.MaterialButton

import gov.pelraro.brca.R
import gov.pelraro.brca.model.CancerScreeningType
import gov.pelraro.brca.model.Relationship

class GettingStartedView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), FamilyProfileViewModelAccessor by FamilyProfileViewModelInjector(context) {

    /**
     * Stays null until setOnDismissListener is called; clicks on dismiss do nothing until then.
     */
    private var listener: OnDismissListener? = null
    /**
     * Both flags start false and are recomputed on every profile update, so dismiss stays hidden
     * until the data shows both steps done.
     */
    private var addedFamilyMembers = false
    private var runAtLeastOneRiskAnalysis = false

    init {
        init(attrs, defStyleAttr)
    }

    private fun init(attrs: AttributeSet?, defStyleAttr: Int) {
        val view = inflate(context, R.layout.getting_started_view, this)

        // Hides the dismiss button before the first profile data arrives.
        updateShowHideDismiss()

        // The observer follows the activity's lifecycle, not whether this view is attached.
        familyProfileViewModel.getAllFamilyProfiles.observe(activity, Observer { familyProfiles ->
            if (familyProfiles == null) {
                return@Observer
            }

            // For example, profiles SELF and MOTHER give true, while SELF alone gives false.
            addedFamilyMembers = familyProfiles.count { it.relationship != Relationship.SELF } > 0
            view.findViewById<TextView>(R.id.add_family_members_text_view).setCompoundDrawablesWithIntrinsicBounds(getCheckboxResourceId(addedFamilyMembers), 0, 0, 0)

            // The risk assessments are tracked on the user's own profile
            val selfProfile = familyProfiles.firstOrNull { it.relationship == Relationship.SELF }
            // Reset before the scan so that a stale true from an earlier update doesn't survive.
            runAtLeastOneRiskAnalysis = false
            for (screeningType in CancerScreeningType.values()) {
                // With no SELF profile the safe call yields null, which never equals true.
                if (selfProfile?.isScreeningTypeRun(screeningType) == true) {
                    runAtLeastOneRiskAnalysis = true
                }
            }
            view.findViewById<TextView>(R.id.run_cancer_risk_assessment_text_view).setCompoundDrawablesWithIntrinsicBounds(getCheckboxResourceId(runAtLeastOneRiskAnalysis), 0, 0, 0)

            // The first step is always described as done.
            view.findViewById<TextView>(R.id.setup_your_profile_text_view).contentDescription = "You have setup your profile"
            view.findViewById<TextView>(R.id.add_family_members_text_view).contentDescription = "You ${if (addedFamilyMembers) "have" else "have not"} added at least one family member"
            view.findViewById<TextView>(R.id.run_cancer_risk_assessment_text_view).contentDescription = "You ${if (runAtLeastOneRiskAnalysis) "have" else "have not"} run at least one cancer risk assessment"

            updateShowHideDismiss()
        })

        view.findViewById<MaterialButton>(R.id.dismiss_button).setOnClickListener {
            listener?.onDismissClicked()
        }
    }

    fun setOnDismissListener(listener: OnDismissListener) {
        this.listener = listener
    }

    private fun getCheckboxResourceId(isChecked: Boolean) = if (isChecked) R.drawable.ic_circle_outline_checked else R.drawable.ic_circle_outline_unchecked

    private fun updateShowHideDismiss() {
        val canDismiss = addedFamilyMembers && runAtLeastOneRiskAnalysis
        // GONE removes the button from the layout entirely until both steps are complete.
        findViewById<MaterialButton>(R.id.dismiss_button).visibility = if (!canDismiss) GONE else VISIBLE
    }

    interface OnDismissListener {
        fun onDismissClicked()
    }

}
