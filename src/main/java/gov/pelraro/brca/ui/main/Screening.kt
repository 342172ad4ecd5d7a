/*
 * A screening type with its cancer name and completion state.
 */
package gov.pelraro.brca.ui.main

import gov.pelraro.brca.model.CancerScreeningType

data class Screening(val screeningType: CancerScreeningType, val cancerName: String, val isCompleted: Boolean)
