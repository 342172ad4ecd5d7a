package gov.pelraro.brca.ui.onboard

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import gov.pelraro.brca.R

/**
 * An onboarding page that shows its layout. Its Next button calls the hosting activity's
 * onNextScreen through android:onClick in the layout.
 */
open class OnboardPageView(context: Context, @LayoutRes layout: Int) : LinearLayout(context) {
    init {
        LayoutInflater.from(context).inflate(layout, this)
    }
}

/** Onboarding page 1 (view_onboard_1). */
class Onboard1View(context: Context) : OnboardPageView(context, R.layout.view_onboard_1)

/** Onboarding page 2 (view_onboard_2). */
class Onboard2View(context: Context) : OnboardPageView(context, R.layout.view_onboard_2)

/** Onboarding page 3 (view_onboard_3). */
class Onboard3View(context: Context) : OnboardPageView(context, R.layout.view_onboard_3)
