/*
 * Callback that a clicked link span reports its target address to, which may be null.
 */
package gov.pelraro.brca.utils

interface HandleLinkClickInsideTextView {
    fun onLinkClicked(url: String?)
}
