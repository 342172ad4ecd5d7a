/*
 * Binds a list of PedigreeFamilyMember rows to RecyclerView items, filling three text views per
 * row and giving each a spoken description for screen readers. onCreateViewHolder inflates the row
 * layout, and the holder looks up its views once. onBindViewHolder reads the member at the given
 * position, turns the relationship into text through RelationshipUtils, and picks the row
 * background by whether the position is even or odd.
 */
package gov.pelraro.brca.ui.screenings

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gov.pelraro.brca.R
import gov.pelraro.brca.ui.profiles.RelationshipUtils

class PedigreeTableAdapter(
    private val resources: Resources,
    private val list: List<PedigreeFamilyMember>
) : RecyclerView.Adapter<PedigreeTableAdapter.PedigreeTableItemView>() {

    class PedigreeTableItemView(view: View) : RecyclerView.ViewHolder(view) {
        var profileNameTextView: TextView = view.findViewById(R.id.profile_name_text_view)
        var cancerStatusTextView: TextView = view.findViewById(R.id.cancer_status_text_view)
        var relationshipTextView: TextView = view.findViewById(R.id.relationship_to_you_text_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PedigreeTableItemView {
        return PedigreeTableItemView(
            LayoutInflater.from(parent.context).inflate(R.layout.pedigree_list_item_view, parent, false)
        )
    }

    override fun onBindViewHolder(holder: PedigreeTableItemView, position: Int) {
        val pedigreeFamilyMember = list[position]
        holder.profileNameTextView.text = pedigreeFamilyMember.name

        pedigreeFamilyMember.cancerStatus.let {
            holder.cancerStatusTextView.text = it
            // An empty status reads as "no history of cancer". The fragment produces an empty
            // status when none of a relative's cancers apply to the screening.
            holder.cancerStatusTextView.contentDescription = if (it !== null && it.isNotEmpty())
                "Has history of $it"
            else
                "Has no history of cancer"
        }

        RelationshipUtils.getDescription(resources, pedigreeFamilyMember.relationship).let {
            holder.relationshipTextView.text = it
            holder.relationshipTextView.contentDescription = "Your $it"
        }

        val context = holder.itemView.context
        // Even positions get the even-row color, so row 0 uses colorPedigreeChartEvenRows and row
        // 1 uses the odd-row color. The color is set on every bind because recycled holders keep
        // the color from their last row.
        if (position %2 == 0) {
            holder.itemView.setBackgroundColor(context.resources.getColor(R.color.colorPedigreeChartEvenRows, null))
        } else {
            holder.itemView.setBackgroundColor(context.resources.getColor(R.color.colorPedigreeChartOddRows, null))
        }
    }

    override fun getItemCount(): Int = this.list.size
}
