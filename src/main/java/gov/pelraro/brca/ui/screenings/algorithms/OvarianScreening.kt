/*
 * Produces ovarian results by reusing the breast-screening analysis: the override calls the parent
 * directly, and the companion returns the parent's relevant-cancer list.
 */
package gov.pelraro.brca.ui.screenings.algorithms

import android.content.res.Resources
import gov.pelraro.brca.model.Cancer
import gov.pelraro.brca.model.FamilyProfile
import gov.pelraro.brca.model.Relationship
import gov.pelraro.brca.ui.screenings.ResultsViewModel

class OvarianScreening(resources: Resources) : BreastScreening(resources) {

    override fun runScreeningAnalysis(profiles: List<FamilyProfile>, viewModel: ResultsViewModel) {
        super.runScreeningAnalysis(profiles,viewModel)
    }

    companion object {
        fun getRelevantCancers(relationship: Relationship): List<Cancer> {
            return BreastScreening.getRelevantCancers(relationship)
        }
    }
}
