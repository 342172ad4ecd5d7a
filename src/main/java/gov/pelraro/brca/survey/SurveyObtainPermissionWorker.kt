/*
 * Asks the web service whether the survey is enabled and reports the outcome to an optional
 * listener. The started callback fires synchronously before the request is queued. The completed
 * or failed callback arrives later through Volley's response listeners.
 */
package gov.pelraro.brca.survey

import android.content.Context
import android.util.Log

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import gov.pelraro.brca.Constants

class SurveyObtainPermissionWorker(val context: Context, val listener: SurveyObtainPermissionListener?) {
    
    fun sendObtainPermissionRequest() {
        listener?.onObtainPermissionStarted()
        
        // Each call creates a new request queue, stopped once its request is done.
        val queue = Volley.newRequestQueue(context, HurlStack())
        // Stopping the queue after its single request finishes keeps its worker threads from
        // lingering after each call.
        queue.addRequestEventListener { _, event -> if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) queue.stop() }
        val url = "${Constants.WebServices.SERVICE_BASE_PATH}/api/Survey/enabled"
        // On failure, the reason is the HTTP status if the server answered (for example "Response
        // code 503"), otherwise the cause's message, otherwise "Unknown".
        val queueRequest = StringRequest(Request.Method.GET, url, Response.Listener { response ->
            Log.i("sendObtainPermissionRequest", response)

            // Passes the body on unparsed, exactly as the server sent it.
            this.listener?.onObtainPermissionCompleted(response)
        }, Response.ErrorListener { error ->
            this.listener?.onObtainPermissionFailed(error.networkResponse?.let { "Response code ${error.networkResponse.statusCode}" } ?: error.cause?.message ?: "Unknown")
        })
        queue.add(queueRequest)
    }
}
