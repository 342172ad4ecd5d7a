/*
 * Gson adapter that writes a LocalDate as an ISO local date string and parses the same form back.
 */
package gov.pelraro.brca.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class LocalDateTypeAdapter : TypeAdapter<LocalDate>() {
    override fun write(out: JsonWriter, value: LocalDate) {
        out.value(DateTimeFormatter.ISO_LOCAL_DATE.format(value))
    }

    override fun read(input: JsonReader): LocalDate {
        // LocalDate.parse uses ISO_LOCAL_DATE by default, matching write; a JSON null or malformed
        // string makes this throw.
        return LocalDate.parse(input.nextString())
    }
}
