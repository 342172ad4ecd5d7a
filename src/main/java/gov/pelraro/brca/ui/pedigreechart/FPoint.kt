/*
 * Mutable pair of float coordinates, cx and cy, each defaulting to zero.
 */
package gov.pelraro.brca.ui.pedigreechart

data class FPoint(var cx: Float = 0f, var cy: Float = 0f)
