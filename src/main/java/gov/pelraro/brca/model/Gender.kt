/*
 * Gender values, with UNKNOWN as a constant of its own rather than a null.
 */
package gov.pelraro.brca.model

enum class Gender {
    UNKNOWN,
    MALE,
    FEMALE
}
