/*
 * Send progress callbacks: started first, then completed with the new pending request, or failed
 * with a reason.
 */
package gov.pelraro.brca.request

import gov.pelraro.brca.model.PendingRequest

/*----------------------------------------------------------------------------
	interface SendEmailListener
 */
interface SendEmailListener
{
	fun onSendEmailStarted()
	fun onSendEmailCompleted(pendingRequest: PendingRequest)
	fun onSendEmailFailed(reason: String)
}
