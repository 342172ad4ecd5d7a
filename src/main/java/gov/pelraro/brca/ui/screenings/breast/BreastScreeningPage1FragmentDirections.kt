/*
 * Builds the NavDirections for the page-1-to-page-2 action, although page 1 navigates with the raw
 * action id, which leads to the same destination.
 */
package gov.pelraro.brca.ui.screenings.breast

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import gov.pelraro.brca.R

class BreastScreeningPage1FragmentDirections private constructor() {
  companion object {
    fun actionBreastScreeningPage1FragmentToBreastScreeningPage2Fragment():
        NavDirections = ActionOnlyNavDirections(R.id.action_BreastScreeningPage1Fragment_to_BreastScreeningPage2Fragment)
  }
}
