package gov.pelraro.brca.ui.profiles

/**
 * Wraps a numeric race code; its hundreds range picks the category.
 */
data class RaceCode(val code: Int)
