/*
 * Declares one call, updateViewModelFromUI, for pushing on-screen input into shared state.
 */
package gov.pelraro.brca.ui.profiles.addedit

interface MutableNotifier {

    fun updateViewModelFromUI()

}
