/*
 * Callback the onboarding pages use when the user chooses to get started.
 */
package gov.pelraro.brca.ui.onboard

interface OnboardActionListener {
    fun onGetStarted()
}
