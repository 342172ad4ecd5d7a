package gov.pelraro.brca.ui.pedigreechart

/**
 * Represents a spouse/partner on a pedigree chart.
 */
class Partner : PedigreeChartBaseObject
