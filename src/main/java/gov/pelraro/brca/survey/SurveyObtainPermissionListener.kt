/*
 * Callbacks for the start, result and failure of the survey-enabled request.
 */
package gov.pelraro.brca.survey

interface SurveyObtainPermissionListener {
    fun onObtainPermissionStarted()
    fun onObtainPermissionCompleted(responseJson: String)
    fun onObtainPermissionFailed(reason: String)
}
