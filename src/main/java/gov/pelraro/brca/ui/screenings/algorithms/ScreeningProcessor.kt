/*
 * The common contract for every screening type: fill the given results view model from a list of
 * family profiles.
 */
package gov.pelraro.brca.ui.screenings.algorithms

import gov.pelraro.brca.model.FamilyProfile
import gov.pelraro.brca.ui.screenings.ResultsViewModel

interface ScreeningProcessor {
    fun runScreeningAnalysis(profiles: List<FamilyProfile>, viewModel: ResultsViewModel)
}
