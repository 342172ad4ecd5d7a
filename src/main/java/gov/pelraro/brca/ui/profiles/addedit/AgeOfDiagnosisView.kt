/*
 * Wraps an inflated age text field in a LinearLayout and keeps the field's hint in step with its
 * text. Reading age parses whatever the field currently shows, so typed input is picked up without
 * anything storing it. Setting age stores the number and writes it into the field later, on the
 * main thread. The hint is recomputed on every text change and once after inflation.
 */
package gov.pelraro.brca.ui.profiles.addedit

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import gov.pelraro.brca.R
import gov.pelraro.brca.ui.views.ClearOnFocusEditText
import gov.pelraro.brca.utils.handleRemoveFocus
import gov.pelraro.brca.utils.isScreenReaderOn

class AgeOfDiagnosisView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        init()
    }

    private fun init() {
        inflate(context, R.layout.age_of_diagnosis_view, this)
        val editText: EditText = findViewById(R.id.age_of_diagnosis_edit_text)
        // Returns the result of handleRemoveFocus as whether the editor action was handled.
        editText.setOnEditorActionListener { v, actionId, _ ->
            v.handleRemoveFocus(actionId)
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateHint(editText)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        updateHint(editText)
    }

    private fun updateHint(editText: EditText) {
        // Without a screen reader, "Not Provided" is always the hint. With one, the hint is
        // cleared once the text parses above zero. For example, "45" clears it, while "", "0" or
        // "abc" keep it.
        if ((!context.isScreenReaderOn) || getAgeFromString(editText.text.toString()) <= 0) {
            editText.hint = "Not Provided"
        } else {
            editText.hint = null
        }

    }

    /**
     * Any unparsable text counts as 0, such as "", "4a" or a value beyond Int range, because toInt
     * throws NumberFormatException.
     */
    private fun getAgeFromString(s: String?): Int {
        return try {
            // Convert the string to an integer
            s?.toInt() ?: 0
        } catch (e: NumberFormatException) {
            // The conversion failed because the string was not an integer
            0
        }
    }

    /**
     * Reads the text currently shown, not the value last set.
     */
    var age: Int = 0
        get() {
        val editText: ClearOnFocusEditText = findViewById(R.id.age_of_diagnosis_edit_text)
        return getAgeFromString(editText.text.toString())
    }

    /**
     * setText runs later on the main thread, reading age when it runs; if age is set again
     * first, the later value is shown.
     */
        set(value) {
        field = value
        val thread = Thread {
            val mainLooper = Looper.getMainLooper()
            val mainHandler = Handler(mainLooper)
            mainHandler.post {
                val editText: ClearOnFocusEditText = findViewById(R.id.age_of_diagnosis_edit_text)
                editText.setText(field.toString())
            }
        }
        thread.start()
    }

}
