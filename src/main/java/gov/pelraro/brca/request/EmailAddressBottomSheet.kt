/*
 * Collects the requestor's e-mail address in a bottom sheet that opens fully expanded and passes
 * it to the hosting context. onAttach binds the host as the listener and refuses any host that
 * does not implement EmailAddressListener. After each edit, the Continue button is enabled only
 * when the trimmed text is a valid address. Continue hands the address to the listener and closes
 * the sheet, and Cancel only closes it.
 */
package gov.pelraro.brca.request

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import gov.pelraro.brca.R

/*----------------------------------------------------------------------------*/
/**
 * Asks the requestor for their own e-mail address when the device has no account to take it from,
 * and hands it to the host's [EmailAddressListener].
 */
class EmailAddressBottomSheet: BottomSheetDialogFragment()
{
	/**
	 * Set in onAttach, so it is null only before the fragment has been attached.
	 */
	private var listener: EmailAddressListener? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
	{
		return inflater.inflate(R.layout.email_address_bottom_sheet, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)
		val emailEditText = view.findViewById<TextInputEditText>(R.id.requestor_email_edit_text)
		val continueButton = view.findViewById<MaterialButton>(R.id.continue_button)

		emailEditText.doAfterTextChanged { s ->
			continueButton.isEnabled = Patterns.EMAIL_ADDRESS.matcher(s.toString().trim()).matches()
		}

		continueButton.setOnClickListener {
			// Sends the same trimmed text that enabled the button, so the listener never receives
			// the surrounding spaces.
			listener?.onRequestorEmailAddress(emailEditText.text.toString().trim())
			dismiss()
		}

		view.findViewById<MaterialButton>(R.id.cancel_button).setOnClickListener {
			dismiss()
		}
	}

	override fun getTheme(): Int
	{
		return R.style.ExpandedBottomSheetDialogStyle
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
	{
		// Forces the expanded state so the whole form is visible at once instead of opening at the
		// sheet's peek height.
		return super.onCreateDialog(savedInstanceState).apply {
			(this as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
		}
	}

	override fun onAttach(context: Context)
	{
		super.onAttach(context)
		// The host context itself must implement the callback. Otherwise attaching fails at once,
		// rather than the address being silently dropped later.
		if (context is EmailAddressListener)
			listener = context
		else
			throw RuntimeException("$context must implement EmailAddressListener")
	}
}
