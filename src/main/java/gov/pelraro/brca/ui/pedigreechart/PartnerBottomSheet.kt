package gov.pelraro.brca.ui.pedigreechart

import gov.pelraro.brca.R

/**
 * Bottom sheet dialog fragment shown for a partner in the pedigree chart: partners are not blood
 * relatives, so they do not count in the user's risk analysis.
 */
class PartnerBottomSheet : PedigreeInfoBottomSheet(
    R.layout.partner_bottom_sheet, R.id.partner_analysis_for, R.string.partner_analysis_for
) {
    companion object {
        @JvmStatic
        fun newInstance(myProfileName: String?): PartnerBottomSheet =
            PartnerBottomSheet().apply { withArgument(myProfileName) }
    }
}
