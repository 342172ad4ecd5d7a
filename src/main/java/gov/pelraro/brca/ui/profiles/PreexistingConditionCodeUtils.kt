/*
 * Copies a list of condition codes onto the five condition flags of a family profile.
 */
package gov.pelraro.brca.ui.profiles

import gov.pelraro.brca.model.FamilyProfile

object PreexistingConditionCodeUtils {

    /**
     * A flag becomes true when any code in the list matches it; an empty list sets all five false,
     * and duplicate codes change nothing.
     */
    fun updateFamilyProfile(familyProfile: FamilyProfile, preexistingConditionCodes: List<PreexistingConditionCode>) {
        familyProfile.apply {
            hasPolyps = preexistingConditionCodes.any { it.hasPolyps }
            hasFAP = preexistingConditionCodes.any { it.hasFAP }
            hasInflammatoryBowelDisease = preexistingConditionCodes.any { it.hasInflammatoryBowelDisease }
            hasHNPCC = preexistingConditionCodes.any { it.hasHNPCC }
            hasBRCA1BRCA2OrRelatedGene = preexistingConditionCodes.any { it.hasBRCA1BRCA2OrRelatedGene }
        }
    }
}
