package gov.pelraro.brca.ui.pedigreechart

import gov.pelraro.brca.R

/**
 * Bottom sheet dialog fragment shown for a relative the pedigree chart has no profile for.
 */
class MissingPersonBottomSheet : PedigreeInfoBottomSheet(
    R.layout.missing_person_bottom_sheet, R.id.missing_person_description, R.string.missing_person_description
) {
    companion object {
        @JvmStatic
        fun newInstance(relationshipDescription: String): MissingPersonBottomSheet =
            MissingPersonBottomSheet().apply { withArgument(relationshipDescription) }
    }
}
