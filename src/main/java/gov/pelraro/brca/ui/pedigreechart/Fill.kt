/*
 * Three fill levels, declared in order: none, partial and full.
 */
package gov.pelraro.brca.ui.pedigreechart

enum class Fill {
    NONE,
    PARTIAL,
    FULL
}
