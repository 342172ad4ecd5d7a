package gov.pelraro.brca.ui.pedigreechart

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import gov.pelraro.brca.R

/**
 * Bottom sheet dialog fragment shown for a relative the pedigree chart has no profile for.
 */
class MissingPersonBottomSheet : BottomSheetDialogFragment() {

    private var relationshipDescription: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        relationshipDescription = arguments?.getString(ARG_RELATIONSHIP_DESCRIPTION)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.missing_person_bottom_sheet, container, false)

    // Expand the bottom sheet to max height
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.missing_person_description).text = getString(
            R.string.missing_person_description,
            relationshipDescription ?: resources.getString(R.string.unknown)
        )

        requireView().findViewById<MaterialButton>(R.id.close_button).setOnClickListener {
            dismiss()
        }
    }

    companion object {
        private const val ARG_RELATIONSHIP_DESCRIPTION = "relationship_description"

        @JvmStatic
        fun newInstance(relationshipDescription: String): MissingPersonBottomSheet =
            MissingPersonBottomSheet().apply {
                arguments = Bundle().apply {
                    putString(ARG_RELATIONSHIP_DESCRIPTION, relationshipDescription)
                }
            }
    }
}
