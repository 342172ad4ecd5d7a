/*
 * Fixed set of family relationship kinds, from SELF through grandparents, aunts and uncles.
 */
package gov.pelraro.brca.model

enum class BasicRelationship {
    UNKNOWN,
    SELF,
    BROTHER,
    SISTER,
    HALF_SISTER,
    HALF_BROTHER,
    MOTHER,
    FATHER,
    GRANDMOTHER,
    GRANDFATHER,
    GRANDCHILD,
    AUNT,
    UNCLE,
    CHILD
}
