/*
 * Callbacks through which the profile-request sheet hands over the recipient and the chosen
 * language code.
 */
package gov.pelraro.brca.request

/*----------------------------------------------------------------------------*/
interface RequestProfileListener
{
	fun sendRequestProfileEmail(recipientName: String, recipientEmail: String)
	fun setLanguageCode(languageCode: String)
}
