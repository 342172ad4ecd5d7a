/*
 * Shows a list of strings in a RecyclerView, one row per string, each drawn with a coloured bullet
 * before its text. The adapter owns a private mutable list: setRiskFactors replaces its contents
 * and redraws every row, and onBindViewHolder reads the entry at the row's position.
 */
package gov.pelraro.brca.ui.screenings

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BulletSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gov.pelraro.brca.R

class RiskFactorsAdapter(private val context: Context) :
    RecyclerView.Adapter<RiskFactorsAdapter.RiskFactorsItemView>() {

    /**
     * This list is changed in place rather than reassigned, so the same object backs
     * getRiskFactors, getItemCount and binding.
     */
    private var riskFactorList = mutableListOf<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RiskFactorsItemView {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.risk_factors_list_item_view, parent,
            false
        )
        return RiskFactorsItemView(
            view
        )
    }

    override fun onBindViewHolder(holder: RiskFactorsItemView, position: Int) {
        val currentItemString = riskFactorList[position]

        val spannableBuilder = SpannableStringBuilder()

        // The bullet has a gap width of 40, the increased-risk colour and a radius of 15.
        // SPAN_EXCLUSIVE_EXCLUSIVE stops the span from spreading over text inserted at its edges.
        spannableBuilder.append(
            currentItemString,
            BulletSpan(
                40,
                context.resources.getColor(R.color.colorIncreasedRisk, null),
                15
            ),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        holder.riskFactorTextView.setText(spannableBuilder, TextView.BufferType.SPANNABLE)
    }

    /**
     * Returns the current list of risk factors
     *
     * @return the current risk factors list
     */
    fun getRiskFactors(): List<String> {
        // This returns the internal list itself, so a caller holding it sees later changes made by
        // setRiskFactors.
        return riskFactorList
    }
    /**
     * Replaces the current risk factors with [list] and refreshes the view
     *
     * @param list an updated list of risk factors that should replace the current list.
     */
    fun setRiskFactors(list: List<String>?) {
        // Clearing first means a null or empty list leaves no rows. For example, passing null
        // after three items makes getItemCount return 0.
        riskFactorList.clear()
        if (list != null) {
            if (list.isNotEmpty()) {
                riskFactorList.addAll(list)
            }
        }

        // Every row is rebound, because the change is not tracked per item.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return riskFactorList.size
    }

    /**
     * The TextView is looked up once when the holder is created, so binding does not search the
     * view again.
     */
    class RiskFactorsItemView(view: View) : RecyclerView.ViewHolder(view) {
        var riskFactorTextView: TextView = view.findViewById(R.id.risk_factor_text_view)
    }

}
