/*
 * Places a relative on the mother's or father's side, or NOT_APPLICABLE when neither fits.
 */
package gov.pelraro.brca.model

enum class FamilySide {
    NOT_APPLICABLE,
    MOTHER,
    FATHER
}
