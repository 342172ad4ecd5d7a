/*
 * Callback interface that hands a requestor's email address string to its implementer.
 */
package gov.pelraro.brca.request

/*----------------------------------------------------------------------------*/
interface EmailAddressListener
{
	fun onRequestorEmailAddress(requestorEmail: String)
}
