/*
 * Holds whether the survey is currently enabled.
 */
package gov.pelraro.brca.survey

data class SurveyObtainPermissionResponse(val surveyEnabled: Boolean)
