/*
 * Sets a family profile's five race flags from race codes, each true when any code falls in its
 * range, so codes 120 and 410 set white and Asian and clear the rest.
 */
package gov.pelraro.brca.ui.profiles

import gov.pelraro.brca.model.FamilyProfile

object RaceCodeUtils {

    fun updateFamilyProfile(familyProfile: FamilyProfile, raceCodes: List<RaceCode>) {
        familyProfile.apply {
            raceAmericanIndianOrAlaskaNative = raceCodes.any { it.isAmericanIndianOrAlaskaNative }
            raceAsian = raceCodes.any { it.isAsian }
            raceBlackOrAfricanAmerican = raceCodes.any { it.isBlackOrAfricanAmerican }
            raceHawaiianOrPacificIslander = raceCodes.any { it.isNativeHawaiianOrOtherPacificIslander }
            raceWhite = raceCodes.any { it.isWhite }
        }
    }
}
