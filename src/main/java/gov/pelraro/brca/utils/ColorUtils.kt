/*
 * Formats a color as #RRGGBB and drops alpha, so 0x8000FF00 gives "#00FF00".
 */
package gov.pelraro.brca.utils

class ColorUtils {
    companion object {
        fun getHexColor(intColor: Int): String {
            return String.format("#%06X", (0xFFFFFF and intColor))
        }
    }
}
