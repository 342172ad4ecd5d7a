/*
 * Immutable row data for BulletedTextAdapter: text, bold flag and coloured-asterisk options.
 */
package gov.pelraro.brca.ui.screenings

import android.graphics.Color

data class BulletItem(val text: String, val bolded: Boolean = false, val asterisked: Boolean = false, val asteriskColor:Int = Color.BLUE )
