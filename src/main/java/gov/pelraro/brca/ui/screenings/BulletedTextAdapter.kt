/*
 * Shows a list of BulletItem values in a RecyclerView, one bulleted_list_item_view row per item.
 * At bind time, bold or asterisked items are built into an HTML string and parsed, and the rest
 * are set as plain text. setList replaces the whole list and forces every row to rebind.
 */
package gov.pelraro.brca.ui.screenings

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gov.pelraro.brca.R

class BulletedTextAdapter(
    private var list: List<BulletItem>
) : RecyclerView.Adapter<BulletedTextAdapter.BulletedTextView>() {

    class BulletedTextView(view: View) : RecyclerView.ViewHolder(view) {
        var textView: TextView = view.findViewById(R.id.text_view)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BulletedTextView {
        val inflatedView = LayoutInflater.from(parent.context)
            .inflate(R.layout.bulleted_list_item_view, parent, false)
        return BulletedTextView(inflatedView)
    }

    override fun onBindViewHolder(holder: BulletedTextView, position: Int) {
        val item = list[position]
        if (item.asterisked || item.bolded) {
            // Masks off the alpha byte to leave six hex digits, so Color.BLUE (0xFF0000FF) becomes
            // "#0000FF".
            val colorHexString = String.format("#%06X", 0xFFFFFF and item.asteriskColor)
            // trimIndent drops the blank first and last lines and the indentation, leaving one
            // HTML line such as <b>text</b><font color='#0000FF'>*</font>.
            val textString = """
                ${if (item.bolded) "<b>" else ""}${item.text}${if (item.bolded) "</b>" else ""}${if (item.asterisked) "<font color='$colorHexString'>*</font>" else ""}
            """.trimIndent()
            holder.textView.text = Html.fromHtml(textString, Html.FROM_HTML_MODE_COMPACT)
        } else {
            holder.textView.text = item.text
        }
    }

    override fun getItemCount() = list.size

    fun setList(list: List<BulletItem>) {
        this.list = list
        // No diff is computed, so every visible row is rebound from the new list.
        notifyDataSetChanged()
    }
}
