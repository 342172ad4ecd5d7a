package gov.pelraro.brca.ui.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import de.hdodenhof.circleimageview.CircleImageView

import gov.pelraro.brca.R
import gov.pelraro.brca.model.CancerScreeningType

/**
 * This adapter serves as the view for the dashboard screening card recyclerview.
 */
class ScreeningAdapter(private val itemClickListener: OnItemClickListener) : RecyclerView.Adapter<ScreeningAdapter.ScreeningView>() {

    private var list: List<Screening> = ArrayList()
    /**
     * Set in onCreateViewHolder and read in onBindViewHolder; RecyclerView creates a holder before
     * binding it, so the context is set by the time it is read.
     */
    private lateinit var context: Context

    /**
     * This interface to handle click events for the items on the recycler view card.
     */
    interface OnItemClickListener {
        fun onItemClicked(screening: Screening)
    }

    /**
     * This function to inflate the xml layout for ScreeningView object and is called when RecyclerView needs a new ScreeningView of the given type to represent an item.
     * @see screening_card_view
     * @see ScreeningView
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScreeningView {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.screening_card_view, parent, false)
        context = parent.context
        return ScreeningView(
            view
        )
    }

    /**
     * This method is called by RecyclerView to display the data at the specified position. This method updates the contents of the ScreeningView.itemView to reflect the item at the given position.
     */
    override fun onBindViewHolder(holder: ScreeningView, position: Int) {

        val screening = list[position]

        // Set image
        val categoryImageView = holder.categoryImageView
        // This and the color choice below have no else branch, so each new CancerScreeningType
        // needs an icon here and a color below before this compiles.
        val icon: Int = when (screening.screeningType) {
            CancerScreeningType.BREAST -> {
                R.drawable.ic_breast
            }
            CancerScreeningType.OVARIAN -> {
                R.drawable.ic_ovaries
            }
            CancerScreeningType.COLORECTAL -> {
                R.drawable.ic_colon
            }
        }
        categoryImageView.setImageResource(icon)

        // Set name
        holder.nameTextView.text = screening.cancerName

        // Set card view background
        val screeningCardView = holder.screeningCardView
        val cardViewColor = when (screening.screeningType) {
            CancerScreeningType.BREAST -> {
                ContextCompat.getColor(context, R.color.colorBreastCancerAnalysisCard)
            }
            CancerScreeningType.OVARIAN -> {
                ContextCompat.getColor(context, R.color.colorOvarianCancerAnalysisCard)
            }
            CancerScreeningType.COLORECTAL -> {
                ContextCompat.getColor(context, R.color.colorColorectalCancerAnalysisCard)
            }
        }
        screeningCardView.setCardBackgroundColor(cardViewColor)

        // Set completed status image
        val completedIcon = if (screening.isCompleted) {
            R.drawable.ic_circle_outline_checked
        } else {
            R.drawable.ic_circle_outline_unchecked
        }
        // The check icon alone says nothing to screen readers, so the content description states
        // the completion status and the cancer name.
        holder.completeStatusTextView.setCompoundDrawablesWithIntrinsicBounds(completedIcon, 0, 0, 0)
        // Set completed status content description
        holder.completeStatusTextView.contentDescription =
            ("You " + (if (screening.isCompleted) "have" else "have not") + " completed the " + screening.cancerName + " risk assessment")

        // Set defined click listener
        holder.bind(screening, itemClickListener)
    }

    override fun getItemCount() = list.size

    fun setScreenings(screenings: List<Screening>) {
        // Keeps the caller's list rather than a copy; notifyDataSetChanged rebinds every card.
        this.list = screenings
        notifyDataSetChanged()
    }

    /**
     * ScreeningView object to map list variables to UI views
     */
    class ScreeningView(view: View) : RecyclerView.ViewHolder(view) {
        var screeningCardView: CardView = view.findViewById(R.id.screening_card_view)
        var categoryImageView: CircleImageView = view.findViewById(R.id.category_image_view)
        var nameTextView: TextView = view.findViewById(R.id.name_text_view)
        var completeStatusTextView: TextView = view.findViewById(R.id.complete_status_text_view)

        /**
         * Each bind replaces the previous click listener, so a recycled view reports the screening
         * it last showed. A null listener makes clicks do nothing.
         */
        fun bind(screening: Screening, clickListener: OnItemClickListener?) {
            itemView.setOnClickListener { clickListener?.onItemClicked(screening) }
        }
    }
}
