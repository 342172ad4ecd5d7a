/*
 * Pairs an android.graphics.Region with one PedigreeChartBaseObject as a record.
 */
package gov.pelraro.brca.ui.pedigreechart

import android.graphics.Region

data class ChartObjectRegion (
    val region: Region,
    val chartBaseObject: PedigreeChartBaseObject
)
