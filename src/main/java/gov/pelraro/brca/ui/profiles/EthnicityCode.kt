/*
 * Wraps an integer ethnicity code and tests it against three fixed values, one per helper.
 */
package gov.pelraro.brca.ui.profiles

data class EthnicityCode(val code: Int)

fun EthnicityCode.isHispanicOrLatino(): Boolean = code == 100

fun EthnicityCode.isAshkenaziJewish(): Boolean = code == 200

fun EthnicityCode.isNotHispanicOrLatino(): Boolean = code == 300
