/*
 * Shows HealthProfile cards in a RecyclerView and passes taps on a card to an optional listener.
 * setProfiles swaps in a whole new list and asks for a full rebind. onBindViewHolder fills each
 * card's names, avatar, check icons and spoken descriptions, then calls bind to attach the click
 * handler. Strings are looked up through the context captured in onCreateViewHolder, which
 * RecyclerView always calls before it binds a holder.
 */
package gov.pelraro.brca.ui.profiles

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import gov.pelraro.brca.R
import gov.pelraro.brca.model.Relationship

class HealthProfileAdapter(private val itemClickListener: OnItemClickListener?) : RecyclerView.Adapter<HealthProfileAdapter.HealthProfileView>() {
    /**
     * Starts empty, so getItemCount reports 0 until setProfiles is called.
     */
    private var list = listOf<HealthProfile>()
    private lateinit var context: Context

    interface OnItemClickListener {
        fun onItemClicked(healthProfile: HealthProfile)
    }

    class HealthProfileView(view: View) : RecyclerView.ViewHolder(view) {
        var titleTextView: TextView = view.findViewById(R.id.title_text_view)
        var firstNameTextView: TextView = view.findViewById(R.id.first_name_text_view)
        var lastNameTextView: TextView = view.findViewById(R.id.last_name_text_view)
        var avatarView: ProfileAvatarView = view.findViewById(R.id.profile_avatar_view)
        var preexistingConditionsTextView: TextView = view.findViewById(R.id.preexisting_conditions_text_view)
        var cancerHistoryTextView: TextView = view.findViewById(R.id.cancer_history_text_view)

        fun bind(healthProfile: HealthProfile, clickListener: OnItemClickListener?) {
            // The handler is set again on every bind, so a recycled card reports the profile it
            // shows now, not one it showed before.
            itemView.setOnClickListener {
                clickListener?.onItemClicked(healthProfile)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HealthProfileView {
        val inflater = LayoutInflater.from(parent.context)
        val viewGroup = inflater.inflate(R.layout.health_profile_card_view, parent, false)
        context = parent.context
        return HealthProfileView(viewGroup)
    }

    override fun onBindViewHolder(holder: HealthProfileView, position: Int) {
        with(list[position]) {
            holder.titleTextView.text = title
            holder.firstNameTextView.text = firstName
            holder.lastNameTextView.text = lastName
            holder.avatarView.gender = gender
            holder.avatarView.initials = initials
            // Only the start drawable is set, and the three zeros clear the other sides; the
            // checked circle shows when the flag is true.
            holder.preexistingConditionsTextView.setCompoundDrawablesWithIntrinsicBounds(
                if (hasPreexistingConditions) R.drawable.ic_circle_outline_checked else R.drawable.ic_circle_outline_unchecked,
                0,
                0,
                0
            )
            holder.cancerHistoryTextView.setCompoundDrawablesWithIntrinsicBounds(
                if (hasCancerHistory) R.drawable.ic_circle_outline_checked else R.drawable.ic_circle_outline_unchecked,
                0,
                0,
                0
            )

            // Builds the prefix for spoken descriptions: the person's own profile uses
            // your_profile, and anyone else uses your_family_member filled with their relationship
            // text. For example, hasCancerHistory false reads "<prefix> does not have a history of
            // cancer".
            val relationship = if (this.relationship == Relationship.SELF) context.resources.getString(R.string.your_profile) else context.resources.getString(R.string.your_family_member,RelationshipUtils.getDescription(context.resources,this.relationship))
            holder.preexistingConditionsTextView.contentDescription = "$relationship ${if(hasPreexistingConditions) "has" else "does not have any"} risk factors"
            holder.cancerHistoryTextView.contentDescription = "$relationship ${if(hasCancerHistory) "has" else "does not have"} a history of cancer"

            holder.bind(this, itemClickListener)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setProfiles(profiles: List<HealthProfile>) {
        this.list = profiles
        // The list reference is kept as given, and every row is rebound because no diff is
        // computed.
        notifyDataSetChanged()
    }
}
