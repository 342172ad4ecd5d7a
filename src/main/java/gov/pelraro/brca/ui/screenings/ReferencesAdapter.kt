/*
 * Renders reference strings as bulleted list items in which markdown-style links of the form
 * [title](href) show only the title and open the href when tapped. onBindViewHolder first strips
 * each link's markup down to its title while recording the title and href, then sets the text with
 * a bullet span. Last, it has Linkify turn each recorded title in the shown text into a link to
 * that title's href.
 */
package gov.pelraro.brca.ui.screenings

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gov.pelraro.brca.R
import gov.pelraro.brca.model.Link

import java.util.regex.Pattern

class ReferencesAdapter(private val context: Context, private val referencesList: List<String>) : RecyclerView.Adapter<ReferencesAdapter.ReferencesItemView>() {

    class ReferencesItemView(view: View) : RecyclerView.ViewHolder(view) {
        var referenceTextView: TextView = view.findViewById(R.id.reference_text_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReferencesItemView {
        return ReferencesItemView(
            LayoutInflater.from(parent.context).inflate(R.layout.references_list_item_view, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ReferencesItemView, position: Int) {
        var reference = referencesList[position]
        val matchedLinks = mutableListOf<Link>()
        val spannableStringBuilder = SpannableStringBuilder()

        val matcher = linkMarkdownPattern.matcher(reference)
        while (matcher.find()) {
            if (matcher.groupCount() == 2) {
                val match = matcher.group()
                val title = matcher.group("title")
                val href = matcher.group("href")

                if (title !== null && href !== null) {
                    // Replaces every copy of the full markup at once. The matcher keeps scanning
                    // the original string, so reassigning reference does not disturb it.
                    reference = reference.replace(match, title)
                    matchedLinks.add(Link(title, href))
                }
            }
        }

        // The bullet covers the whole reference, with a 20 px gap, black color and an 8 px radius.
        spannableStringBuilder.append(
            reference,
            BulletSpan(20, context.resources.getColor(android.R.color.black, null), 8),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The SPANNABLE buffer type lets the Linkify calls below add link spans to the text
        // already set.
        holder.referenceTextView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)

        // A title is linked wherever it appears in the shown text, including plain words that were
        // never inside link markup.
        matchedLinks.forEach { link ->
            val pattern = Pattern.compile(Pattern.quote(link.title))
            // The title is matched literally to find the visible text. The transform filter
            // returns the stored href regardless of the text it matched.
            Linkify.addLinks(holder.referenceTextView, pattern, null, null) { _, _ -> link.href }
        }
    }

    override fun getItemCount(): Int {
        return referencesList.size
    }

    companion object {
        private const val linkMarkdownRegex = "\\[(?<title>[\\w\\s\\-\\/_?:.,]+)\\]\\((?<href>(?:\\/|https?:\\/\\/)[\\w\\d\\-.\\/?=#]+)\\)"
        private val linkMarkdownPattern = Pattern.compile(linkMarkdownRegex)
    }
}
