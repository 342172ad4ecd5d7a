package gov.pelraro.brca.ui.onboard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import gov.pelraro.brca.R

/**
 * Onboarding page 3. Its Next button calls the hosting activity's onNextScreen through
 * android:onClick in view_onboard_3.
 */
class Onboard3View : LinearLayout {

    constructor(context: Context?) : super(context) {
        initializeViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initializeViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initializeViews(context)
    }

    private fun initializeViews(context: Context?) {
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_onboard_3, this)
    }
}
