/*
 * Supplies the only navigation action from colorectal page 1 to page 2, as a NavDirections with no
 * arguments that wraps that action id.
 */
package gov.pelraro.brca.ui.screenings.colorectal

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import gov.pelraro.brca.R

class ColorectalScreeningPage1FragmentDirections private constructor() {
  companion object {
    public fun actionColorectalScreeningPage1FragmentToColorectalScreeningPage2Fragment(): NavDirections
        =
        ActionOnlyNavDirections(R.id.action_ColorectalScreeningPage1Fragment_to_ColorectalScreeningPage2Fragment)
  }
}
