/*
 * Builds the last onboarding page by inflating its layout into this LinearLayout, filling five
 * text views with HTML text tinted by two resource colors, starting a Lottie animation and wiring
 * two buttons to the host's get-started callback. All three constructors run the same setup, so
 * the page is identical however it is created. The context must be non-null and implement
 * OnboardActionListener, or the casts in setup throw.
 */
package gov.pelraro.brca.ui.onboard

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import gov.pelraro.brca.R
import gov.pelraro.brca.utils.ColorUtils

class Onboard4View : LinearLayout {

    private var listener : OnboardActionListener? = null

    constructor(context: Context?) : super(context) {
        initializeViews(context)
    }


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initializeViews(context)
    }


    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initializeViews(context)
    }

    /**
     * Inflates the views in the layout.
     *
     * @param context the current context for the view.
     */
    private fun initializeViews(context: Context?) {
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_onboard_4, this)

        listener = context as OnboardActionListener

        // Both colors become strings through ColorUtils.getHexColor and are passed, dark first and
        // then text, as the two format arguments of each string resource below.
        val colorDark = ColorUtils.getHexColor(resources.getColor(R.color.colorDark, null))
        val colorText = ColorUtils.getHexColor(resources.getColor(R.color.colorText, null))
        // Each resource is a format string whose result is parsed as HTML in compact mode, so
        // markup in the resource, not code here, decides the styling.
        var text = resources.getString(R.string.onboard_create_your_profile, colorDark, colorText)
        findViewById<TextView>(R.id.create_your_profile_text_view).text = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
        text = resources.getString(R.string.onboard_add_family_members, colorDark, colorText)
        findViewById<TextView>(R.id.add_family_members_text_view).text = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
        text = resources.getString(R.string.onboard_run_a_risk_assessment, colorDark, colorText)
        findViewById<TextView>(R.id.run_a_risk_assessment_text_view).text = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
        text = resources.getString(R.string.onboard_view_your_results, colorDark, colorText)
        findViewById<TextView>(R.id.view_your_results_text_view).text = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
        text = resources.getString(R.string.onboard_learn_about_potential_next_steps, colorDark, colorText)
        findViewById<TextView>(R.id.learn_about_potential_next_steps_text_view).text = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)

        findViewById<LottieAnimationView>(R.id.lav_view).playAnimation()
        // Skip and Get Started both end onboarding the same way, through the listener taken from
        // the context.
        findViewById<Button>(R.id.skipbutton).setOnClickListener { listener?.onGetStarted() }
        findViewById<Button>(R.id.getStartedButton).setOnClickListener { listener?.onGetStarted() }
    }
}
