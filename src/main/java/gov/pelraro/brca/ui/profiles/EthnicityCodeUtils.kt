/*
 * Sets a profile's two ethnicity flags from a list of codes; each flag is true if any code
 * matches, so an empty list clears both.
 */
package gov.pelraro.brca.ui.profiles

import gov.pelraro.brca.model.FamilyProfile

object EthnicityCodeUtils {

  fun updateFamilyProfile(familyProfile: FamilyProfile, ethnicityCodes: List<EthnicityCode>) {

    familyProfile.ethnicityHispanicOrLatino = ethnicityCodes.any { it.isHispanicOrLatino() }
    familyProfile.ethnicityAshkenaziJewish = ethnicityCodes.any { it.isAshkenaziJewish() }

  }
}
