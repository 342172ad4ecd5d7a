/*
 * Wraps an integer condition code read through extension flags, each true for exactly one value,
 * so 201 matches none.
 */
package gov.pelraro.brca.ui.profiles

data class PreexistingConditionCode(val code: Int)

val PreexistingConditionCode.hasPolyps get() = code == 100

val PreexistingConditionCode.hasFAP get() = code == 200

val PreexistingConditionCode.hasInflammatoryBowelDisease get() = code == 300

val PreexistingConditionCode.hasHNPCC get() = code == 400

val PreexistingConditionCode.hasBRCA1BRCA2OrRelatedGene get() = code == 500
