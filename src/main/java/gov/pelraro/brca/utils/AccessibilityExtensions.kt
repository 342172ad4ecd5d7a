package gov.pelraro.brca.utils

import android.content.Context
import android.view.accessibility.AccessibilityManager

/**
 * True while a screen reader (a service that explores by touch, such as TalkBack) is running.
 */
val Context.isScreenReaderOn: Boolean
    get() {
        val am = getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager?
        return am != null && am.isEnabled && am.isTouchExplorationEnabled
    }
