/*
 * Callback for when the survey question has been answered.
 */
package gov.pelraro.brca.survey

interface SurveyListener {
    fun onFinished()
}
