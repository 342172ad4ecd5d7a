/*
 * TextView helpers that drop keyboard focus when the Done key is pressed, and show text whose
 * trailing markdown-style link becomes a tappable ClickableLinkURLSpan.
 */
package gov.pelraro.brca.utils

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import java.util.regex.Pattern

/**
 * Returns true only for the Done action, so an editor-action listener can report the event as
 * handled; other actions pass through.
 */
fun TextView.handleRemoveFocus(actionId: Int): Boolean {
    var result = false

    if (actionId == EditorInfo.IME_ACTION_DONE) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
        // Turning focusability off drops the current focus; allowing touch-mode focus again lets a
        // later tap refocus the field.
        isFocusable = false
        isFocusableInTouchMode = true
        result = true
    }
    return result
}

fun TextView.linkify(
    text: String,
    clickInterface: HandleLinkClickInsideTextView?
) {
    // The $ anchor means only a link at the end of the text matches; its bracket pair is swapped
    // for the title, and the whole resulting string becomes one clickable span.
    val pattern = Pattern.compile("""\[(?<title>[\w\s\d]+)\]\((?<href>(?:\/|https?:\/\/)[\w\d.\/?=#]+)\)$""")
    val matcher = pattern.matcher(text)
    // Shown as given unless a link is found below.
    this.text = text
    while (matcher.find()) {
        if (matcher.groupCount() == 2) {
            val orig = matcher.group()
            val title = matcher.group("title")
            val href = matcher.group("href")
            if (title != null && href != null) {
                val strVal = text.replace(orig, title)
                val spannableString = SpannableString(strVal)
                val clickableSpan = ClickableLinkURLSpan(context)
                clickableSpan.clickInterface = clickInterface
                clickableSpan.href = href
                spannableString.setSpan(clickableSpan, 0, strVal.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                this.text = spannableString
            }
        }
    }
    linksClickable = true
    movementMethod = LinkMovementMethod.getInstance()
    isFocusable = false
}
