/*
 * Lets Room store LocalDate as a Long count of days since the epoch and read it back. Null passes
 * through unchanged in both directions.
 */
package gov.pelraro.brca.model

import androidx.room.TypeConverter
import java.time.LocalDate

class DateTypesConverter {
    @TypeConverter
    fun fromTimestamp(value: Long?): LocalDate? {
        return value?.let { LocalDate.ofEpochDay(it) }
    }

    @TypeConverter
    fun dateToTimestamp(date: LocalDate?): Long? {
        return date?.toEpochDay()
    }
}
