package gov.pelraro.brca.utils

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
        // clickInterface must be set before a click, or this line throws. The callback runs before
        // the viewer opens.
        clickInterface!!.onLinkClicked(href)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(href))
        ContextCompat.startActivity(context, intent, null)
    }
}
