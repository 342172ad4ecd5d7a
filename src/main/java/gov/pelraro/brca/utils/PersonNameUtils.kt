/*
 * Builds initials from the trimmed first and last names, skips blank ones and keeps case: " ada"
 * and "" give "a".
 */
package gov.pelraro.brca.utils

class PersonNameUtils {
    companion object {
        fun getInitials(firstName: String, lastName: String): String {
            val f = firstName.trim()
            val l = lastName.trim()
            return "${if (f.isNotEmpty() ) f.first() else ""}${if (l.isNotEmpty()) l.first() else ""}"
        }
    }
}
