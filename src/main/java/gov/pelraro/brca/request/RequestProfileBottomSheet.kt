/*
 * Bottom sheet that collects a recipient name, recipient email and request language, and passes
 * them to the host activity through RequestProfileListener. onAttach requires the host to
 * implement that interface, so the listener is set before any view callback uses it. Two text
 * watchers re-check both fields on every edit, and Send is enabled only while the name is
 * non-empty and the trimmed email matches emailPattern. Send passes the values to the host and
 * then closes the sheet. Every change of the language radio selection, and its initial setting
 * from the device locale, is reported through setLanguageCode.
 */
package gov.pelraro.brca.request

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import gov.pelraro.brca.R
import kotlin.text.Regex
import java.util.Locale

/*----------------------------------------------------------------------------*/
class RequestProfileBottomSheet: BottomSheetDialogFragment()
{
	/**
	 * Set in onAttach to the host activity, which must implement the interface. It stays null only
	 * if the fragment is used without attaching.
	 */
	private var listener: RequestProfileListener? = null

	/*----------------------------------------------------------------------------
		onViewCreated
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)
		// Each watcher reads the other field from the view, so Send is re-evaluated from both
		// current values whichever field changed. Until the first edit, Send keeps whatever
		// enabled state the layout gives it.
		requireView().findViewById<TextInputEditText>(R.id.recipient_name_edit_text).addTextChangedListener(object: TextWatcher {
			override fun afterTextChanged(s: Editable) {
				updateSendRequestState(s.toString(), requireView().findViewById<TextInputEditText>(R.id.email_edit_text).text.toString())
			}

			override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
			}

			override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
			}
		})

		requireView().findViewById<TextInputEditText>(R.id.email_edit_text).addTextChangedListener(object: TextWatcher {
			override fun afterTextChanged(s: Editable) {
				updateSendRequestState(requireView().findViewById<TextInputEditText>(R.id.recipient_name_edit_text).text.toString(), s.toString())
			}

			override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
			}

			override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
			}
		})

		// Swaps the main layout for the email-entry layout inside the same sheet.
		requireView().findViewById<MaterialButton>(R.id.enter_email_button).setOnClickListener {
			requireView().findViewById<LinearLayout>(R.id.request_profile_main_layout).visibility = View.GONE
			requireView().findViewById<View>(R.id.send_email_layout).visibility = View.VISIBLE
		}

		requireView().findViewById<MaterialButton>(R.id.send_button).setOnClickListener {
			val recipientName = requireView().findViewById<TextInputEditText>(R.id.recipient_name_edit_text).text.toString()
			// The trim matches the one used in validation, so the address that is sent is the one
			// that was checked. The name is sent exactly as typed.
			val recipientEmail = requireView().findViewById<TextInputEditText>(R.id.email_edit_text).text.toString().trim { it <= ' ' }
			listener?.sendRequestProfileEmail(recipientName, recipientEmail)
			dismiss()
		}

		// Reads the language from the group rather than from checkedId, so any selection other
		// than the Spanish button reports "en".
		requireView().findViewById<RadioGroup>(R.id.language_radio_group).setOnCheckedChangeListener { group, checkedId ->
			listener?.setLanguageCode(getLanguageCodeFromRadioSelection())
		}
		
		val languageCode = Locale.getDefault().language
		// Only a device language of exactly "es" preselects Spanish. For example, "fr" falls back
		// to English.
		requireView().findViewById<RadioGroup>(R.id.language_radio_group).check(if (languageCode == "es") R.id.spanish_radio_button else R.id.english_radio_button)
		// Reported explicitly because check() fires no change event when the chosen button is
		// already selected.
		listener?.setLanguageCode(getLanguageCodeFromRadioSelection())

		requireView().findViewById<MaterialButton>(R.id.cancel_button).setOnClickListener {
			dismiss()
		}
	}

	/*----------------------------------------------------------------------------
		getLanguageCodeFromRadioSelection
	 */
	private fun getLanguageCodeFromRadioSelection(): String
	{
		return if (requireView().findViewById<RadioGroup>(R.id.language_radio_group).checkedRadioButtonId == R.id.spanish_radio_button) "es" else "en"
	}

	/*----------------------------------------------------------------------------
		getTheme
	 */
	override fun getTheme(): Int
	{
		return R.style.ExpandedBottomSheetDialogStyle
	}

	/*----------------------------------------------------------------------------
		onCreateView
	 */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
	{
		return inflater.inflate(R.layout.request_profile_bottom_sheet, container, false)
	}

	/*----------------------------------------------------------------------------
		onCreateDialog
	 */
	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
	{
		// Opens the sheet fully expanded rather than at its collapsed peek height.
		return super.onCreateDialog(savedInstanceState).apply {
			val bottomSheetDialog = this as BottomSheetDialog
			bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
		}
	}

	/*----------------------------------------------------------------------------
		onAttach
	 */
	override fun onAttach(context: Context)
	{
		super.onAttach(context)
		// Fails fast on a host that does not implement RequestProfileListener, instead of silently
		// never delivering results.
		if (context is RequestProfileListener)
			listener = context
		else
			throw RuntimeException("$context must implement RequestProfileListener")
	}

	/*----------------------------------------------------------------------------
		updateSendRequestState
	 */
	private fun updateSendRequestState(recipientName: String, recipientEmail: String)
	{
		val trimmedEmail = recipientEmail.trim { it <= ' ' }
		val isValidEmail = Regex(emailPattern).matches(trimmedEmail) && trimmedEmail.isNotEmpty()
		requireView().findViewById<MaterialButton>(R.id.send_button).isEnabled = isValidEmail &&
			recipientName.isNotEmpty()
	}

	companion object
	{
		// Local part: letters, digits, dot, underscore, hyphen; then "@" and two or more
		// dot-separated domain labels of letters, digits and hyphens.
		const val emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+"
	}
}
