/*
 * Sends a profile request to the web service as a form-encoded POST and reports progress through
 * an optional SendEmailListener. onSendEmailStarted is called synchronously before the request is
 * queued. Volley later calls back with either onSendEmailCompleted, carrying a PendingRequest
 * built from the inputs, or onSendEmailFailed with a reason text.
 */
package gov.pelraro.brca.request

import android.content.Context
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import gov.pelraro.brca.BrcaApplication
import gov.pelraro.brca.Constants
import gov.pelraro.brca.model.PendingRequest
import gov.pelraro.brca.model.RelationshipCategory
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset
import java.time.LocalDate
import java.util.UUID

/*----------------------------------------------------------------------------*/
class SendEmailWorker(
	val context: Context,
	private val listener: SendEmailListener?)
{
	/*----------------------------------------------------------------------------
		sendRequestProfileEmail
	 */
	fun sendRequestProfileEmail(
		requestorName: String,
		requestorEmail: String,
		requestorCulture: String,
		recipientName: String,
		recipientEmail: String,
		recipientLanguageCode: String,
		relationshipCategory: RelationshipCategory)
	{
		// Called before any network work, so the caller can show progress even if the request
		// later fails.
		listener?.onSendEmailStarted()

		val httpStack = HurlStack()
		// A new request queue is created for every send and stopped once its request is done.
		val queue = Volley.newRequestQueue(context, httpStack)
		// Stops the queue once its single request finishes, whether it succeeded or failed.
		queue.addRequestEventListener { _, event -> if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) queue.stop() }
		// A fresh random id per send. It goes to the server and is stored in the PendingRequest on
		// success.
		val requestId = UUID.randomUUID().toString()

		val encodedRequestId = URLEncoder.encode(requestId, "UTF-8")
		// The application's RSA public key is sent URL-encoded as the "key" field.
		val encodedRsaPublicKey = URLEncoder.encode(BrcaApplication.instance.rsaPublicKey, "UTF-8")

		val url = Constants.WebServices.SERVICE_BASE_PATH + "/api/ProfileRequestor"
		// Names and email addresses are URL-encoded. Both culture values are inserted as given.
		val requestBody = "requestId=$encodedRequestId&requestorName=${URLEncoder.encode(requestorName, "UTF-8")}&requestorEmail=${URLEncoder.encode(requestorEmail, "UTF-8")}&requestorCulture=$requestorCulture" +
			"&recipientName=${URLEncoder.encode(recipientName, "UTF-8")}&recipientEmail=${URLEncoder.encode(recipientEmail, "UTF-8")}&key=$encodedRsaPublicKey&culture=$recipientLanguageCode"

		val stringRequest = object : StringRequest(Request.Method.POST, url,
			Response.Listener<String> { response ->
				listener?.onSendEmailCompleted(PendingRequest().apply {
					this.requestId = requestId
					this.recipientName = recipientName
					this.recipientEmailAddress = recipientEmail
					this.dateLastSent = LocalDate.now()
					this.expectedRelationship = relationshipCategory
				})
			},
			Response.ErrorListener { error ->
				listener?.onSendEmailFailed(if (error.networkResponse != null) "Response code " + error.networkResponse.statusCode else (error.cause?.message ?: "Unknown"))
			}) {

			override fun getBodyContentType(): String
			{
				return "application/x-www-form-urlencoded; charset=utf-8"
			}

			@Throws(AuthFailureError::class)
			override fun getBody(): ByteArray?
			{
				return try {
					// The body is encoded as UTF-8 to match the charset declared in
					// getBodyContentType.
					requestBody.toByteArray(Charset.forName("utf-8"))
				} catch (_: UnsupportedEncodingException) {
					VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8")
					null
				}
			}
		}

		queue.add(stringRequest)
	}
}
