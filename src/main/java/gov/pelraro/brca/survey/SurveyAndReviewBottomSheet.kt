/*
 * Shows a bottom sheet that asks a one-question survey about where the user found the app, then
 * records the answer as an analytics action. The dialog opens fully expanded with an intro panel.
 * The take-survey button swaps the intro for the question panel with an animated transition. The
 * no-thanks button closes the sheet. Both buttons set the application-wide doNotAskForSurvey flag.
 * Submitting the question maps the checked radio button to a text label, sends it through
 * MobileCore.trackAction and then tells the listener that the survey is finished.
 */
package gov.pelraro.brca.survey

import android.app.Dialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.transition.TransitionManager

import com.adobe.marketing.mobile.MobileCore
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton

import gov.pelraro.brca.BrcaApplication
import gov.pelraro.brca.R

class SurveyAndReviewBottomSheet : BottomSheetDialogFragment() {
    /**
     * Notified only when the question is submitted with the next button; the no-thanks and cancel
     * buttons close the sheet without calling it.
     */
    var listener: SurveyListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.survey_and_review_bottom_sheet, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Forcing the expanded state shows the whole sheet at once, so the user doesn't have to
        // drag it up to reach the buttons.
        return super.onCreateDialog(savedInstanceState).apply {
            (this as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The disclaimer string resource holds HTML markup, which is rendered as styled text
        // rather than shown as raw tags.
        requireView().findViewById<TextView>(R.id.disclaimer_text_view).text = Html.fromHtml(resources.getString(R.string.survey_disclaimer), Html.FROM_HTML_MODE_LEGACY)

        requireView().findViewById<MaterialButton>(R.id.take_survey_button).setOnClickListener {
            // Animates the visibility changes made in the next two lines on the bottom sheet
            // layout.
            TransitionManager.beginDelayedTransition(requireView().findViewById<LinearLayout>(R.id.bottom_sheet_layout))
            // INVISIBLE rather than GONE keeps the intro's space in the layout while the question
            // panel appears.
            requireView().findViewById<View>(R.id.survey_intro_layout).visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.survey_question1_layout).visibility = View.VISIBLE
            // Set as soon as the user agrees, so cancelling the question afterwards still stops
            // the survey from being offered again.
            BrcaApplication.instance.doNotAskForSurvey = true
        }

        requireView().findViewById<MaterialButton>(R.id.no_thanks_button).setOnClickListener {
            BrcaApplication.instance.doNotAskForSurvey = true
            dismiss()
        }

        requireView().findViewById<MaterialButton>(R.id.question1_next_button).setOnClickListener {
            dismiss()
            // Kept when no radio button is checked: checkedRadioButtonId is then -1, which matches
            // no branch of the when.
            var response = "No answer"
            val checkedButtonId = requireView().findViewById<RadioGroup>(R.id.location_radio_group).checkedRadioButtonId
            when (checkedButtonId) {
                R.id.location_cdc_website_radio_button -> {
                    response = "CDC website"
                }
                R.id.location_other_website_radio_button -> {
                    response = "Other website"
                }
                R.id.location_direct_search_radio_button -> {
                    response = "App store search"
                }
                R.id.location_other_radio_button -> {
                    response = "Other"
                }
            }
            // The label is appended to the action name, so choosing the other-website option sends
            // "Survey - Referral Source - Other website".
            MobileCore.trackAction("Survey - Referral Source - $response", mapOf("gov.pelraro.appname" to "MFHP Cancer - Android"))
            listener?.onFinished()
            dismiss()
        }


        // The first matching state wins: a checked button gets colorPrimaryDark2, and an enabled
        // unchecked button gets colorText.
        val radioStates = ColorStateList(arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_enabled)),
                intArrayOf(resources.getColor(R.color.colorPrimaryDark2, null),
                        resources.getColor(R.color.colorText, null))
        )

        requireView().findViewById<AppCompatRadioButton>(R.id.location_cdc_website_radio_button).buttonTintList = radioStates
        requireView().findViewById<AppCompatRadioButton>(R.id.location_other_website_radio_button).buttonTintList = radioStates
        requireView().findViewById<AppCompatRadioButton>(R.id.location_direct_search_radio_button).buttonTintList = radioStates
        requireView().findViewById<AppCompatRadioButton>(R.id.location_other_radio_button).buttonTintList = radioStates

        // Closes without tracking an answer or notifying the listener.
        requireView().findViewById<MaterialButton>(R.id.question1_cancel_button).setOnClickListener {
            dismiss()
        }
    }

    override fun getTheme(): Int = R.style.ExpandedBottomSheetDialogStyle
}
