/*
 * Modal progress dialog for a single email send. Call show() first. It shows a spinner with a
 * "sending" message and disables Close. Then call onSuccess or onFailed, which swaps the spinner
 * for a finished or failed icon and re-enables Close. Each state method sets all three indicators,
 * so no two indicators stay visible together. Because the dialog is not cancelable and Close is
 * disabled while sending, the user cannot dismiss it until a result is reported.
 */
package gov.pelraro.brca.request

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import gov.pelraro.brca.R

/*----------------------------------------------------------------------------*/
class SendEmailDialog(
	private val activity: Activity)
{
	private val progressBar: ProgressBar
	private val finishedImageView: ImageView
	private val failedImageView: ImageView
	private val statusTextView: TextView
	/**
	 * Built once in init and reused across show and the result calls.
	 */
	private val dlg: AlertDialog

	/*----------------------------------------------------------------------------
		init
	 */
	init
	{
		val builder = MaterialAlertDialogBuilder(activity, R.style.MaterialAlertDialogTheme)
		val inflater = activity.layoutInflater
		// Inflated without a parent because the dialog supplies its own container via setView.
		val dialogView = inflater.inflate(R.layout.dialog_sending_email, null)
		progressBar = dialogView.findViewById(R.id.progress_bar)
		finishedImageView = dialogView.findViewById(R.id.finished_image_view)
		failedImageView = dialogView.findViewById(R.id.failed_image_view)
		statusTextView = dialogView.findViewById(R.id.status_text_view)
		// Close only dismisses the dialog and triggers no other action.
		dlg = builder
			.setTitle(activity.resources.getString(R.string.request_family_profile))
			.setView(dialogView)
			.setNegativeButton(R.string.close) { dialog, _ ->
				dialog.dismiss()
			}
			.setCancelable(false)
			.create()
	}

	/*----------------------------------------------------------------------------
		show
	 */
	fun show()
	{
		// The dialog must be shown first, because the alert dialog creates its buttons only then.
		// Before that, getButton can return null and the disable step would be skipped.
		dlg.show()
		progressBar.visibility = View.VISIBLE
		finishedImageView.visibility = View.GONE
		failedImageView.visibility = View.GONE
		statusTextView.text = activity.getString(R.string.sending_email)
		dlg.getButton(AlertDialog.BUTTON_NEGATIVE)?.isEnabled = false
	}

	/*----------------------------------------------------------------------------
		onSuccess
	 */
	fun onSuccess()
	{
		progressBar.visibility = View.GONE
		finishedImageView.visibility = View.VISIBLE
		failedImageView.visibility = View.GONE
		statusTextView.text = activity.getString(R.string.successfully_sent_email)
		dlg.getButton(AlertDialog.BUTTON_NEGATIVE)?.isEnabled = true
	}

	/*----------------------------------------------------------------------------
		onFailed
	 */
	fun onFailed(reason: String)
	{
		progressBar.visibility = View.GONE
		finishedImageView.visibility = View.GONE
		failedImageView.visibility = View.VISIBLE
		// The failure reason is substituted into the string resource's format argument.
		statusTextView.text = activity.getString(R.string.failed_to_send_email, reason)
		dlg.getButton(AlertDialog.BUTTON_NEGATIVE)?.isEnabled = true
	}
}
