package gov.pelraro.brca.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat

class ClickableLinkURLSpan(val context: Context) : ClickableSpan() {
    var href: String? = null
    var clickInterface: HandleLinkClickInsideTextView? = null

    override fun onClick(widget: View) {
        // The callback, when set, runs before the viewer opens.
        clickInterface?.onLinkClicked(href)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(href))
        try {
            ContextCompat.startActivity(context, intent, null)
        } catch (e: ActivityNotFoundException) {
            // An address without a scheme, such as "/path", has no viewer, so nothing opens.
        }
    }
}
