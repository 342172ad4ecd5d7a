/*
 * Exact relation of a profile to the user, with SELF for the user; half-siblings, grandparents,
 * aunts and uncles name their parental side.
 */
package gov.pelraro.brca.model

enum class Relationship {
    UNKNOWN,
    SELF,
    BROTHER,
    SISTER,
    MATERNAL_HALF_SISTER,
    PATERNAL_HALF_SISTER,
    MATERNAL_HALF_BROTHER,
    PATERNAL_HALF_BROTHER,
    MOTHER,
    FATHER,
    PATERNAL_GRANDMOTHER,
    MATERNAL_GRANDMOTHER,
    PATERNAL_GRANDFATHER,
    MATERNAL_GRANDFATHER,
    GRANDCHILD,
    PATERNAL_AUNT,
    MATERNAL_AUNT,
    PATERNAL_UNCLE,
    MATERNAL_UNCLE,
    CHILD
}
