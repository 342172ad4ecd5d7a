/*
 * Three connector tracks, declared in order: parents, maternal, paternal.
 */
package gov.pelraro.brca.ui.pedigreechart

enum class ConnectorTrack {
    PARENTS,
    MATERNAL,
    PATERNAL
}
