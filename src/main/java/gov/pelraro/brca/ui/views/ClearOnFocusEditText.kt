/*
 * Edit field that erases its text each time it gains focus; losing focus keeps whatever was typed.
 */
package gov.pelraro.brca.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

open class ClearOnFocusEditText(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs) {
    init {
        this.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) setText("")
        }
    }
}
