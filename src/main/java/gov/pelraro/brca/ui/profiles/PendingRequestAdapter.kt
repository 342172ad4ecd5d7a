/*
 * Shows pending requests as cards, each with a sent date, recipient name, email address and
 * discard button. The caller passes a whole list to setPendingRequests, which redraws every row.
 * onCreateViewHolder inflates a card, onBindViewHolder fills in its text, and the holder's bind
 * sends discard clicks to the optional listener along with that row's request.
 */
package gov.pelraro.brca.ui.profiles

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import gov.pelraro.brca.R
import gov.pelraro.brca.model.PendingRequest
import java.time.format.DateTimeFormatter

class PendingRequestAdapter(private val itemClickListener: OnItemClickListener?) : RecyclerView.Adapter<PendingRequestAdapter.PendingRequestView>() {

    /**
     * Starts empty, so getItemCount returns 0 until a list is set.
     */
    private var pendingRequests: List<PendingRequest> = ArrayList()

    /**
     * Keeps the given list by reference and refreshes all rows, since no per-item change is worked
     * out.
     */
    fun setPendingRequests(pendingRequests: List<PendingRequest>) {
        this.pendingRequests = pendingRequests
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PendingRequestView {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.pending_request_card_view, parent, false)

        return PendingRequestView(itemView)
    }

    override fun onBindViewHolder(holder: PendingRequestView, position: Int) {
        val pendingRequest = pendingRequests[position]

        holder.apply {
            // Month abbreviation plus day without padding, so a request last sent on 5 March reads
            // "Sent Mar 5" in an English default locale.
            val dateFormatter = DateTimeFormatter.ofPattern("MMM d")
            sentDateTextView.text = "Sent ${pendingRequest.dateLastSent.format(dateFormatter)}"

            nameTextView.text = pendingRequest.recipientName
            emailAddressTextView.text = pendingRequest.recipientEmailAddress

            bind(pendingRequest, itemClickListener)
        }
    }

    override fun getItemCount() = pendingRequests.size

    interface OnItemClickListener {
        fun onItemDiscardClicked(pendingRequest: PendingRequest)
    }

    class PendingRequestView(view: View) : RecyclerView.ViewHolder(view) {
        val sentDateTextView: TextView = view.findViewById(R.id.sent_date_text_view)
        val nameTextView: TextView = view.findViewById(R.id.name_text_view)
        val emailAddressTextView: TextView = view.findViewById(R.id.email_address_text_view)
        val discardButton: Button = view.findViewById(R.id.discard_button)

        /**
         * Replaces the click handler on every bind, so a recycled holder discards the request it
         * now shows; a null listener makes clicks do nothing.
         */
        fun bind(pendingRequest: PendingRequest, clickListener: OnItemClickListener?) {
            discardButton.setOnClickListener { clickListener?.onItemDiscardClicked(pendingRequest) }
        }
    }
}
