/*
 * Callbacks for taps on a person, a missing relative's relationship, or a partner.
 */
package gov.pelraro.brca.ui.pedigreechart

import gov.pelraro.brca.model.Relationship

interface PedigreeChartOnTouchListener {
    fun onPersonTapped (person: Person)
    fun onMissingPersonTapped (relationship: Relationship)
    fun onPartnerTapped (myProfileName: String?)
}
