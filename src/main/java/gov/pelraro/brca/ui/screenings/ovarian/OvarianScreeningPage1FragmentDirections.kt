/*
 * Exposes the page-one-to-page-two action as argument-free NavDirections from a companion factory;
 * the private constructor leaves the companion as the only entry point.
 */
package gov.pelraro.brca.ui.screenings.ovarian

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import gov.pelraro.brca.R

class OvarianScreeningPage1FragmentDirections private constructor() {
    companion object {
        fun actionOvarianScreeningPage1FragmentToOvarianScreeningPage2Fragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_OvarianScreeningPage1Fragment_to_OvarianScreeningPage2Fragment)
    }
}
