package gov.pelraro.brca.ui.pedigreechart

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import gov.pelraro.brca.R

/**
 * A bottom sheet of the pedigree chart that opens expanded, formats its one argument into the
 * text [textId] with [textFormat] ("Unknown" when the argument is null), and closes on its close
 * button.
 */
abstract class PedigreeInfoBottomSheet(
    @LayoutRes private val layout: Int,
    @IdRes private val textId: Int,
    @StringRes private val textFormat: Int
) : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(layout, container, false)

    // Expand the bottom sheet to max height
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(textId).text =
            getString(textFormat, arguments?.getString(ARG_TEXT) ?: resources.getString(R.string.unknown))

        view.findViewById<MaterialButton>(R.id.close_button).setOnClickListener {
            dismiss()
        }
    }

    protected fun withArgument(text: String?) = apply {
        arguments = Bundle().apply { putString(ARG_TEXT, text) }
    }

    private companion object {
        const val ARG_TEXT = "text"
    }
}
