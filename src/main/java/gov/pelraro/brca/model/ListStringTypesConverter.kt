/*
 * Room converters that keep a whole list of strings in one text column as JSON written and parsed
 * by Gson.
 */
package gov.pelraro.brca.model

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

// Convert a List<String> to a String
class ListStringTypesConverter {
    @TypeConverter
    fun saveList(listOfString: List<String?>?): String {
        return Gson().toJson(listOfString)
    }

    @TypeConverter
    fun restoreList(listOfString: String?): List<String?> {
        // The anonymous TypeToken keeps the generic list type at runtime, so Gson knows to build a
        // list of strings.
        return Gson().fromJson(listOfString, object : TypeToken<List<String?>?>() {}.type)
    }
}
