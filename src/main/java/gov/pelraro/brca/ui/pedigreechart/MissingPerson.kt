/*
 * Chart object that holds only a Relationship, compared by that value.
 */
package gov.pelraro.brca.ui.pedigreechart

import gov.pelraro.brca.model.Relationship

data class MissingPerson (val relationship: Relationship) : PedigreeChartBaseObject
