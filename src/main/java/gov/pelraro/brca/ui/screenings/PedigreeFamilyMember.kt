/*
 * Holds one pedigree table row: relative's name, cancer text and relationship.
 */
package gov.pelraro.brca.ui.screenings

import gov.pelraro.brca.model.Relationship

data class PedigreeFamilyMember(val name: String, val cancerStatus: String, val relationship: Relationship)
