/*
 * Callback through which the intake screen saves its entered profile.
 */
package gov.pelraro.brca.ui.onboard

interface IntakeListener {
    fun onSave()
}
