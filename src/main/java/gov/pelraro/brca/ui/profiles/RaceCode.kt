/*
 * Groups an integer race code by hundreds, from 100–199 white through 500–599 Pacific Islander;
 * other values match none.
 */
package gov.pelraro.brca.ui.profiles

data class RaceCode(val code: Int)

val RaceCode.isAmericanIndianOrAlaskaNative get() = code >= 300 && code < 400

val RaceCode.isAsian get() = code >= 400 && code < 500

val RaceCode.isBlackOrAfricanAmerican get() = code >= 200 && code < 300

val RaceCode.isNativeHawaiianOrOtherPacificIslander get() = code >= 500 && code < 600

val RaceCode.isWhite get() = code >= 100 && code < 200
