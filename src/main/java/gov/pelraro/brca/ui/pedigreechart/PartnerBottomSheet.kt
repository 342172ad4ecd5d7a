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
 * Bottom sheet dialog fragment shown for a partner in the pedigree chart: partners are not blood
 * relatives, so they do not count in the user's risk analysis.
 */
class PartnerBottomSheet : BottomSheetDialogFragment() {

    private var myProfileName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        myProfileName = arguments?.getString(ARG_MY_PROFILE_NAME)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.partner_bottom_sheet, container, false)

    // Expand the bottom sheet to max height
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.partner_analysis_for).text = getString(
            R.string.partner_analysis_for,
            myProfileName ?: resources.getString(R.string.unknown)
        )

        requireView().findViewById<MaterialButton>(R.id.close_button).setOnClickListener {
            dismiss()
        }
    }

    companion object {
        private const val ARG_MY_PROFILE_NAME = "my_profile_name"

        @JvmStatic
        fun newInstance(myProfileName: String?): PartnerBottomSheet = PartnerBottomSheet().apply {
            arguments = Bundle().apply {
                putString(ARG_MY_PROFILE_NAME, myProfileName)
            }
        }
    }
}
