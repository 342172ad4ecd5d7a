/*
 * Lets Room store Gender as its constant name; reading text that matches no constant makes valueOf
 * throw.
 */
package gov.pelraro.brca.model

import androidx.room.TypeConverter

class GenderTypesConverter {
    @TypeConverter
    fun fromGender(gender: Gender): String {
        return gender.name
    }

    @TypeConverter
    fun toGender(gender: String): Gender {
        return Gender.valueOf(gender)
    }
}
