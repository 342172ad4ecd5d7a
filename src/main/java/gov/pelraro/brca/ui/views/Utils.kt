/*
 * Converts density-independent and scaled sizes to pixels from the display metrics; dp2px adds
 * 0.5, so 10dp at density 2 gives 20.5, which truncates to 20.
 */
package gov.pelraro.brca.ui.views

import android.content.res.Resources

object Utils {
    fun dp2px(resources: Resources, dp: Float): Float {
        val scale = resources.displayMetrics.density
        return dp * scale + 0.5f
    }

    fun sp2px(resources: Resources, sp: Float): Float {
        val fontScale = resources.displayMetrics.scaledDensity
        return sp * fontScale
    }
}
