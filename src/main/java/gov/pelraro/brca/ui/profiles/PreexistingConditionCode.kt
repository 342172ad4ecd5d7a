package gov.pelraro.brca.ui.profiles

/**
 * Wraps one numeric condition code; the extension properties derive flags from it.
 */
data class PreexistingConditionCode(val code: Int)
