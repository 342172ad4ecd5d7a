/*
 * A compound view that inflates a card layout into itself and shows a title and a number. Each
 * constructor calls init, which reads both from XML attributes, and the total property later
 * replaces the number.
 */
package gov.pelraro.brca.ui.profiles

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import gov.pelraro.brca.R

class HealthProfileTotalsView : LinearLayout {
    /**
     * Writes its decimal text into the same view that init filled; the XML starting value is not
     * copied here, so total reads 0 until it is set.
     */
    var total = 0
        set(value) {
            field = value
            findViewById<TextView>(R.id.total_text_view).text = total.toString()
        }

    constructor(context: Context) : super(context) {
        init(null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs, defStyle, 0)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) {
        inflate(context, R.layout.profiles_total_card_view, this)
        // The constructors always pass 0 for defStyleRes. If an attribute is missing, the title is
        // empty and the number shows "0".
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.HealthProfileTotalsView, defStyle, defStyleRes)
        findViewById<AppCompatTextView>(R.id.title_text_view).text = typedArray.getString(R.styleable.HealthProfileTotalsView_totalsTitle)
        findViewById<TextView>(R.id.total_text_view).text = typedArray.getInt(R.styleable.HealthProfileTotalsView_totalsValue, 0).toString()
        typedArray.recycle()
    }
}
