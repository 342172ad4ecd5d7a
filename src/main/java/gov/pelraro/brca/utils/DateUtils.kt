/*
 * Age in completed years up to today, one less until this year's birthday passes.
 */
package gov.pelraro.brca.utils

import java.time.LocalDate
import java.time.Period

class DateUtils {
    companion object {
        fun getAge(dob: LocalDate): Int {
            return Period.between(dob, LocalDate.now()).years
        }
    }
}
