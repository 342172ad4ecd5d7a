/*
 * Empty marker interface implemented by chart objects such as MissingPerson and Partner.
 */
package gov.pelraro.brca.ui.pedigreechart

interface PedigreeChartBaseObject {

}
