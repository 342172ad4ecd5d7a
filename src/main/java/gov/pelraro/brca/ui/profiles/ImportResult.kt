/*
 * Pairs a request identifier with the FamilyProfile produced for it.
 */
package gov.pelraro.brca.ui.profiles

import gov.pelraro.brca.model.FamilyProfile

data class ImportResult(val requestId: String, val familyProfile: FamilyProfile)
